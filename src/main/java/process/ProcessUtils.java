/*
 * Finds this process's name by matching its pid among the running app processes. It returns null
 * when that list is null or holds no match.
 */
package process;

import android.app.ActivityManager;
import android.os.Process;

/**
 * Name of the process this code runs in.
 */
public class ProcessUtils {
    public static String getProcessName(ActivityManager manager) {
        int pid = Process.myPid();
        if (manager.getRunningAppProcesses() == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
