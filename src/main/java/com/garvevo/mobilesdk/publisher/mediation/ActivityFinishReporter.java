/*
 * Watches, on a background task, which activity is on top of the frontmost task and calls a
 * listener once a named activity has been on top and then been replaced. The context is held
 * weakly, and polling ends without notifying the listener once that context has been collected.
 * Each call to listenForFinish starts its own independent polling task.
 */
package com.garvevo.mobilesdk.publisher.mediation;

import android.app.ActivityManager;
import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeAsyncTask;

import java.lang.ref.WeakReference;

public class ActivityFinishReporter {
    
    public static interface OnActivityFinishedListener {
        public void finished();
    }
    
    private static final SDKLogger LOGGER = SDKLogger.getInstance(ActivityFinishReporter.class);
    /**
     * Weak, so that a long-running poll does not keep the context alive; a cleared reference is
     * what ends the loop early.
     */
    private WeakReference<Context> weakContext;
    
    public ActivityFinishReporter(Context context) {
        weakContext = new WeakReference<Context>(context);
    }
    
    public void listenForFinish(final String activityName, final OnActivityFinishedListener listener) {
        SafeAsyncTask<Void, Void> task = new SafeAsyncTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LOGGER.d("Starting monitoring the activity state.");
                String lastActivity = null;
                String currentActivity = null;
                // Poll until the watched activity was on top and something else has replaced it.
                do {
                    // The previous poll's top activity is kept so that the loop condition can see
                    // a change. For example, with activityName W and polls returning A, W, W, B,
                    // the loop exits after the fourth poll, with lastActivity W and
                    // currentActivity B.
                    lastActivity = currentActivity;
                    // An interrupted sleep is only logged, and polling carries on.
                    try { Thread.sleep(500); } catch (InterruptedException e) { LOGGER.e("Sleep interrupted.", e); }
                    Context context = weakContext.get();
                    if (context == null) {
                        return null;
                    }
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Asking for one task returns the most recent, frontmost task, whose top
                    // activity is compared.
                    ActivityManager.RunningTaskInfo taskInfo = activityManager.getRunningTasks(1).get(0);
                    currentActivity = taskInfo.topActivity.getClassName();
                } while (!activityName.equals(lastActivity) || lastActivity.equals(currentActivity));
                LOGGER.d("Notifying activity dismiss.");
                // Called from inside doInBackground, after the watched activity has left the top.
                listener.finished();
                return null;
            }
        };
        task.execute();
    }
}
