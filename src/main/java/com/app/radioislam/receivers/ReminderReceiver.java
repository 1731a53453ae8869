/*
 * Posts a "Radio" notification when the broadcast arrives, telling the user that a named show is
 * starting; tapping it opens the splash screen in a fresh task. onReceive builds the message text
 * from the "showName" extra, then notifyUser builds the notification and hands it to the private
 * notify helper.
 */
package com.app.radioislam.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.app.radioislam.R;
import com.app.radioislam.activities.SplashScreenActivity;

public class ReminderReceiver extends BroadcastReceiver {
    /**
     * Stays empty when the intent has no showName extra, in which case the notification shows no
     * text.
     */
    private String showName = "";


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras().containsKey("showName")) {
            // For example, the extra "Morning Talk" gives "It's time to start Morning Talk.".
            showName = "It's time to start " + intent.getExtras().getString("showName", "") + ".";
        }
        notifyUser(context);
    }


    public void notifyUser(Context c) {

        Bitmap bm = BitmapFactory.decodeResource(c.getResources(), R.drawable.notification_banner_image);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            Intent notificationIntent = new Intent(c, SplashScreenActivity.class);
            // Together these flags clear any existing task of the app, so a tap always starts
            // again from the splash screen.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(c)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_notification)

                            .setContentTitle("Radio")
                            .setContentText(showName)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setLargeIcon(bm)
                            .setSound(alarmSound)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(showName))
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true);
            // Any exception thrown while building or posting the notification is only printed, and
            // no notification appears.
            notify(c, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void notify(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new reminder replace the previous one instead of stacking.
        notificationManager.notify(1, notification);
    }
}
