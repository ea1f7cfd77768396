/*
 * Robolectric tests for the alarm path. The tests send broadcasts by hand, to OnAlarmReceive, to
 * TestSendNotificationAlram and as boot-completed. They then check the saved preferences,
 * scheduled alarms, posted notifications and the data items recorded by Wearable.DataApi. Each
 * test starts the test server first, and tearDown restores the default time zone captured at
 * construction.
 */
package is.gem.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import is.gem.wear.utils.CommonFunctions;
import is.gem.wear.utils.ReadWriteFeeds;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TimeZone timeZone = TimeZone.getDefault();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * Mimics the alarm's PendingIntent with the same receiver and mFromActivityHome extra: "no"
     * for a scheduled alarm, "yes" for the home screen's two-second one. idle lets queued work
     * finish before the checks.
     */
    private void alarmBroadcast(String fromActivityHome) {
        context.sendBroadcast(new Intent(context, OnAlarmReceive.class).putExtra("mFromActivityHome", fromActivityHome));
        TestSupport.idle();
    }

    /**
     * Tests compare against a count taken beforehand, so only items the test adds are looked at.
     */
    private int dataItems() {
        return Wearable.DataApi.items.size();
    }

    /**
     * A scheduled alarm must toggle TwiceADay and set the daily alarm at the other slot: 1 becomes
     * 0 with an 8:00 alarm, then 0 becomes 1 with a 17:00 alarm. A home-screen alarm leaves the
     * slot as it is.
     */
    @Test
    public void scheduledAlarmFlipsTheTwiceADaySlotAndTheHomeScreensDoesNot() {
        ActivityHome.mFeedNews = null;
        CommonFunctions.saveIntSharePrefs(context, 1, "TwiceADay");

        alarmBroadcast("no");
        assertEquals(0, CommonFunctions.getSaveIntSharePrefs(context, "TwiceADay"));
        assertEquals(8, TestSupport.alarmHour(context));
        alarmBroadcast("no");
        assertEquals(1, CommonFunctions.getSaveIntSharePrefs(context, "TwiceADay"));
        assertEquals(17, TestSupport.alarmHour(context));
        alarmBroadcast("yes");
        assertEquals(1, CommonFunctions.getSaveIntSharePrefs(context, "TwiceADay"));
    }

    @Test
    public void bootSchedulesTheSavedInterval() {
        // 30 is the half-hour choice in CommonFunctions.setAlarmTime, so the boot alarm must
        // repeat every 30 × 60 × 1000 = 1,800,000 ms.
        CommonFunctions.saveIntSharePrefs(context, 30, "Alarm Interval");

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.idle();

        assertEquals(1800000, TestSupport.alarm(context).getIntervalMs());
    }

    @Test
    public void homeScreensAlarmPostsTheMultiPageNotificationAndTheWatchDataItem() throws Exception {
        ReadWriteFeeds.writeFeed(context, TestSupport.feed("Alarm", 6));
        TestSupport.home(TestSupport.feed("Alarm", 6));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm twoSeconds = alarms.peekNextScheduledAlarm();
        // Starting the home screen queued its one-shot alarm about two seconds ahead, so that
        // alarm is the next one scheduled.
        assertTrue(twoSeconds.getTriggerAtMs() - System.currentTimeMillis() <= 2000);
        int items = dataItems();

        alarms.fireAlarm(twoSeconds);
        TestSupport.idle();
        // The data item arrives asynchronously, so the test waits on the count instead of checking
        // straight after idle.
        TestSupport.await(() -> dataItems() > items);

        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("<b>Alarm</b> story 0", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The feed has six items, yet the notification has four pages, and the titles cover
        // stories 0 to 3 only.
        assertEquals(4, new NotificationCompat.WearableExtender(notification).getPages().size());
        PutDataRequest request = Wearable.DataApi.items.get(items);
        assertEquals("/ongoingnotification", request.path);
        String titles = (String) request.dataMap.get("title");
        // Each item contributes title<br>key points, and items are separated by !~!.
        assertTrue(titles, titles.startsWith("<b>Alarm</b> story 0<br><b>Key</b> point 0<br>!~!<b>Alarm</b> story 1<br>"));
        assertTrue(titles, titles.contains("story 3") && !titles.contains("story 4"));
        for (int i = 1; i <= 4; i++) {
            assertTrue(((Asset) request.dataMap.get("Image" + i)).data.length > 0);
        }

        // With no active network and notifications cleared, a home-screen alarm must still post
        // notification 1 and add exactly one data item.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        notifications.cancelAll();
        alarmBroadcast("yes");
        TestSupport.await(() -> shadowOf(notifications).getNotification(1) != null);
        assertEquals(items + 1, dataItems());
    }

    @Test
    public void testAlarmReceiverPostsFourPagesAndSendsTheTitles() {
        ActivityHome.mFeedNews = TestSupport.feed("Test", 5);
        int items = dataItems();

        context.sendBroadcast(new Intent(context, TestSendNotificationAlram.class));
        TestSupport.idle();

        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(4, new NotificationCompat.WearableExtender(notification).getPages().size());
        assertNotNull(notification);
        String titles = (String) Wearable.DataApi.items.get(items).dataMap.get("title");
        assertTrue(titles, titles.startsWith("<b>Test</b> story 0<br><b>Key</b> point 0<br>!~!"));
    }
}
