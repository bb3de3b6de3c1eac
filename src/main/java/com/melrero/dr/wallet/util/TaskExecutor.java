/*
 * Starts AsyncTasks on the shared thread pool and absorbs the two exceptions executeOnExecutor can
 * throw.
 */
package com.melrero.dr.wallet.util;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.concurrent.RejectedExecutionException;

public class TaskExecutor {
    // Retries after a short delay when the executor rejects the task
    public static <T> void executeSafely(final AsyncTask<T, ?, ?> task, final T... params) {
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            // new Handler() binds to the calling thread's Looper, so the retry runs on that thread
            // 100 ms later and repeats without limit while rejections continue.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            executeSafely(task, params);
                        }
                    }, 100L);
        } catch (IllegalStateException e) {
            // Thrown when the task was already executed; it is logged and the task is not run
            // again.
            e.printStackTrace();
        }
    }
}
