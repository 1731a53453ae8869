/*
 * Tests ReminderReceiver by sending an explicit broadcast with one string extra and reading the
 * notification posted under id 1. broadcast checks what both cases share: the title Radio and a
 * content intent that opens SplashScreenActivity. The two tests then check the text, with the
 * extra under showName and under another key.
 */
package com.app.radioislam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.app.radioislam.activities.SplashScreenActivity;
import com.app.radioislam.receivers.ReminderReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {
    Notification broadcast(String key) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, ReminderReceiver.class).putExtra(key, "News"));
        // The broadcast is delivered on the main looper, so the looper is idled before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Id 1 is the id the receiver must post under; with none posted this is null and the next
        // line throws.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Radio", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        return notification;
    }

    @Test
    public void postsReminderForShow() {
        assertEquals("It's time to start News.", broadcast("showName").extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void withoutShowNamePostsEmptyText() {
        assertEquals("", broadcast("other").extras.getString(Notification.EXTRA_TEXT));
    }
}
