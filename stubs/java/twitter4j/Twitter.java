// Stand-in for twitter4j.Twitter (Twitter is a sign-in service, not rebuilt here): holds the
// consumer and access tokens it is given; sign-in can't be had, and a tweet is only kept.
package twitter4j;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

import java.util.ArrayList;
import java.util.List;

public class Twitter {
    /** The statuses posted, oldest first. */
    public static final List<String> posted = new ArrayList<>();
    private AccessToken accessToken;

    /**
     * Ignored here; twitter4j signs every request with the consumer key and secret.
     */
    public void setOAuthConsumer(String consumerKey, String consumerSecret) {
    }

    public void setOAuthAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public RequestToken getOAuthRequestToken(String callbackURL) throws TwitterException {
        throw new TwitterException("Twitter sign-in is not available here");
    }

    public AccessToken getOAuthAccessToken(RequestToken requestToken, String oauthVerifier) throws TwitterException {
        throw new TwitterException("Twitter sign-in is not available here");
    }

    public void updateStatus(String status) throws TwitterException {
        if (accessToken == null) {
            throw new TwitterException("not signed in");
        }
        posted.add(status);
    }
}
