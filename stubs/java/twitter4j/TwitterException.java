// Stand-in for twitter4j.TwitterException (Twitter is a sign-in service, not rebuilt here).
package twitter4j;

public class TwitterException extends Exception {
    public TwitterException(String message) {
        super(message);
    }
}
