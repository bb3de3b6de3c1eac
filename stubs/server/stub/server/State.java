/*
 * What the backend stand-in (StubServer) keeps: users and their tokens, each user's synced rows
 * and settings, receipts and uploads, points, offers, and the other per-user records; plus the
 * data files it ships in stubs/server/data (system property stub.server.data overrides the folder).
 * Callers hold the State.class lock.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class State {
    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<String, User> tokens = new HashMap<>();
    /** Uploaded files by key (S3 object key). */
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final List<JsonObject> clientLogs = new ArrayList<>();
    private static final Map<String, JsonElement> data = new HashMap<>();
    /** Ids and guids come from one counter, started high so a guid is never taken for an install's local id. */
    private static int nextId = 100000;

    /** A stored sync row: its guid, the fields the app sent (refs kept as *_guid), deletion, stamp. */
    static class Row {
        final int guid;
        final long serverCreated = System.currentTimeMillis();
        JsonObject fields = new JsonObject();
        boolean deleted;
        long stamp;

        Row(int guid) {
            this.guid = guid;
        }
    }

    static class User {
        final int id = ++nextId;
        String email, password, googleEmail, facebookId, trialToken;
        /** Logical clock in seconds: every change stamps its rows with a new, higher tick. */
        long clock = System.currentTimeMillis() / 1000;
        final Map<String, Map<Integer, Row>> rows = new HashMap<>();
        /** Per install (login_id): table -> local id -> guid. */
        final Map<String, Map<String, Map<Integer, Integer>>> installs = new HashMap<>();
        final Map<String, JsonObject> settings = new LinkedHashMap<>();
        final Map<String, Long> settingStamps = new HashMap<>();
        JsonObject notification = new JsonObject();
        int points;
        final JsonArray pointHistory = new JsonArray();
        final Map<String, Integer> extraReceipts = new HashMap<>();
        final Map<Integer, String> offerStatus = new HashMap<>();
        final Map<Integer, JsonArray> offerAnswers = new HashMap<>();
        final List<Integer> viewedOffers = new ArrayList<>(), viewedKarte = new ArrayList<>(), clickedKarte = new ArrayList<>();
        final List<String> usedCodes = new ArrayList<>();
        final Map<String, Long> lastShare = new HashMap<>();
        final Map<String, Integer> categoryPrefs = new HashMap<>();
        final Map<String, JsonObject> transferPrefs = new HashMap<>();
        final Map<String, Integer> pendingIds = new HashMap<>();
        final List<Integer> approved = new ArrayList<>();
        final Map<Integer, JsonObject> aggregations = new LinkedHashMap<>();
        final Map<Integer, JsonObject> schedules = new LinkedHashMap<>();
        /** Per schedule id: how many of its entries have been made. */
        final Map<Integer, Integer> scheduleEntries = new HashMap<>();
        final List<JsonObject> goals = new ArrayList<>(), balanceLogs = new ArrayList<>(), exports = new ArrayList<>(),
                mistakes = new ArrayList<>(), logs = new ArrayList<>(), purchases = new ArrayList<>();
        final Map<String, String> tags = new HashMap<>();
        final List<String> pushIds = new ArrayList<>();
        String adId;
        long launchedAt;

        long tick() {
            clock = Math.max(System.currentTimeMillis() / 1000, clock + 1);
            return clock;
        }

        Map<Integer, Row> table(String name) {
            return rows.computeIfAbsent(name, k -> new LinkedHashMap<>());
        }

        Map<Integer, Integer> localIds(String loginId, String table) {
            return installs.computeIfAbsent(String.valueOf(loginId), k -> new HashMap<>())
                    .computeIfAbsent(table, k -> new HashMap<>());
        }

        Row newRow(String table) {
            Row r = new Row(++nextId);
            table(table).put(r.guid, r);
            return r;
        }

        boolean isTrial() {
            return trialToken != null;
        }

        String newToken() {
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, this);
            return t;
        }
    }

    static synchronized void reset() {
        users.clear();
        tokens.clear();
        uploads.clear();
        clientLogs.clear();
        data.clear();
    }

    static User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    static User newUser() {
        User u = new User();
        users.put(u.id, u);
        addStartRows(u);
        return u;
    }

    /**
     * What the service gives every new user, as rows its first sync sends: the accounts of
     * data/new_user.json, and the categories 未分類 (on both sides) and those of
     * super_categories.json (super category 6 is income), with the icon and colour new_user.json
     * gives their super category.
     */
    private static void addStartRows(User u) {
        JsonObject start = data("new_user.json").getAsJsonObject();
        long stamp = u.tick();
        int sort = 0;
        for (JsonElement a : start.getAsJsonArray("accounts")) {
            Row r = u.newRow("accounts");
            r.fields = a.getAsJsonObject().deepCopy();
            if (!r.fields.has("is_credit")) r.fields.addProperty("is_credit", false);
            r.fields.addProperty("balance", 0);
            r.fields.addProperty("enable", true);
            r.fields.addProperty("sort", sort++);
            r.fields.addProperty("is_excluded_from_total", false);
            r.stamp = stamp;
        }
        Map<String, Integer> categories = new LinkedHashMap<>();
        categories.put("未分類", 0);
        for (Map.Entry<String, JsonElement> e : data("super_categories.json").getAsJsonObject().entrySet()) {
            categories.put(e.getKey(), e.getValue().getAsInt());
        }
        sort = 0;
        for (Map.Entry<String, Integer> c : categories.entrySet()) {
            JsonObject looks = start.getAsJsonObject("looks").getAsJsonObject(String.valueOf(c.getValue()));
            for (boolean expense : c.getValue() == 0 ? new boolean[]{true, false} : new boolean[]{c.getValue() != 6}) {
                Row r = u.newRow("categories");
                r.fields.addProperty("name", c.getKey());
                r.fields.addProperty("is_expense", expense);
                r.fields.addProperty("enable", true);
                r.fields.addProperty("icon_code", String.valueOf((char) looks.get("icon").getAsInt()));
                r.fields.addProperty("sort", sort);
                r.fields.addProperty("color", looks.get("color").getAsString());
                r.stamp = stamp;
            }
            sort++;
        }
    }

    static User find(java.util.function.Predicate<User> p) {
        for (User u : users.values()) {
            if (p.test(u)) return u;
        }
        return null;
    }

    static void delete(User u) {
        users.remove(u.id);
        tokens.values().removeIf(x -> x == u);
    }

    static int nextId() {
        return ++nextId;
    }

    /** A data file of stubs/server/data, parsed once. */
    static JsonElement data(String name) {
        return data.computeIfAbsent(name, n -> {
            String dir = System.getProperty("stub.server.data", "stubs/server/data");
            try {
                return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir, n)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("stub data file " + n + " in " + dir, e);
            }
        });
    }
}
