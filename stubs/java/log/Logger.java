// Stands in for Firebase In-App Messaging's display Logging (logdPair): debug log lines of a label and values.
package log;

import android.util.Log;

import java.util.Arrays;

public final class Logger {
    public static void d(String label, Object... values) {
        Log.d("FIAM.Display", label + ": " + Arrays.toString(values));
    }
}
