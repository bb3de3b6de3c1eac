/*
 * Backend stand-in: data sync and its follow-up paths of DrWalletApi.DrWalletService
 * (/api/v1/sync, users/check_if_updated, pending_inputs, categories/super_category_map,
 * nlp/translate, balance_logs, preferences/*, account_aggregation*).
 * Rows are kept per user by guid; each install (login_id) keeps its own local ids, which the
 * server maps to guids so every install gets back its own ids and the guids of the others' rows.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.StubServer.date;
import static stub.server.StubServer.integer;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.str;

final class SyncRoutes {
    /** Tables in the order refs resolve (referred tables first), with each table's refs. */
    static final String[] TABLES = {"goals", "accounts", "categories", "shops", "receipts", "account_transfers", "budgets", "transactions"};
    static final Map<String, List<String>> REFS = new HashMap<>();
    static final Map<String, String> REF_TABLE = new HashMap<>();

    static {
        REFS.put("accounts", Arrays.asList("goal"));
        REFS.put("account_transfers", Arrays.asList("from_account", "to_account"));
        REFS.put("budgets", Arrays.asList("category"));
        REFS.put("transactions", Arrays.asList("account", "category", "receipt", "shop"));
        String[][] t = {{"goal", "goals"}, {"from_account", "accounts"}, {"to_account", "accounts"}, {"account", "accounts"},
                {"category", "categories"}, {"receipt", "receipts"}, {"shop", "shops"}};
        for (String[] kv : t) REF_TABLE.put(kv[0], kv[1]);
    }

    static void register() {
        StubServer.on("POST", "/api/v1/sync", SyncRoutes::sync);
        StubServer.on("GET", "/api/v1/users/check_if_updated", c -> {
            ReceiptRoutes.makeDueEntries(c.user);
            Date since = StubServer.parseDate(c.q("last_server_updated"));
            return obj("is_updated", since == null || c.user.clock > since.getTime() / 1000);
        });
        StubServer.on("GET", "/api/v1/pending_inputs", c -> pending(c.user));
        StubServer.on("PUT", "/api/v1/pending_inputs/approve", c -> {
            for (JsonElement id : c.body().getAsJsonArray("ids")) c.user.approved.add(id.getAsInt());
            return null;
        });
        StubServer.on("POST", "/api/v1/preferences/categories", c -> {
            JsonObject b = c.body();
            c.user.categoryPrefs.put(AuthRoutes.required(str(b, "transaction_name")), integer(b, "category_guid"));
            applyCategoryPrefs(c.user);
            return null;
        });
        StubServer.on("POST", "/api/v1/preferences/account_transfers", c -> {
            JsonObject b = c.body();
            c.user.transferPrefs.put(AuthRoutes.required(str(b, "transaction_name")), b);
            return null;
        });
        StubServer.on("GET", "/api/v1/categories/super_category_map", c -> {
            JsonObject map = State.data("super_categories.json").getAsJsonObject();
            JsonArray out = new JsonArray();
            for (State.Row r : c.user.table("categories").values()) {
                String name = str(r.fields, "name");
                if (!r.deleted && name != null && map.has(name)) {
                    out.add(obj("category_guid", r.guid, "super_category_id", map.get(name)));
                }
            }
            return obj("categories", out);
        });
        StubServer.on("POST", "/api/v1/nlp/translate", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement s : c.body().getAsJsonArray("strings")) {
                if (!s.isJsonNull()) out.add(obj("string", s.getAsString(), "yomi", yomi(s.getAsString())));
            }
            return obj("results", out);
        });
        StubServer.on("POST", "/api/v1/balance_logs", c -> {
            JsonObject b = c.body();
            b.addProperty("logged_at", date(System.currentTimeMillis()));
            c.user.balanceLogs.add(b);
            c.status = 201;
            return null;
        });
        Aggregation.register();
    }

    private static Object sync(StubServer.Call c) {
        State.User u = c.user;
        JsonObject req = c.body();
        ReceiptRoutes.makeDueEntries(u);
        String login = str(req, "login_id");
        Date sinceDate = StubServer.parseDate(str(req, "last_server_updated"));
        long since = sinceDate == null ? Long.MIN_VALUE : sinceDate.getTime() / 1000;
        Map<String, Set<Integer>> echo = new HashMap<>();
        long stamp = 0;
        for (String table : TABLES) {
            Set<Integer> sent = echo.computeIfAbsent(table, k -> new HashSet<>());
            JsonArray list = req.getAsJsonArray(table);
            if (list == null) continue;
            if (stamp == 0 && list.size() > 0) stamp = u.tick();
            Map<Integer, Integer> ids = u.localIds(login, table);
            for (JsonElement e : list) {
                JsonObject rec = e.getAsJsonObject();
                Integer localId = integer(rec, "id"), guid = integer(rec, "guid");
                if (guid == null && localId != null) guid = ids.get(localId);
                State.Row row = guid == null ? null : u.table(table).get(guid);
                if (row == null) row = u.newRow(table);
                if (localId != null) ids.put(localId, row.guid);
                JsonObject fields = rec.deepCopy();
                for (String k : new String[]{"id", "guid", "is_deleted", "updated", "server_created"}) fields.remove(k);
                for (String ref : REFS.getOrDefault(table, Arrays.asList())) {
                    Integer refGuid = integer(rec, ref + "_guid"), refId = integer(rec, ref + "_id");
                    Map<Integer, Integer> refIds = u.localIds(login, REF_TABLE.get(ref));
                    if (refGuid == null && refId != null) refGuid = refIds.get(refId);
                    else if (refGuid != null && refId != null) refIds.put(refId, refGuid);
                    fields.remove(ref + "_id");
                    fields.addProperty(ref + "_guid", refGuid);
                }
                if (row.fields.has("has_image")) fields.add("has_image", row.fields.get("has_image"));
                row.fields = fields;
                row.deleted = StubServer.bool(rec, "is_deleted");
                row.stamp = stamp;
                sent.add(row.guid);
            }
        }
        if (applyCategoryPrefs(u)) stamp = u.clock;
        JsonArray settingsIn = req.getAsJsonArray("client_settings");
        if (settingsIn != null && settingsIn.size() > 0) {
            long settingStamp = u.tick();
            for (JsonElement e : settingsIn) {
                JsonObject ps = e.getAsJsonObject();
                JsonObject kept = u.settings.computeIfAbsent(str(ps, "name"), k -> new JsonObject());
                JsonObject data = ps.getAsJsonObject("setting_data");
                if (data != null && data.has("keyValues")) {
                    for (JsonElement kv : data.getAsJsonArray("keyValues")) {
                        kept.add(str(kv.getAsJsonObject(), "key"), kv.getAsJsonObject().get("value"));
                    }
                }
                u.settingStamps.put(str(ps, "name"), settingStamp);
            }
        }
        JsonArray userIn = req.getAsJsonArray("user");
        if (userIn != null && userIn.size() > 0) {
            for (Map.Entry<String, JsonElement> e : userIn.get(0).getAsJsonObject().entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("email")) u.notification.add(e.getKey(), e.getValue());
            }
        }

        JsonObject out = new JsonObject();
        for (String table : TABLES) {
            JsonArray list = new JsonArray();
            Map<Integer, Integer> guidToLocal = inverse(u.localIds(login, table));
            for (State.Row row : u.table(table).values()) {
                if (row.stamp <= since && !echo.get(table).contains(row.guid)) continue;
                JsonObject rec = row.fields.deepCopy();
                rec.addProperty("id", guidToLocal.get(row.guid));
                rec.addProperty("guid", row.guid);
                rec.addProperty("is_deleted", row.deleted);
                rec.addProperty("server_created", date(row.serverCreated));
                for (String ref : REFS.getOrDefault(table, Arrays.asList())) {
                    rec.addProperty(ref + "_id", inverse(u.localIds(login, REF_TABLE.get(ref))).get(integer(rec, ref + "_guid")));
                }
                if (table.equals("receipts") && !rec.has("has_image")) rec.addProperty("has_image", false);
                list.add(rec);
            }
            out.add(table, list);
        }
        JsonArray settingsOut = new JsonArray();
        for (Map.Entry<String, JsonObject> s : u.settings.entrySet()) {
            if (u.settingStamps.get(s.getKey()) <= since) continue;
            JsonArray kvs = new JsonArray();
            for (Map.Entry<String, JsonElement> kv : s.getValue().entrySet()) kvs.add(obj("key", kv.getKey(), "value", kv.getValue()));
            settingsOut.add(obj("id", s.getKey().hashCode() & 0x7fffffff, "guid", 0, "is_deleted", false,
                    "name", s.getKey(), "setting_data", obj("keyValues", kvs)));
        }
        out.add("client_settings", settingsOut);
        JsonArray user = new JsonArray();
        user.add(notification(u));
        out.add("user", user);
        out.addProperty("next_last_server_updated", date(u.clock * 1000));
        out.addProperty("is_monthly_premium", false);
        return out;
    }

    /** The user's notification settings (NotificationSettings), with the defaults of a new user. */
    static JsonObject notification(State.User u) {
        JsonObject n = obj("id", u.id, "email", u.email, "receive_update_email", true, "receive_yesterday_email", false,
                "cutoff_day", 0, "start_month", 1, "is_receive_out_alert", false, "is_receive_in_alert", false,
                "out_alert_threshold", 0, "in_alert_threshold", 0);
        for (Map.Entry<String, JsonElement> e : u.notification.entrySet()) n.add(e.getKey(), e.getValue());
        return n;
    }

    private static Map<Integer, Integer> inverse(Map<Integer, Integer> m) {
        Map<Integer, Integer> out = new HashMap<>();
        for (Map.Entry<Integer, Integer> e : m.entrySet()) out.put(e.getValue(), e.getKey());
        return out;
    }

    /** Gives uncategorised transactions the category the user chose for their name; true if any changed. */
    static boolean applyCategoryPrefs(State.User u) {
        long stamp = 0;
        for (State.Row r : u.table("transactions").values()) {
            Integer pref = u.categoryPrefs.get(str(r.fields, "name"));
            if (r.deleted || integer(r.fields, "category_guid") != null || pref == null) continue;
            r.fields.addProperty("category_guid", pref);
            r.stamp = stamp == 0 ? (stamp = u.tick()) : stamp;
        }
        return stamp != 0;
    }

    /** Uncategorised transactions to categorise, and transfers that repeat an earlier one. */
    private static JsonObject pending(State.User u) {
        JsonArray cats = new JsonArray(), transfers = new JsonArray();
        for (State.Row r : u.table("transactions").values()) {
            if (r.deleted || integer(r.fields, "category_guid") != null) continue;
            Integer id = pendingId(u, "c" + r.guid);
            if (id != null) cats.add(obj("id", id, "is_approved", false, "transaction_guid", r.guid));
        }
        Map<String, State.Row> first = new HashMap<>();
        for (State.Row r : u.table("account_transfers").values()) {
            if (r.deleted) continue;
            String at = str(r.fields, "transacted_at");
            String key = integer(r.fields, "amount") + "/" + integer(r.fields, "from_account_guid") + "/"
                    + integer(r.fields, "to_account_guid") + "/" + (at == null ? "" : StubServer.date(StubServer.parseDate(at)).substring(0, 10));
            State.Row earlier = first.putIfAbsent(key, r);
            Integer id = earlier == null ? null : pendingId(u, "t" + r.guid);
            if (id != null) {
                transfers.add(obj("id", id, "is_approved", false, "account_guid", r.fields.get("from_account_guid"),
                        "account_transfer_guid", r.guid, "category_guid", null,
                        "duplicate_account_transfer_guid", earlier.guid, "shop_name", r.fields.get("name")));
            }
        }
        return obj("pending_account_transfers", transfers, "pending_categorizations", cats);
    }

    private static Integer pendingId(State.User u, String key) {
        Integer id = u.pendingIds.computeIfAbsent(key, k -> State.nextId());
        return u.approved.contains(id) ? null : id;
    }

    /** Katakana reading: kana as katakana, other words from data/yomi.json (longest match first). */
    static String yomi(String s) {
        JsonObject dict = State.data("yomi.json").getAsJsonObject();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); ) {
            int len = Math.min(s.length() - i, 8);
            for (; len > 1 && !dict.has(s.substring(i, i + len)); len--) ;
            String part = s.substring(i, i + len);
            if (dict.has(part)) {
                out.append(dict.get(part).getAsString());
            } else {
                char ch = part.charAt(0);
                out.append(ch >= '\u3041' && ch <= '\u3096' ? (char) (ch + 0x60) : ch);
            }
            i += len;
        }
        return out.toString();
    }
}
