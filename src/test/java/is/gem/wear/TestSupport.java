package is.gem.wear;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import is.gem.wear.parser.RSSFeed;
import is.gem.wear.parser.RSSItem;
import is.gem.wear.parser.TitleFeedModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.Launcher;
import stubs.StubServer;

/** Shared set-up of the tests: the stub server, feeds, the home screen and waiting for tasks. */
class TestSupport {
    static final String SERVER = "http://rss.newsfeed.example/";

    static void startServer() throws Exception {
        StubServer.start();
        Launcher.sign(RuntimeEnvironment.getApplication());
    }

    /** Items whose titles and key points hold <b> tags, as the feeds' may. */
    static RSSFeed feed(String name, int count) {
        RSSFeed feed = new RSSFeed();
        for (int i = 0; i < count; i++) {
            feed.addItem(new RSSItem("<b>" + name + "</b> story " + i, "Text " + i, "Day " + i,
                    SERVER + "images/item" + (i + 1) + ".png", "<b>Key</b> point " + i + "<br>",
                    SERVER + "images/watch" + (i + 1) + ".png"));
        }
        return feed;
    }

    static ArrayList<TitleFeedModel> titles() {
        ArrayList<TitleFeedModel> titles = new ArrayList<TitleFeedModel>();
        for (String name : new String[] {"world", "technology", "sports"}) {
            TitleFeedModel title = new TitleFeedModel();
            title.setTitle(name);
            title.setLink(SERVER + "feeds/" + name + ".xml");
            titles.add(title);
        }
        return titles;
    }

    /** The intent that ActivitySplash opens the home screen with. */
    static Intent homeIntent(RSSFeed feed, boolean fromWear, String message) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityHome.class)
                .putExtra("feed", feed).putExtra("feedlINK", titles().get(0).getLink())
                .putExtra("mTitleList", titles()).putExtra("mFromWear", fromWear).putExtra("mMessage", message);
    }

    static ActivityHome home(RSSFeed feed) {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, homeIntent(feed, false, "")).setup().get();
        idle();
        return home;
    }

    /** The first alarm due. */
    static ShadowAlarmManager.ScheduledAlarm alarm(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The local hour of the day that the first alarm is due at. */
    static int alarmHour(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm(context).getTriggerAtMs());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i == 200) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(50);
            idle();
        }
    }
}
