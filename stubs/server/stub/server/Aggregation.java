/*
 * Backend stand-in: bank/card linking paths of DrWalletApi.DrWalletService (/api/v1/account_aggregation*,
 * /api/v1/users/account_aggregation*), over the catalogue in data/banks.json. No bank is reached:
 * a queued run reads nothing and ends at once.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stub.server.StubServer.date;
import static stub.server.StubServer.integer;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.str;

final class Aggregation {
    /** Minutes between two runs of one linked account. */
    private static final int INTERVAL = 10;

    static void register() {
        StubServer.on("GET", "/api/v1/account_aggregation\\.json", c -> {
            JsonArray groups = new JsonArray();
            for (JsonElement g : catalogue()) {
                JsonArray accounts = new JsonArray();
                for (JsonElement a : g.getAsJsonObject().getAsJsonArray("accounts")) {
                    JsonObject bank = a.getAsJsonObject();
                    accounts.add(obj("id", bank.get("id"), "name", bank.get("name"), "furigana", bank.get("furigana")));
                }
                groups.add(obj("name", g.getAsJsonObject().get("name"), "accounts", accounts));
            }
            return obj("groups", groups);
        });
        StubServer.on("GET", "/api/v1/account_aggregation/inputs/(\\d+)\\.json", c -> {
            JsonObject bank = bank(c.arg(1));
            return obj("inputs", bank.get("inputs"), "login_url", bank.get("login_url"));
        });
        StubServer.on("GET", "/api/v1/users/account_aggregation/(\\d+)/status/(\\d+)\\.json", c -> {
            JsonObject bank = bank(integer(linked(c.user, c.arg(1)), "super_account_id"));
            JsonObject messages = State.data("banks.json").getAsJsonObject().getAsJsonObject("status_messages");
            return obj("inputs", bank.get("inputs"), "login_url", bank.get("login_url"),
                    "message", messages.get(c.m.group(2)), "body", bank.get("name"));
        });
        StubServer.on("POST", "/api/v1/users/account_aggregation\\.json", c -> {
            JsonObject b = c.body();
            JsonObject bank = bank(integer(b, "super_account_id"));
            Integer accountGuid = integer(b, "account_id");
            if (accountGuid == null) throw new StubServer.Fail(400, "account_id missing");
            JsonObject given = new JsonObject();
            JsonArray data = b.getAsJsonArray("account_aggregation_data");
            for (JsonElement e : data == null ? new JsonArray() : data) {
                given.add(str(e.getAsJsonObject(), "input_name"), e.getAsJsonObject().get("value"));
            }
            for (JsonElement in : bank.getAsJsonArray("inputs")) {
                if (str(given, str(in.getAsJsonObject(), "input_name")) == null) throw new StubServer.Fail(400, "入力が足りません");
            }
            // Linking only checks that each input the catalogue lists for the bank has a value. No
            // bank login is tried, so any values pass, and the account starts at code 3000 with no
            // payments.
            c.user.aggregations.put(accountGuid, obj("super_account_name", bank.get("name"), "super_account_id", bank.get("id"),
                    "account_form_group_name", bank.get("group"), "message", "口座情報を取得しています", "shop_ids", bank.get("shop_ids"),
                    "last_succeed_at", null, "account_aggregation_status_code", 3000, "pending_payments", new JsonArray(),
                    "account_guid", accountGuid));
            c.status = 201;
            return null;
        });
        StubServer.on("DELETE", "/api/v1/users/account_aggregation/(\\d+)\\.json", c -> {
            linked(c.user, c.arg(1));
            c.user.aggregations.remove(c.arg(1));
            return null;
        });
        StubServer.on("POST", "/api/v1/users/account_aggregation/(\\d+)/enqueue", c -> {
            JsonObject a = linked(c.user, c.arg(1));
            java.util.Date last = StubServer.parseDate(str(a, "last_succeed_at"));
            long waited = last == null ? Long.MAX_VALUE : (System.currentTimeMillis() - last.getTime()) / 60000;
            if (waited < INTERVAL) return obj("will_execute", false, "minutes_till_execute", INTERVAL - waited);
            a.addProperty("last_succeed_at", date(System.currentTimeMillis()));
            // The run succeeds at once here: the status becomes 2xxx (updated), as the app groups codes.
            a.addProperty("account_aggregation_status_code", 2000);
            a.add("message", null);
            return obj("will_execute", true, "minutes_till_execute", 0);
        });
        StubServer.on("GET", "/api/v1/users/account_aggregation\\.json", c -> {
            JsonArray accounts = new JsonArray();
            c.user.aggregations.values().forEach(accounts::add);
            return obj("accounts", accounts);
        });
    }

    private static JsonArray catalogue() {
        return State.data("banks.json").getAsJsonObject().getAsJsonArray("groups");
    }

    private static JsonObject bank(Integer id) {
        for (JsonElement g : catalogue()) {
            for (JsonElement a : g.getAsJsonObject().getAsJsonArray("accounts")) {
                JsonObject bank = a.getAsJsonObject().deepCopy();
                bank.add("group", g.getAsJsonObject().get("name"));
                if (id != null && id.equals(integer(bank, "id"))) return bank;
            }
        }
        throw new StubServer.Fail(404, "unknown bank " + id);
    }

    private static JsonObject linked(State.User u, int accountGuid) {
        JsonObject a = u.aggregations.get(accountGuid);
        if (a == null) throw new StubServer.Fail(404, "account not linked");
        return a;
    }
}
