/*
 * Runs the app under Robolectric and follows one launch from start to finish. The splash screen
 * opens the main screen and finishes, and a daily repeating alarm is left scheduled. Firing that
 * alarm reaches NotificationService, which posts notification 1 on the "passportSize" channel, and
 * tapping it reopens the splash screen.
 */
package com.gartenia.screenreader.translate.liveimage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.gartenia.screenreader.translate.liveimage.activities.MainScreen;
import com.gartenia.screenreader.translate.liveimage.activities.Splash;
import com.gartenia.screenreader.translate.liveimage.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainScreenAndTheDailyReminderPostsItsNotification() throws Exception {
        // The app's own Application starts the ads SDK; every screen runs with it.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // setup() takes the activity through create, start, resume and visible, so the launch work
        // checked below has already run.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals(MainScreen.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // INTERVAL_DAY is 86,400,000 ms, so only an alarm that repeats once a day passes; a
        // one-shot alarm would not match.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // The alarm fires: its PendingIntent starts NotificationService.
        alarm.operation.send();
        // Robolectric only records the started service here and does not run it, so the test
        // builds and drives NotificationService itself from that recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().get();
        // Calling onHandleIntent directly runs the service's work on the test thread, so its
        // notification can be checked straight after.
        service.onHandleIntent(started);

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals("passportSize", notification.getChannelId());
        assertTrue(notificationManager.getNotificationChannel("passportSize") != null);
        assertEquals(Splash.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
