/*
 * An eager singleton. logException writes the exception and its stack trace at error level, tagged
 * with the last user id set, which is null before setUserId is called.
 */
package report;

import android.util.Log;

/**
 * Crash reporting: Crashlytics is not served here, so the user id is kept and each exception is
 * written to the log with it.
 */
public class Logger {
    private static final Logger instance = new Logger();
    private String userId;

    public static Logger getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void logException(Throwable e) {
        Log.e("Logger", "user " + userId, e);
    }
}
