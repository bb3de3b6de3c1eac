// Stand-in for twitter4j.TwitterFactory (Twitter is a sign-in service, not rebuilt here).
package twitter4j;

public class TwitterFactory {
    public Twitter getInstance() {
        return new Twitter();
    }
}
