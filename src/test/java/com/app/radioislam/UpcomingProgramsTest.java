/*
 * Checks that the upcoming-programs service fetches the schedule and that HomeActivity's upcoming
 * view shows each entry as "start time, space, show name", one per line. The first test starts the
 * service with a two-entry reply, then starts it again with an empty list after the activity is
 * destroyed, and expects the earlier text to stay. The second test checks that destroying a
 * service that was started twice frees AsyncTask's serial executor.
 */
package com.app.radioislam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.app.radioislam.activities.HomeActivity;
import com.app.radioislam.services.UpdateProgramNamesService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpcomingProgramsTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void cancelledWaitFetchesOnceAndHomeShowsPrograms() {
        Host.pages.put("/upcoming", ("[{\"startTime\":\"20:00\",\"showName\":\"Evening Lecture\"},"
                + "{\"startTime\":\"23:30\",\"showName\":\"Night Reflections\"}]").getBytes(StandardCharsets.UTF_8));
        UpdateProgramNamesService service = Host.services();
        service.onStartCommand(new Intent(), 0, 1);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView upcoming = home.get().findViewById(R.id.upcoming);
        service.cancelCallService();
        // The wait is cancelled only after the activity is set up, and the test then polls until
        // the fetched text reaches the view.
        Host.waitFor(() -> upcoming.getText().length() > 0);
        assertEquals("20:00 Evening Lecture\n23:30 Night Reflections", upcoming.getText().toString());

        Host.pages.put("/upcoming", "[]".getBytes(StandardCharsets.UTF_8));
        service.onStartCommand(new Intent(), 0, 2);
        home.destroy();
        // A second request to /upcoming proves the restarted service fetched again after the
        // activity was gone.
        Host.waitFor(() -> Collections.frequency(Host.requests, "/upcoming") == 2);
        // The extra idling gives any late result time to arrive, and the old two-line text must
        // still stand.
        for (int i = 0; i < 20; i++) {
            Host.idle();
        }
        assertEquals("20:00 Evening Lecture\n23:30 Night Reflections", upcoming.getText().toString());
    }

    @Test
    public void destroyEndsEveryStartedLoop() throws Exception {
        Robolectric.buildService(UpdateProgramNamesService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        CountDownLatch free = new CountDownLatch(1);
        // This task can run only if no loop started by the two start commands still holds the
        // serial executor, and the latch caps the wait at five seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(free::countDown);
        assertTrue(free.await(5, TimeUnit.SECONDS));
    }
}
