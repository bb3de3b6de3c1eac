// Stand-in for twitter4j.auth.RequestToken (Twitter is a sign-in service, not rebuilt here).
package twitter4j.auth;

public class RequestToken {
    private final String authorizationURL;

    /**
     * Takes the URL itself; twitter4j's RequestToken takes a token and secret instead.
     */
    public RequestToken(String authorizationURL) {
        this.authorizationURL = authorizationURL;
    }

    public String getAuthorizationURL() {
        return authorizationURL;
    }
}
