/*
 * Backend stand-in: points, offers, announcements and shop paths of DrWalletApi.DrWalletService
 * (/api/v1/points*, campaign_code/activates, users/shares, users/offers, receipt_linked_offers/*,
 * offers/{id}/notify_viewed, users/karte*, users/notify_launched, mobile_order_shops.json,
 * users/android/check_premium.json, users/android/purchases), over data/point_items.json,
 * offers.json, campaign_codes.json, karte.json, mobile_order_shops.json and service.json.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

import static stub.server.StubServer.date;
import static stub.server.StubServer.integer;
import static stub.server.StubServer.obj;
import static stub.server.StubServer.str;

/**
 * Registers the points, offer, campaign-code, share, karte and shop routes on StubServer,
 * answering from the signed-in user's State and the cached data files. Every point change goes
 * through addPoints, which moves the balance and appends a history entry, whether it comes from
 * consume, a campaign code, a share or a won offer. An offer goes from offering to registered once
 * its required enquetes are answered. It becomes won in checkWon once the user's undeleted
 * receipts with images for it reach limit_receipt_count, checked at register and again through
 * receiptForOffer. view builds the per-user copy with status, receipt count and next action.
 */
final class RewardRoutes {
    static void register() {
        StubServer.on("GET", "/api/v1/points/balance", c -> obj("balance", c.user.points));
        StubServer.on("GET", "/api/v1/points", c -> {
            JsonArray newestFirst = new JsonArray();
            for (int i = c.user.pointHistory.size() - 1; i >= 0; i--) newestFirst.add(c.user.pointHistory.get(i));
            return obj("points", newestFirst);
        });
        StubServer.on("GET", "/api/v1/points/items", c -> State.data("point_items.json"));
        StubServer.on("POST", "/api/v1/points/consume", c -> {
            JsonObject item = null;
            for (JsonElement e : State.data("point_items.json").getAsJsonObject().getAsJsonArray("items")) {
                if (str(e.getAsJsonObject(), "type").equals(c.q("type"))) item = e.getAsJsonObject();
            }
            if (item == null) throw new StubServer.Fail(404, "unknown item " + c.q("type"));
            String emoneyId = c.q("e_money_user_id");
            if ((c.q("type").startsWith("waon_") || c.q("type").startsWith("nanaco_")) && (emoneyId == null || !emoneyId.matches("\\d{16}"))) {
                throw new StubServer.Fail(400, "番号を16桁で入力してください");
            }
            int amount = Math.abs(integer(item, "amount"));
            if (c.user.points < amount) throw new StubServer.Fail(422, "ポイントが足りません");
            addPoints(c.user, -amount, str(item, "label"));
            if (c.q("type").equals("extra_receipt_10")) {
                c.user.extraReceipts.merge(ReceiptRoutes.month(System.currentTimeMillis()), 10, Integer::sum);
            }
            return null;
        });
        StubServer.on("POST", "/api/v1/campaign_code/activates", c -> {
            String code = c.q("campaign_code");
            JsonObject campaign = State.data("campaign_codes.json").getAsJsonObject().getAsJsonObject(code == null ? "" : code.trim());
            if (campaign == null || StubServer.parseDate(str(campaign, "ended_at")).before(new Date())) {
                throw new StubServer.Fail(404, "コードが正しくありません");
            }
            if (c.user.usedCodes.contains(code.trim())) throw new StubServer.Fail(409, "このコードは使用済みです");
            c.user.usedCodes.add(code.trim());
            addPoints(c.user, integer(campaign, "point"), str(campaign, "label"));
            return null;
        });
        StubServer.on("POST", "/api/v1/users/shares", c -> {
            JsonObject b = c.body();
            String sns = AuthRoutes.required(str(b, "sns_type"));
            Integer reward = integer(State.data("service.json").getAsJsonObject().getAsJsonObject("share_rewards"), str(b, "reward_type"));
            String today = date(System.currentTimeMillis()).substring(0, 10);
            Long last = c.user.lastShare.get(sns);
            int increase = reward == null || (last != null && date(last).startsWith(today)) ? 0 : reward;
            if (increase > 0) {
                c.user.lastShare.put(sns, System.currentTimeMillis());
                addPoints(c.user, increase, "シェア (" + sns + ")");
            }
            return obj("increase", increase);
        });
        StubServer.on("GET", "/api/v1/users/offers", c -> {
            boolean outdated = "true".equals(c.q("include_outdated_offers"));
            JsonArray plain = new JsonArray(), auto = new JsonArray();
            for (JsonElement e : offers()) {
                JsonObject o = view(c.user, e.getAsJsonObject());
                if (!outdated && StubServer.parseDate(str(o, "ended_at")).before(new Date())) continue;
                (StubServer.bool(e.getAsJsonObject(), "auto_verify") ? auto : plain).add(o);
            }
            return obj("receipt_linked_offers", plain, "auto_verify_receipt_linked_offers", auto);
        });
        StubServer.on("GET", "/api/v1/receipt_linked_offers/(\\d+)", c -> view(c.user, offer(c.arg(1))));
        StubServer.on("POST", "/api/v1/receipt_linked_offers/(\\d+)/register", c -> {
            JsonObject offer = offer(c.arg(1));
            if (StubServer.parseDate(str(offer, "ended_at")).before(new Date())) throw new StubServer.Fail(410, "このキャンペーンは終了しました");
            JsonArray answers = c.body().getAsJsonArray("enquete_answers");
            for (JsonElement q : offer.getAsJsonArray("enquetes")) {
                if (!StubServer.bool(q.getAsJsonObject(), "is_required")) continue;
                boolean answered = false;
                for (JsonElement a : answers == null ? new JsonArray() : answers) {
                    String text = str(a.getAsJsonObject(), "answer");
                    answered |= integer(q.getAsJsonObject(), "id").equals(integer(a.getAsJsonObject(), "enquete_id")) && text != null && !text.isEmpty();
                }
                if (!answered) throw new StubServer.Fail(400, "必須の質問に答えてください");
            }
            c.user.offerAnswers.put(c.arg(1), answers);
            if (status(c.user, offer).equals("offering")) c.user.offerStatus.put(c.arg(1), "registered");
            checkWon(c.user, offer);
            return view(c.user, offer);
        });
        StubServer.on("PUT", "/api/v1/offers/(\\d+)/notify_viewed", c -> {
            offer(c.arg(1));
            c.user.viewedOffers.add(c.arg(1));
            return null;
        });
        StubServer.on("GET", "/api/v1/users/karte", c -> obj("karte", State.data("karte.json")));
        StubServer.on("PUT", "/api/v1/users/karte/(\\d+)/notify_(viewed|clicked)", c -> {
            boolean known = false;
            for (JsonElement k : State.data("karte.json").getAsJsonArray()) known |= integer(k.getAsJsonObject(), "id") == c.arg(1);
            if (!known) throw new StubServer.Fail(404, "no such message");
            (c.m.group(2).equals("viewed") ? c.user.viewedKarte : c.user.clickedKarte).add(c.arg(1));
            return null;
        });
        StubServer.on("PUT", "/api/v1/users/notify_launched", c -> {
            c.user.launchedAt = System.currentTimeMillis();
            return null;
        });
        StubServer.on("GET", "/api/v1/mobile_order_shops\\.json", c -> State.data("mobile_order_shops.json"));
        StubServer.on("GET", "/api/v1/users/android/check_premium\\.json", c -> {
            JsonObject premium = State.data("service.json").getAsJsonObject().getAsJsonObject("premium");
            return obj("is_monthly_premium", false, "message", premium.get("message"), "short_message", premium.get("short_message"));
        });
        StubServer.on("PUT", "/api/v1/users/android/purchases", c -> {
            c.user.purchases.add(c.body());
            // Google's signature can't be checked without the store's key, so nothing is granted.
            throw new StubServer.Fail(422, "購入を確認できませんでした");
        });
    }

    static void addPoints(State.User u, int amount, String label) {
        u.points += amount;
        u.pointHistory.add(obj("amount", amount, "label", label, "created_at", date(System.currentTimeMillis())));
    }

    private static JsonArray offers() {
        return State.data("offers.json").getAsJsonObject().getAsJsonArray("offers");
    }

    private static JsonObject offer(int id) {
        for (JsonElement e : offers()) {
            if (integer(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        }
        throw new StubServer.Fail(404, "no such offer");
    }

    private static String status(State.User u, JsonObject offer) {
        return u.offerStatus.getOrDefault(integer(offer, "id"), "offering");
    }

    /** Receipts the user uploaded for the offer. */
    private static int receiptCount(State.User u, int offerId) {
        int n = 0;
        for (State.Row r : u.table("receipts").values()) {
            if (!r.deleted && StubServer.bool(r.fields, "has_image") && Integer.valueOf(offerId).equals(integer(r.fields, "offer_id"))) n++;
        }
        return n;
    }

    /** Called when a receipt for the offer has been uploaded. */
    static void receiptForOffer(State.User u, int offerId) {
        for (JsonElement e : offers()) {
            if (integer(e.getAsJsonObject(), "id") == offerId) checkWon(u, e.getAsJsonObject());
        }
    }

    /** A registered offer is won once enough receipts came in; the user gets its points. */
    private static void checkWon(State.User u, JsonObject offer) {
        if (status(u, offer).equals("registered") && receiptCount(u, integer(offer, "id")) >= integer(offer, "limit_receipt_count")) {
            u.offerStatus.put(integer(offer, "id"), "won");
            addPoints(u, integer(offer, "point"), str(offer, "title"));
        }
    }

    /** The offer as this user sees it (ReceiptCampaign): status, receipt count and next action. */
    private static JsonObject view(State.User u, JsonObject offer) {
        JsonObject o = offer.deepCopy();
        o.remove("auto_verify");
        String status = status(u, offer);
        boolean ended = StubServer.parseDate(str(offer, "ended_at")).before(new Date());
        String action = status.equals("won") || status.equals("lost") || ended ? "end_campaign"
                : status.equals("offering") ? (offer.getAsJsonArray("enquetes").size() > 0 ? "open_enquete" : "register") : "open_camera";
        JsonObject texts = State.data("offers.json").getAsJsonObject();
        o.addProperty("status", status);
        o.add("status_text", texts.getAsJsonObject("status_text").get(status));
        o.addProperty("current_receipt_count", receiptCount(u, integer(offer, "id")));
        o.add("action", obj("type", action, "option", offer.get("page_url")));
        o.add("action_text", texts.getAsJsonObject("action_text").get(action));
        return o;
    }
}
