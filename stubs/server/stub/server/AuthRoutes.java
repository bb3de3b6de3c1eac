/*
 * Backend stand-in: sign-in, account and per-user record paths of DrWalletApi.DrWalletService
 * (/api/v1/users*, users/tags*, users/logs, users/ad_id, client_logs, android_push/register).
 * Google and Facebook access tokens are the ones the sign-in SDK stand-ins in stubs/java make:
 * "google:<email>" and "facebook:<id>".
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stub.server.StubServer.obj;
import static stub.server.StubServer.str;

final class AuthRoutes {
    static void register() {
        StubServer.open("POST", "/api/v1/users/trial/token\\.json", c -> {
            State.User u = State.newUser();
            u.trialToken = "trial-" + java.util.UUID.randomUUID();
            return obj("auth_token", u.newToken(), "trial_token", u.trialToken, "id", u.id);
        });
        StubServer.open("POST", "/api/v1/users/trial_confirm\\.json", c -> {
            JsonObject b = c.body();
            State.User u = trialUser(str(b, "trial_token"));
            String email = required(str(b, "email"));
            if (State.find(x -> email.equals(x.email)) != null) throw new StubServer.Fail(409, "already registered");
            u.email = email;
            u.password = required(str(b, "password"));
            u.trialToken = null;
            return null;
        });
        StubServer.open("POST", "/api/v1/users", c -> {
            JsonObject user = c.body().getAsJsonObject("user");
            String email = required(str(user, "email"));
            if (State.find(x -> email.equals(x.email)) != null) throw new StubServer.Fail(409, "already registered");
            State.User u = State.newUser();
            u.email = email;
            u.password = required(str(user, "password"));
            c.status = 201;
            return null;
        });
        StubServer.open("POST", "/api/v1/users/token", c -> {
            JsonObject b = c.body();
            String email = str(b, "email"), password = str(b, "password");
            State.User u = State.find(x -> x.email != null && x.email.equals(email) && x.password != null && x.password.equals(password));
            if (u == null) throw new StubServer.Fail(401, "wrong e-mail or password");
            return login(u, false);
        });
        StubServer.open("POST", "/api/v1/users/google/token", c -> {
            JsonObject b = c.body();
            String email = googleEmail(b);
            State.User u = State.find(x -> email.equals(x.googleEmail));
            boolean created = u == null;
            if (created) {
                u = State.newUser();
                u.googleEmail = email;
                u.email = email;
            }
            return login(u, created);
        });
        StubServer.open("POST", "/api/v1/users/google/token\\.json", c -> {
            JsonObject b = c.body();
            String email = googleEmail(b);
            if (State.find(x -> email.equals(x.googleEmail)) != null) throw new StubServer.Fail(409, "already registered");
            State.User u = trialUser(str(b, "trial_token"));
            u.googleEmail = email;
            u.email = email;
            u.trialToken = null;
            return login(u, true);
        });
        StubServer.open("POST", "/api/v1/users/facebook/token\\.json", c -> {
            JsonObject b = c.body();
            String token = str(b, "facebook_access_token");
            // Only the form the sign-in stubs make passes, "facebook:" plus an id. The id is read
            // from the token text itself and is never checked with Facebook.
            if (token == null || !token.startsWith("facebook:")) throw new StubServer.Fail(401, "invalid facebook token");
            String fbId = token.substring("facebook:".length());
            State.User u = State.find(x -> fbId.equals(x.facebookId));
            if (str(b, "trial_token") != null) {
                if (u != null) throw new StubServer.Fail(409, "already registered");
                u = trialUser(str(b, "trial_token"));
                u.facebookId = fbId;
                u.trialToken = null;
                return login(u, true);
            }
            boolean created = u == null;
            if (created) {
                u = State.newUser();
                u.facebookId = fbId;
            }
            return login(u, created);
        });
        StubServer.on("GET", "/api/v1/users\\.json", c -> obj("is_trial", c.user.isTrial(), "id", c.user.id, "email", c.user.email));
        StubServer.on("POST", "/api/v1/users/delete", c -> {
            if (c.user.password != null && !c.user.password.equals(str(c.body(), "current_password"))) {
                throw new StubServer.Fail(400, "wrong password");
            }
            State.delete(c.user);
            return null;
        });
        StubServer.on("POST", "/api/v1/users/tags", c -> {
            JsonObject b = c.body();
            JsonArray tags = b.has("tags") ? b.getAsJsonArray("tags") : new JsonArray();
            if (!b.has("tags")) tags.add(b);
            for (JsonElement t : tags) c.user.tags.put(required(str(t.getAsJsonObject(), "category")), str(t.getAsJsonObject(), "name"));
            c.status = 201;
            return null;
        });
        StubServer.on("GET", "/api/v1/users/tags/find", c -> {
            String category = c.q("category");
            return obj("tag", c.user.tags.containsKey(category) ? obj("category", category, "name", c.user.tags.get(category)) : null);
        });
        StubServer.on("POST", "/api/v1/users/logs", c -> {
            JsonObject b = c.body();
            required(str(b, "name"));
            b.addProperty("logged_at", StubServer.date(System.currentTimeMillis()));
            c.user.logs.add(b);
            c.status = 201;
            return null;
        });
        StubServer.on("POST", "/api/v1/users/ad_id", c -> {
            c.user.adId = required(str(c.body(), "ad_id"));
            return null;
        });
        StubServer.open("POST", "/api/v1/client_logs", c -> {
            String body = c.q("body") != null ? c.q("body") : str(c.body(), "body");
            State.clientLogs.add(obj("body", required(body), "user_id", c.user == null ? null : c.user.id));
            c.status = 201;
            return null;
        });
        StubServer.on("POST", "/api/v1/android_push/register", c -> {
            String id = required(str(c.body(), "register_id"));
            if (!c.user.pushIds.contains(id)) c.user.pushIds.add(id);
            c.status = 201;
            return null;
        });
    }

    private static JsonObject login(State.User u, boolean created) {
        return obj("id", u.id, "token", u.newToken(), "user_created", created);
    }

    private static State.User trialUser(String trialToken) {
        State.User u = State.find(x -> x.trialToken != null && x.trialToken.equals(trialToken));
        if (u == null) throw new StubServer.Fail(404, "unknown trial token");
        return u;
    }

    private static String googleEmail(JsonObject b) {
        String email = str(b, "email"), token = str(b, "access_token");
        // Only "google:" followed by the same e-mail passes, and nothing is checked with Google. A
        // token issued by Google never has this form, so it gets 401.
        if (email == null || !("google:" + email).equals(token)) throw new StubServer.Fail(401, "invalid google token");
        return email;
    }

    static String required(String s) {
        if (s == null || s.isEmpty()) throw new StubServer.Fail(400, "missing value");
        return s;
    }
}
