/*
 * Checks with Robolectric that ActivityFinishReporter calls its listener only after the watched
 * activity has first reached the top of the task and then left it. The task list is faked through
 * the shadow ActivityManager, and the top component of one RunningTaskInfo is swapped between
 * waits so that the reporter's sampling sees each change.
 */
package com.garvevo.mobilesdk.publisher.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityFinishReporterTest {

    @Test
    public void callsBackOnceTheWatchedActivityHasLeftTheTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, "fenrevex.de.rangliste.SearchScreen");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        // The latch lets the test thread block, with a timeout, until the listener counts it down.
        final CountDownLatch finished = new CountDownLatch(1);

        // The reporter samples the top activity every 500 ms.
        new ActivityFinishReporter(app).listenForFinish("com.partner.AdActivity",
                new ActivityFinishReporter.OnActivityFinishedListener() {
                    @Override
                    public void finished() {
                        finished.countDown();
                    }
                });
        // Not yet on top: nothing to report.
        assertFalse(finished.await(700, TimeUnit.MILLISECONDS));

        // The RunningTaskInfo given to setTasks is changed in place. The 1100 ms wait covers at
        // least two 500 ms samples with the watched activity on top and no callback.
        top.topActivity = new ComponentName(app, "com.partner.AdActivity");
        assertFalse(finished.await(1100, TimeUnit.MILLISECONDS));

        top.topActivity = new ComponentName(app, "fenrevex.de.rangliste.SearchScreen");
        // Once another activity replaces the watched one on top, the callback is expected within
        // the 3 s wait.
        assertTrue(finished.await(3, TimeUnit.SECONDS));
    }
}
