/*
 * Runs a Twitter OAuth login and posting through twitter4j. startTwitterLogin fetches a request
 * token in the background, keeps it in the static requestToken and opens its authorization URL in
 * a browser. The redirect back to the app is passed to handleOAuthRedirect, which exchanges that
 * token and the verifier for an access token, stores it in PrefStore and calls AuthCallback.
 * createTwitter builds every client, and postTweet sends a status on a PostTweetTask that reports
 * through TweetCallback. The request token lives only in memory, so both halves of the login must
 * run in the same process.
 */
package com.melrero.dr.wallet.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import codec.StringCodec;

import com.melrero.dr.wallet.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter認証・投稿ユーティリティ
 *
 */
public class TwitterUtil {
    /**
     * The consumer credentials are decoded through StringCodec once, when the class loads, and set
     * on every client that createTwitter builds.
     */
    public static final String consumerKey = StringCodec.decode("UDZmbm1IUFF0WGhQQklINUlUQ1pjUQ==");
    public static final String consumerSecret = StringCodec.decode("VzhFjUAaQUQLwSjHNregVDt0ZhwMVAyfY62fQxaKA3MtYDdqWNZyAPLZyq");

    public interface AuthCallback {
        public void onAuthenticated();
    }

    public interface TweetCallback {
        public void onFailure();

        public void onSuccess();
    }

    /**
     * startTwitterLogin sets this token and handleOAuthRedirect reads it to complete the exchange.
     * It is null before any login and after a failed fetch.
     */
    public static RequestToken requestToken;

    public static RequestToken getRequestToken() {
        return requestToken;
    }

    public static void setRequestToken(RequestToken requestToken) {
        TwitterUtil.requestToken = requestToken;
    }

    /**
     * Twitter認証成功時のハンドラ
     *
     * @param accessToken
     */
    public static void saveAccessToken(AccessToken accessToken) {
        // Goes through persistAccessToken to storeAccessToken, which writes both parts of the
        // token to PrefStore.
        TwitterUtil.persistAccessToken(accessToken);
    }

    /**
     * Twitterオブジェクトを作成します
     *
     * @return Twitter
     */
    public static Twitter createTwitter() {
        // Each call makes a new factory and client. The stored access token is attached only when
        // both of its stored parts exist, so before login the client carries only the consumer
        // credentials.
        TwitterFactory factory = new TwitterFactory();
        Twitter twitter = factory.getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        if (hasAccessToken()) {
            twitter.setOAuthAccessToken(loadAccessToken());
        }
        return twitter;
    }

    /**
     * 保存されたTwitterアクセストークンがあるかどうかを返します
     *
     * @return アクセストークンがあればtrue
     */
    public static boolean hasAccessToken() {
        return loadAccessToken() != null;
    }

    /**
     * 保存されたTwitterアクセストークンを読み込みます
     *
     * @return アクセストークン
     */
    public static AccessToken loadAccessToken() {
        String token = PrefStore.twitterToken.get();
        String tokenSecret = PrefStore.twitterSecretToken.get();
        // If either part is missing there is no usable token, so null is returned instead of a
        // half-filled AccessToken.
        if (token == null || tokenSecret == null) return null;
        return new AccessToken(token, tokenSecret);

    }

    /**
     * OAuth認証リダイレクト時の処理をします
     * Twitterオブジェクトからアクセストークンを取得し、永続化します
     *
     * @param intent
     * @param callback
     */
    public static void handleOAuthRedirect(Intent intent, final AuthCallback callback) {
        // Only intents whose data starts with the redirect prefix given in startTwitterLogin are
        // handled; all others are ignored. The exchange runs off the main thread, and any
        // exception there yields null. In that case nothing is saved and callback is not called,
        // so callers get no failure signal. callback must be non-null for the success path.
        if (intent != null && intent.getData() != null &&
            intent.getData().toString().startsWith("drwallet://twitter")) {
            String oauthVerifier = intent.getData().getQueryParameter("oauth_verifier");
            new AsyncTask<String, Void, AccessToken>() {
                @Override
                public AccessToken doInBackground(String... params) {
                    try {
                        Twitter twitter = TwitterUtil.createTwitter();
                        AccessToken ret = twitter.getOAuthAccessToken(getRequestToken(), params[0]);
                        return ret;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public void onPostExecute(AccessToken accessToken) {
                    if (accessToken != null) {
                        TwitterUtil.saveAccessToken(accessToken);
                        callback.onAuthenticated();
                    }
                }
            }.execute(oauthVerifier);
        }
    }

    /**
     * ブラウザを開きます
     *
     * @param context
     * @param url
     */
    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * ツイートダイアログを表示します
     */
    public static void showTweetDialog(final Context context) {
        final View dialogView = View.inflate(context, R.layout.dialog_twitter, null);
        final EditText twitterEditText = (EditText) dialogView.findViewById(R.id.twitterEditText);
        twitterEditText.setText(
            "あなたの代わりにレシートの入力を肩代わり！レシートを撮るだけの家計簿アプリ『ドクターウォレット』\n" +
            "https://www.ledger.example/welcome?type=twitter");
        Dialogs
            .createBuilder(context)
            .setView(dialogView)
            .setTitle("Twitterでシェア")
            .setPositiveButton(
                "ツイートする",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text must still contain the share URL. If the user removed it, a
                        // toast is shown and a new dialog opens with the default text, discarding
                        // the edit. After a successful post, ShareUtil.shareForPoints is called
                        // with "twitter".
                        final String postTxt = twitterEditText.getText().toString();
                        if (!postTxt.contains("https://www.ledger.example/welcome?type=twitter")) {
                            ToastHelper.showToast("URLが含まれていません");
                            TwitterUtil.showTweetDialog(context);
                            return;
                        }
                        TwitterUtil.postTweet(
                            twitterEditText.getText().toString(),
                            new TwitterUtil.TweetCallback() {
                                @Override
                                public void onFailure() {
                                    ToastHelper.showToast("ツイートに失敗しました");
                                }

                                @Override
                                public void onSuccess() {
                                    ToastHelper.showToast("ツイートを送信しました");
                                    ShareUtil.shareForPoints(context, "twitter", null);
                                }
                            }
                        );
                    }
                }
            ).show();
    }

    public static void startTwitterLogin(final Context context) {
        TaskExecutor.executeSafely(new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object[] params) {
                // Clearing the token first means a failed fetch leaves null, so onPostExecute
                // never opens a stale token from an earlier attempt.
                setRequestToken(null);
                try {
                    // The callback URL given here is the prefix that handleOAuthRedirect checks
                    // for.
                    TwitterUtil.setRequestToken(TwitterUtil.createTwitter().getOAuthRequestToken("drwallet://twitter"));
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                if (getRequestToken() != null) {
                    openInBrowser(context, getRequestToken().getAuthorizationURL());
                }
            }
        });
    }

    public static void storeAccessToken(AccessToken accessToken) {
        PrefStore.twitterToken.put(accessToken.getToken());
        PrefStore.twitterSecretToken.put(accessToken.getTokenSecret());
    }

    public static void persistAccessToken(AccessToken accessToken) {
        storeAccessToken(accessToken);
    }

    /**
     * ツイートをポストします
     *
     * @param tweet 投稿文
     */
    public static void postTweet(String tweet, TweetCallback callback) {
        // The client is built on the caller's thread, and only updateStatus runs in the
        // background. setCallback must come before execute, because onPostExecute calls the
        // callback without a null check.
        PostTweetTask task = new PostTweetTask(createTwitter());
        task.setCallback(callback);
        task.execute(tweet);

    }

    public static class PostTweetTask extends AsyncTask<String, Void, Boolean> {

        public Twitter twitter;
        public TweetCallback callback;

        public PostTweetTask(Twitter twitter) {
            this.twitter = twitter;
        }

        /**
         * Only a TwitterException maps to false. The Boolean result is unboxed in onPostExecute to
         * pick onSuccess or onFailure on the main thread.
         */
        @Override
        public Boolean doInBackground(String... params) {
            try {
                twitter.updateStatus(params[0]);
                return true;
            } catch (TwitterException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }

        public void setCallback(TweetCallback callback) {
            this.callback = callback;
        }
    }
}
