// Stand-in for the Facebook SDK's com.facebook.GraphRequest (not rebuilt here), Kotlin-era Companion
// API. Only the /me request is answered, from the token itself: its id, and its e-mail when the
// account name is one and the "email" permission was granted.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public static final Companion Companion = new Companion();

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Nothing is sent over the network, as the real SDK does; the answer is built from the
        // token and handed to the callback later, on the main looper, never inside executeAsync.
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                me.put("id", token.getUserId());
                String fields = parameters.getString("fields", "id");
                if (fields.contains("email") && token.getPermissions().contains("email") && token.getUserId().contains("@")) {
                    me.put("email", token.getUserId());
                }
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
            callback.onCompleted(me, new GraphResponse(me));
        });
    }

    public static final class Companion {
        public GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
            return new GraphRequest(token, callback);
        }
    }
}
