/*
 * Tests notifications end to end. Requests and push ids that arrive before the page confirms its
 * start must wait for game-on-load-complete. Local notifications become AlarmManager alarms, and
 * handing an alarm's intent to remBroadcastReceiver posts a notification. GCM pushes pass through
 * gcmIntentService to a notification unless the app is in the foreground and the push is not
 * important. Each tapped notification's content intent must open AppActivity and deliver its id to
 * Game.processPushWithId after Game.init().
 */
package core.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.technobears.oilrush.AppActivity;
import com.technobears.oilrush.AppTest;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Alarms come from the Robolectric shadow of the alarm service, where nothing fires by itself;
     * the tests pass the saved intents on by hand.
     */
    private List<ScheduledAlarm> Alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The scheduled alarms by the notify.id of their broadcast. */
    private Map<String, ScheduledAlarm> AlarmsById() {
        Map<String, ScheduledAlarm> byId = new HashMap<String, ScheduledAlarm>();
        for (ScheduledAlarm a : Alarms())
            byId.put(Saved(a.operation).getStringExtra("notify.id"), a);
        return byId;
    }

    /**
     * Returns the intent the PendingIntent was created with, so its extras can be read.
     */
    private static Intent Saved(PendingIntent p) {
        return shadowOf(p).getSavedIntent();
    }

    /** Launches with a tapped notification's intent and checks that its id reaches the page after the start. */
    private void AssertPushAfterStart(Intent tap, String id) {
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        StartGame(tap);
        int push = LastIndex("Game.processPushWithId('" + id + "');");
        // The push line must come after the last Game.init(); the whole loaded list is the failure
        // message.
        assertTrue(loaded.toString(), push > LastIndex("Game.init();"));
    }

    // requests before the page's start are queued, then sent normal queue first, then delayed
    @Test
    public void QueuedRequestsWaitForPageStart() {
        // The launch intent carries notify.id q1, the push that has to wait.
        LaunchToGamePage(new Intent().putExtra("notify.id", "q1"));
        SendNative("{\"command\":\"get-value\",\"key\":\"qk\"}");
        // Page finish alone must send Game.init() but neither the queued get-value answer nor the
        // push.
        PageFinished(LastLoaded("file:///"));
        assertTrue(LastIndex("Game.init();") >= 0);
        assertEquals(-1, LastIndex("get_value_qk"));
        assertEquals(-1, LastIndex("processPushWithId"));
        // After the confirmation the queued answer must be sent ahead of the push call.
        SendNative("{\"command\":\"game-on-load-complete\"}");
        int value = LastIndex("get_value_qk");
        assertTrue(value >= 0);
        assertTrue(value < LastIndex(Js("Game.processPushWithId('q1');")));
    }

    // queued local notifications are scheduled on pause and cancelled on resume, important ones at once
    @Test
    public void LocalNotificationsScheduleFireAndTap() {
        // The singleton's queue list is emptied so that queued notifications left by other tests
        // aren't scheduled on pause.
        LocalNotificationMng.GetInstance()._listQueues.clear();
        controller = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        SendNative("{\"command\":\"schedule-local-notification\",\"id\":\"71\",\"title\":\"T\",\"text\":\"a\",\"time\":\"600\"}");
        // Two requests share id 71; only the later text, b, is expected to stay queued.
        SendNative("{\"command\":\"schedule-local-notification\",\"id\":\"71\",\"title\":\"T\",\"text\":\"b\",\"time\":\"600\"}");
        // at is in seconds, one hour ahead; the alarm must trigger at at*1000 milliseconds.
        long at = System.currentTimeMillis() / 1000 + 3600;
        SendNative("{\"command\":\"schedule-local-notification\",\"id\":\"5\",\"title\":\"I\",\"text\":\"c\",\"time\":\"" + at + "\",\"important\":true}");
        // Only the important notification is scheduled at once, while 71 waits in the queue.
        assertEquals(Collections.singleton("5"), AlarmsById().keySet());
        assertEquals(at * 1000, AlarmsById().get("5").triggerAtTime);
        controller.pause();
        assertEquals(2, Alarms().size());
        ScheduledAlarm queued = AlarmsById().get("71");
        assertEquals("b", Saved(queued.operation).getStringExtra("notify.text"));
        // A time of 600 counts as seconds from now, so the trigger is 600000 ms after the current
        // time, with 60000 ms of tolerance.
        assertEquals(System.currentTimeMillis() + 600000, queued.triggerAtTime, 60000);
        controller.resume();
        Idle(1000); // the resume's splash hide, before the next launch
        // After resume only the important alarm remains.
        assertEquals(Collections.singleton("5"), AlarmsById().keySet());

        // The single alarm left is id 5; its intent goes straight to the receiver, which must post
        // notification 0 with the given title and text.
        new remBroadcastReceiver().onReceive(app, Saved(Alarms().get(0).operation));
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("I", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("c", n.extras.getString(Notification.EXTRA_TEXT));
        AssertPushAfterStart(Saved(n.contentIntent), "5");
    }

    // a push is shown unless the app is in the foreground and it is not important; its tap reaches the page
    @Test
    public void PushShownInBackgroundOrImportantAndTapReachesPage() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo fg = new ActivityManager.RunningAppProcessInfo();
        fg.processName = app.getPackageName();
        fg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // One process named after the package, with foreground importance, makes the app appear to
        // be in the foreground.
        shadowOf(am).setProcesses(Collections.singletonList(fg));
        Push("m1", "false");
        // In the foreground, a push that is not important posts nothing under id 1.
        assertNull(shadowOf(nm).getNotification(1));
        Push("m2", "true");
        assertEquals("m2", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT));

        // With the ":other" suffix the process name no longer matches the package, so the push
        // counts as background and is shown even with important null.
        fg.processName += ":other";
        Push("m3", null);
        assertEquals("m3", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        fg.processName = app.getPackageName();
        // With the same name but background importance the push is shown, and its tap carries the
        // data field as fromPushData.
        fg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        Push("m4", null);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("PT", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("m4", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("d-m4", Saved(n.contentIntent).getStringExtra("fromPushData"));
        AssertPushAfterStart(Saved(n.contentIntent), "d-m4");
    }

    /**
     * Sends a GCM receive broadcast limited to the app's package and checks that it starts
     * gcmIntentService. Robolectric only records started services, so the service's onHandleIntent
     * is run here directly on the test thread.
     */
    private void Push(String msg, String important) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", msg)
                .putExtra("title", "PT").putExtra("data", "d-" + msg).putExtra("important", important);
        app.sendOrderedBroadcast(gcm.setPackage(app.getPackageName()), null);
        Idle(10);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(gcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(gcmIntentService.class, started).create().get().onHandleIntent(started);
    }
}
