/*
 * Checks the splash screen's three start paths. Online, it fetches the feed from the stub server,
 * caches the items and titles, schedules a daily alarm and opens the home screen. Offline with a
 * cache, it shows a toast and opens home from the cached feed. Offline without one, it shows a
 * dialog whose button closes the screen. offline() is called before the splash is built, because
 * the check runs during setup.
 */
package is.gem.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import is.gem.wear.parser.RSSFeed;
import is.gem.wear.utils.ReadWriteFeeds;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private void offline() {
        // A null active network info is what the splash reads as no connectivity.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private ActivitySplash splash() {
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    @Test
    public void onlineStartFetchesCachesSchedulesAndOpensHome() throws Exception {
        ActivitySplash splash = splash();
        // A one-element array lets the lambda store the intent it finds while the variable stays
        // effectively final.
        Intent[] home = new Intent[1];
        // await polls up to 200 times with 50 ms sleeps, about 10 s, running the main looper
        // between checks while the fetch runs in the background.
        TestSupport.await(() -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);

        assertEquals(ActivityHome.class.getName(), home[0].getComponent().getClassName());
        RSSFeed feed = (RSSFeed) home[0].getSerializableExtra("feed");
        assertEquals("Harbour city opens new ferry line", feed.getItem(0).getTitle());
        assertEquals(TestSupport.SERVER + "feeds/world.xml", home[0].getStringExtra("feedlINK"));
        assertTrue(splash.isFinishing());
        assertEquals(5, ReadWriteFeeds.readFeed(context, "TDRSSFeed.td").getItemCount());
        // Both caches are written before home opens: five items and three feed titles.
        assertEquals(3, ReadWriteFeeds.readFeedTitles(context, "TDRSSFeed_Titles.td").size());
        assertEquals(AlarmManager.INTERVAL_DAY, TestSupport.alarm(context).getIntervalMs());
    }

    @Test
    public void offlineStartWithCacheOpensHomeFromIt() {
        // The cache is written with generated items so the offline path has a feed to read.
        ReadWriteFeeds.writeFeed(context, TestSupport.feed("Cached", 5));
        ReadWriteFeeds.writeFeedTitles(context, TestSupport.titles());
        offline();

        ActivitySplash splash = splash();

        assertEquals("No connectivity! Reading last update...", ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(splash).getNextStartedActivity();
        // The cached title keeps its bold tags, which shows home got the cached feed and not a
        // fresh fetch.
        assertEquals("<b>Cached</b> story 0", ((RSSFeed) home.getSerializableExtra("feed")).getItem(0).getTitle());
        assertEquals(TestSupport.SERVER + "feeds/world.xml", home.getStringExtra("feedlINK"));
    }

    @Test
    public void offlineStartWithoutCacheOffersOnlyExit() {
        // Deleting the cached feed file forces the no-cache branch; the titles file is left as it
        // is.
        new File(context.getFilesDir(), "TDRSSFeed.td").delete();
        offline();

        ActivitySplash splash = splash();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Unable to reach server, \nPlease check your connectivity.",
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The positive button is the exit; idle lets its handler run so the screen finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(splash.isFinishing());
    }
}
