/*
 * Checks a task's life cycle under Robolectric. One anonymous subclass records three things in
 * order: the progress value it publishes, whether the result arrived on the main looper, and the
 * result itself. The test starts the task, confirms that a second start throws, then pumps the
 * main looper until the task reports FINISHED.
 */
package com.valbelix.lib.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /** Guards the task life cycle: progress and result on the main looper, and a single run only. */
    @Test
    public void runsOnceAndDeliversOnMainLooper() throws Exception {
        final List<Object> seen = new ArrayList<Object>();
        BackgroundTask task = new BackgroundTask() {
            @Override
            protected Object doInBackground(Object... params) {
                publishProgress(50);
                return "done " + params[0];
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                seen.add(values[0]);
            }

            @Override
            protected void onPostExecute(Object result) {
                seen.add(Looper.myLooper() == Looper.getMainLooper());
                seen.add(result);
            }
        };
        task.execute("x");
        try {
            // A second execute on the same instance must throw IllegalStateException, so reaching
            // fail() means the task ran twice.
            task.execute("x");
            fail();
        } catch (IllegalStateException expected) {
        }
        // Progress and result are posted to the main looper, which Robolectric runs only when
        // idled. The loop idles it again and again for up to ten seconds, and without that the
        // list would stay empty.
        long end = System.currentTimeMillis() + 10000;
        while (task.getStatus() != BackgroundTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly three entries are expected, in order: the progress 50, true for delivery on the
        // main looper, then "done x" built from the first execute argument.
        assertEquals(3, seen.size());
        assertEquals(50, seen.get(0));
        assertTrue((Boolean) seen.get(1));
        assertEquals("done x", seen.get(2));
    }
}
