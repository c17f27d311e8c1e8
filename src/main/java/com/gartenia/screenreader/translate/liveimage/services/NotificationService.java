/*
 * Handles each incoming intent on the service's worker thread by building one high-priority
 * notification that opens the Splash activity when tapped, adding lights, sound and vibration, and
 * posting it. The last built notification is kept in a field that each call overwrites.
 */
package com.gartenia.screenreader.translate.liveimage.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.gartenia.screenreader.translate.liveimage.R;
import com.gartenia.screenreader.translate.liveimage.activities.Splash;

public class NotificationService extends IntentService {
    Notification notification;

    public NotificationService(String name) {
        super(name);
    }

    /**
     * The system creates services through a no-argument constructor; the name passed up labels the
     * worker thread.
     */
    public NotificationService() {
        super("GarteNia");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        Intent splashIntent = new Intent(this, Splash.class);
        final Bundle extras = new Bundle();
        extras.putString("test", "test");
        splashIntent.putExtras(extras);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent already held by
        // the system is reused and its extras are replaced by these.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources resources = getResources();
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        notification = new NotificationCompat.Builder(this, "passportSize")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.notification_icon))
                .setTicker("ticker value")
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(notificationSound)
                .setContentTitle("Photo Translator")
                .setContentText(getString(R.string.notification_body))
                .build();
        // Bitwise OR keeps the flags and defaults the builder already set, such as auto-cancel,
        // and adds lights, sound and vibration on top.
        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.ledARGB  = 0xffffa500;
        // The light is on for 800 ms and off for 1000 ms, so one blink cycle lasts 1.8 seconds.
        notification.ledOnMS   = 800;
        notification.ledOffMS  = 1000;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means a later notification replaces the one still shown instead of adding
        // a second.
        notificationManager.notify(1, notification);
        Log.i("notification", "Notifications sent.");
    }
}
