/*
 * Backend stand-in: receipt paths of DrWalletApi.DrWalletService (/api/v1/receipts/*,
 * users/android/receipt_status, mistake_receipt_reports, periodic_schedules/receipts, goals).
 * Receipts are rows of the user's synced "receipts" table: an upload request makes one (status 3,
 * received), its image goes to the S3 stand-in (OtherHosts.upload), and the next sync brings it.
 * Nobody transcribes receipts here, so they stay received until the app changes them.
 * A periodic schedule's entries become receipt and transaction rows as they come due (makeDueEntries).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import static stub.server.StubServer.integer;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.str;

final class ReceiptRoutes {
    static final int RECEIVED = 3;

    static void register() {
        StubServer.on("POST", "/api/v1/receipts/direct_upload_url", c -> {
            JsonArray asked = c.body().getAsJsonArray("receipts");
            if (monthlyCount(c.user) + asked.size() > uploadLimit(c.user)) throw new StubServer.Fail(403, "今月のアップロード上限に達しました");
            JsonArray out = new JsonArray();
            long stamp = c.user.tick();
            for (JsonElement e : asked) {
                JsonObject a = e.getAsJsonObject();
                State.Row r = c.user.newRow("receipts");
                r.fields = obj("status_id", RECEIVED, "has_image", false, "transacted_at", null, "note", null,
                        "mobile_order_shop_id", null, "preset_account_guid", a.get("preset_account_guid"), "offer_id", a.get("offer_id"));
                r.stamp = stamp;
                String key = "receipts/" + r.guid + "." + (str(a, "image_extension") == null ? "jpg" : str(a, "image_extension"));
                JsonObject params = obj("key", key, "acl", "private", "success_action_status", "201");
                // The upload URL is this server's own /s3/receipts path rather than an Amazon S3
                // bucket, and the params only copy the fields of an S3 form post.
                out.add(obj("url", c.base() + "/s3/receipts", "params", params, "receipt_id", r.guid));
            }
            c.status = 201;
            return obj("receipts", out);
        });
        StubServer.on("PUT", "/api/v1/receipts/(\\d+)\\.json", c -> {
            State.Row r = receipt(c.user, c.arg(1));
            JsonObject b = c.body().getAsJsonObject("receipt");
            if (StubServer.bool(b, "image_is_uploaded") && !StubServer.bool(r.fields, "has_image")) {
                if (imageKey(r.guid) == null) throw new StubServer.Fail(422, "image not uploaded");
                r.fields.addProperty("has_image", true);
                r.stamp = c.user.tick();
                if (integer(r.fields, "offer_id") != null) RewardRoutes.receiptForOffer(c.user, integer(r.fields, "offer_id"));
            }
            return null;
        });
        StubServer.on("GET", "/api/v1/receipts/(\\d+)/images", c -> {
            receipt(c.user, c.arg(1));
            JsonArray links = new JsonArray();
            String key = imageKey(c.arg(1));
            if (key != null) links.add(c.base() + "/s3/" + key);
            return obj("links", links);
        });
        StubServer.on("POST", "/api/v1/receipts/(\\d+)/retransmission", c -> {
            State.Row r = receipt(c.user, c.arg(1));
            if (imageKey(r.guid) == null) throw new StubServer.Fail(422, "no image to send again");
            r.fields.addProperty("status_id", RECEIVED);
            r.stamp = c.user.tick();
            return null;
        });
        StubServer.on("DELETE", "/api/v1/receipts/(\\d+)", c -> {
            State.Row r = receipt(c.user, c.arg(1));
            r.deleted = true;
            r.stamp = c.user.tick();
            for (State.Row t : c.user.table("transactions").values()) {
                if (Integer.valueOf(r.guid).equals(integer(t.fields, "receipt_guid")) && !t.deleted) {
                    t.deleted = true;
                    t.stamp = r.stamp;
                }
            }
            return null;
        });
        StubServer.on("GET", "/api/v1/users/android/receipt_status", c -> obj("upload_limit", uploadLimit(c.user),
                "monthly_receipt_count", monthlyCount(c.user), "recent_average_input_time", null,
                "recent_boosted_average_input_time", null, "latest_booster_ended_at", null));
        StubServer.on("POST", "/api/v1/mistake_receipt_reports", c -> {
            JsonObject m = c.body().getAsJsonObject("mistake");
            receipt(c.user, integer(m, "receipt_id"));
            c.user.mistakes.add(m);
            c.status = 201;
            return null;
        });
        StubServer.on("GET", "/api/v1/receipts/export\\.json", c -> {
            String type = c.q("type"), encode = c.q("encode") == null ? "utf-8" : c.q("encode");
            if (c.q("email") == null || !c.q("email").contains("@")) throw new StubServer.Fail(400, "メールアドレスが正しくありません");
            if (!"csv".equals(type) && !"transaction_csv".equals(type)) throw new StubServer.Fail(400, "unknown type " + type);
            if (!"utf-8".equals(encode) && !"cp932".equals(encode)) throw new StubServer.Fail(400, "unknown encode " + encode);
            Date from = StubServer.parseDate(c.q("started_at")), to = StubServer.parseDate(c.q("ended_at"));
            String csv = csv(c.user, type, from, to);
            // The export is only kept in the user's exports list and is mailed to no one. The
            // reply just echoes the address it was given.
            c.user.exports.add(obj("email", c.q("email"), "type", type, "encode", encode, "csv", csv));
            return obj("message", c.q("email") + " に送信します");
        });
        StubServer.on("GET", "/api/v1/periodic_schedules/receipts", c -> {
            JsonArray list = new JsonArray();
            c.user.schedules.values().forEach(list::add);
            return obj("periodic_schedules", list);
        });
        StubServer.on("POST", "/api/v1/periodic_schedules/receipts", c -> {
            JsonObject s = c.body();
            JsonObject t = s.getAsJsonArray("transactions").get(0).getAsJsonObject();
            if (integer(t, "category_id") == null || integer(s.getAsJsonObject("receipt"), "account_id") == null
                    || integer(t, "amount") == null || integer(t, "amount") == 0) {
                throw new StubServer.Fail(400, "schedule incomplete");
            }
            int id = State.nextId();
            s.addProperty("id", id);
            c.user.schedules.put(id, s);
            c.status = 201;
            return null;
        });
        StubServer.on("DELETE", "/api/v1/periodic_schedules/receipts/(\\d+)", c -> {
            if (c.user.schedules.remove(c.arg(1)) == null) throw new StubServer.Fail(404, "no such schedule");
            return null;
        });
        StubServer.on("POST", "/api/v1/goals", c -> {
            JsonObject g = c.body();
            AuthRoutes.required(str(g, "title"));
            g.addProperty("created_at", StubServer.date(System.currentTimeMillis()));
            c.user.goals.add(g);
            c.status = 201;
            return null;
        });
    }

    /**
     * Makes each schedule's entries that have come due: base_time, then every `interval` months
     * (the app's schedules are "monthly") up to till_when and not after now, each once, as a
     * manual entry (status 2) with its shop, stamped so the next sync sends them.
     */
    static void makeDueEntries(State.User u) {
        for (JsonObject s : u.schedules.values()) {
            JsonObject r = s.getAsJsonObject("receipt"), t = s.getAsJsonArray("transactions").get(0).getAsJsonObject();
            int id = integer(s, "id");
            for (int n = u.scheduleEntries.getOrDefault(id, 0); ; n++) {
                Calendar at = Calendar.getInstance();
                at.setTime(StubServer.parseDate(str(r, "base_time")));
                at.add(Calendar.MONTH, n * integer(s, "interval"));
                if (at.getTimeInMillis() > System.currentTimeMillis() || at.getTime().after(StubServer.parseDate(str(r, "till_when")))) break;
                long stamp = u.tick();
                State.Row receipt = u.newRow("receipts"), item = u.newRow("transactions");
                receipt.fields = obj("status_id", 2, "transacted_at", StubServer.date(at.getTime()), "mobile_order_shop_id", null, "note", null);
                item.fields = obj("name", t.get("name"), "amount", t.get("amount"), "account_guid", r.get("account_id"),
                        "category_guid", t.get("category_id"), "receipt_guid", receipt.guid, "shop_guid", shop(u, str(r, "shop_name"), stamp),
                        "is_excluded_from_summary", false);
                receipt.stamp = item.stamp = stamp;
                u.scheduleEntries.put(id, n + 1);
            }
        }
    }

    /** The guid of the user's shop row of that name, made when there is none; null for no name. */
    private static Integer shop(State.User u, String name, long stamp) {
        if (name == null || name.isEmpty()) return null;
        for (State.Row r : u.table("shops").values()) {
            if (!r.deleted && name.equals(str(r.fields, "name"))) return r.guid;
        }
        State.Row r = u.newRow("shops");
        r.fields = obj("name", name);
        r.stamp = stamp;
        return r.guid;
    }

    private static State.Row receipt(State.User u, Integer guid) {
        State.Row r = guid == null ? null : u.table("receipts").get(guid);
        if (r == null || r.deleted) throw new StubServer.Fail(404, "no such receipt");
        return r;
    }

    private static String imageKey(int guid) {
        for (String key : State.uploads.keySet()) {
            if (key.startsWith("receipts/" + guid + ".")) return key;
        }
        return null;
    }

    static int uploadLimit(State.User u) {
        int base = State.data("service.json").getAsJsonObject().get("monthly_upload_limit").getAsInt();
        return base + u.extraReceipts.getOrDefault(month(System.currentTimeMillis()), 0);
    }

    static String month(long millis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(millis);
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1);
    }

    /** Receipts uploaded this month (rows made by an upload request carry preset_account_guid). */
    private static int monthlyCount(State.User u) {
        int n = 0;
        for (State.Row r : u.table("receipts").values()) {
            if (r.fields.has("preset_account_guid") && month(r.serverCreated).equals(month(System.currentTimeMillis()))) n++;
        }
        return n;
    }

    /** The export file: one line per receipt (csv) or per transaction (transaction_csv) in the range. */
    private static String csv(State.User u, String type, Date from, Date to) {
        Map<Integer, State.Row> receipts = u.table("receipts");
        StringBuilder out = new StringBuilder(type.equals("csv") ? "date,amount,note\n" : "date,name,amount,category,account\n");
        for (State.Row r : receipts.values()) {
            Date at = StubServer.parseDate(str(r.fields, "transacted_at"));
            if (r.deleted || at == null || (from != null && at.before(from)) || (to != null && at.after(to))) continue;
            int total = 0;
            for (State.Row t : u.table("transactions").values()) {
                if (t.deleted || !Integer.valueOf(r.guid).equals(integer(t.fields, "receipt_guid"))) continue;
                int amount = integer(t.fields, "amount") == null ? 0 : integer(t.fields, "amount");
                total += amount;
                if (type.equals("transaction_csv")) {
                    out.append(StubServer.date(at)).append(',').append(str(t.fields, "name")).append(',').append(amount).append(',')
                            .append(name(u, "categories", integer(t.fields, "category_guid"))).append(',')
                            .append(name(u, "accounts", integer(t.fields, "account_guid"))).append('\n');
                }
            }
            if (type.equals("csv")) out.append(StubServer.date(at)).append(',').append(total).append(',').append(str(r.fields, "note")).append('\n');
        }
        return out.toString();
    }

    private static String name(State.User u, String table, Integer guid) {
        State.Row r = guid == null ? null : u.table(table).get(guid);
        return r == null ? "" : str(r.fields, "name");
    }
}
