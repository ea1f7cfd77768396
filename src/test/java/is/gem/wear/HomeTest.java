/*
 * Robolectric tests of the home screen against the test server, each built through
 * TestSupport.home or from an explicit intent. They drive the category strip, the news list,
 * pull-to-refresh, the menu's refresh, speech and about entries, the share dialog, a start from
 * the watch through the splash screen, and sendNotification. They check what is shown and which
 * activity is started with which extras. Helpers read card titles through the list's adapter and
 * follow a tapped card into its details intent.
 */
package is.gem.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import is.gem.wear.adapter.NewsListAdapter;
import is.gem.wear.customviews.CenterLockHorizontalScrollview;
import is.gem.wear.parser.RSSFeed;
import is.gem.wear.parser.RSSItem;
import is.gem.wear.utils.ReadWriteFeeds;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static ListView list(ActivityHome home) {
        return (ListView) home.findViewById(R.id.activity_home_lv_news_list);
    }

    /**
     * Builds a fresh view from the adapter rather than reading a visible child, so positions off
     * screen can be checked too.
     */
    private static String cardTitle(ActivityHome home, int position) {
        ListView list = list(home);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    /** Taps the card at the position and returns the item that the details screen opens on. */
    private static RSSItem openedItem(ActivityHome home, int position) {
        // Robolectric records started activities instead of launching them. The intent is read
        // back, and its serialized feed is indexed by pos just as ActivityDetails does.
        list(home).performItemClick(null, position, position);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityDetails.class.getName(), details.getComponent().getClassName());
        return ((RSSFeed) details.getSerializableExtra("feed")).getItem(details.getIntExtra("pos", -1));
    }

    @Test
    public void showsCategoriesAndCardsWithTheirImages() throws Exception {
        ActivityHome home = TestSupport.home(TestSupport.feed("Home", 5));

        assertEquals("Gems", home.getSupportActionBar().getTitle());
        // The strip's only child is the LinearLayout that setAdapter fills, one view per category.
        ViewGroup strip = (ViewGroup) ((CenterLockHorizontalScrollview) home.findViewById(R.id.activity_home_category_list)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("technology", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals(5, list(home).getAdapter().getCount());
        assertEquals("<b>Home</b> story 2", cardTitle(home, 2));
        ImageView thumb = (ImageView) list(home).getChildAt(0).findViewById(R.id.thumb);
        // Thumbnails load in the background through ImageLoader, so the test waits until the image
        // view holds a bitmap 160 pixels wide.
        TestSupport.await(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 160);
        // Key points are HTML, so the view shows them without tags. trim removes what the trailing
        // <br> leaves.
        assertEquals("Key point 0", ((TextView) list(home).getChildAt(0).findViewById(R.id.keypoints)).getText().toString().trim());
    }

    @Test
    public void choosingACategoryCentresItLoadsItsFeedAndItsCardsOpenItsItems() throws Exception {
        ActivityHome home = TestSupport.home(TestSupport.feed("Home", 5));
        CenterLockHorizontalScrollview strip = (CenterLockHorizontalScrollview) home.findViewById(R.id.activity_home_category_list);

        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();

        // setCenter stores the tapped position in prevIndex before it scrolls.
        assertEquals(1, strip.prevIndex);
        // The technology feed loads in the background; its first card title shows the list was
        // swapped.
        TestSupport.await(() -> cardTitle(home, 0).equals("Solar roof tiles reach the shops"));
        // The opened item must come from the new feed, not the one the screen started with.
        assertEquals("A phone that lasts a week on one charge", openedItem(home, 1).getTitle());
    }

    @Test
    public void aCardTapShowsThatItemsDetails() {
        ActivityHome home = TestSupport.home(TestSupport.feed("Home", 5));

        list(home).performItemClick(null, 3, 3);

        // Feeding the recorded intent to a real ActivityDetails checks the feed and pos extras
        // that it reads.
        ActivityDetails details = Robolectric.buildActivity(ActivityDetails.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("<b>Home</b> story 3", ((TextView) details.findViewById(R.id.title)).getText().toString());
        // The expected values follow TestSupport.feed's pattern: item 3 has Day 3, Key point 3 and
        // Text 3.
        assertEquals("Day 3", ((TextView) details.findViewById(R.id.date)).getText().toString());
        assertEquals("Key point 3", ((TextView) details.findViewById(R.id.keypoints)).getText().toString().trim());
        assertEquals("Text 3", ((TextView) details.findViewById(R.id.descriptiontxt)).getText().toString());
    }

    /** Pulls the list down and waits until the refresh is over. */
    private static void pullToRefresh(ActivityHome home) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Set first so the wait on isRefreshing has something to end. The listener is taken from
        // SwipeRefreshLayout's private field by reflection and called directly, as a real pull
        // would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestSupport.await(() -> !swipe.isRefreshing());
    }

    @Test
    public void pullToRefreshReloadsTheChosenCategory() throws Exception {
        ActivityHome home = TestSupport.home(TestSupport.feed("Home", 5));
        // The first refresh replaces the starting feed with the world feed's items.
        pullToRefresh(home);
        assertEquals("Harbour city opens new ferry line", cardTitle(home, 0));
        CenterLockHorizontalScrollview strip = (CenterLockHorizontalScrollview) home.findViewById(R.id.activity_home_category_list);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        TestSupport.await(() -> cardTitle(home, 0).equals("Solar roof tiles reach the shops"));

        // After technology is chosen, a refresh must reload that category, not the world feed.
        pullToRefresh(home);

        assertEquals("Solar roof tiles reach the shops", cardTitle(home, 0));
    }

    @Test
    public void refreshesOfAFeedThatCannotBeReadKeepTheItemsShown() throws Exception {
        // The feedlINK extra points at a feed that can't be read, so both refresh paths get a null
        // feed.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, TestSupport.homeIntent(TestSupport.feed("Home", 5), false, "")
                .putExtra("feedlINK", TestSupport.SERVER + "feeds/missing.xml")).setup().get();
        RoboMenuItem refresh = new RoboMenuItem(R.id.refresh_option);

        home.onOptionsItemSelected(refresh);
        // The spinning action view is cleared when the refresh ends, which marks the end of the
        // load.
        TestSupport.await(() -> refresh.getActionView() == null);
        pullToRefresh(home);

        // The failed loads must leave both the shown list and the feed used by card taps as they
        // were.
        assertEquals("<b>Home</b> story 2", cardTitle(home, 2));
        assertEquals("<b>Home</b> story 2", openedItem(home, 2).getTitle());
    }

    @Test
    public void aReusedCardShowsNoDescriptionFromItsLastItem() {
        ActivityHome home = TestSupport.home(TestSupport.feed("Home", 5));
        RSSFeed feed = TestSupport.feed("Home", 1);
        // A null description here must not let the reused view keep the first item's text.
        feed.addItem(new RSSItem("No text", null, "Day", TestSupport.SERVER + "images/item2.png", "", ""));
        NewsListAdapter adapter = new NewsListAdapter(home, feed);

        // Passing the view built for position 0 as convertView makes the adapter reuse it for
        // position 1.
        View card = adapter.getView(1, adapter.getView(0, null, list(home)), list(home));

        assertEquals("", ((TextView) card.findViewById(R.id.descriptiontxt)).getText().toString());
    }

    @Test
    public void menuRefreshSpinsAndReloadsTheFeedLinkOrSaysItIsOffline() throws Exception {
        ActivityHome home = TestSupport.home(TestSupport.feed("Home", 5));
        RoboMenuItem refresh = new RoboMenuItem(R.id.refresh_option);

        home.onOptionsItemSelected(refresh);

        // While the load runs, the refresh item shows an animated action view.
        assertNotNull(refresh.getActionView().getAnimation());
        TestSupport.await(() -> refresh.getActionView() == null);
        assertEquals("Harbour city opens new ferry line", cardTitle(home, 0));
        assertEquals("Harbour city opens new ferry line", openedItem(home, 0).getTitle());

        // With no active network, the refresh only shows a toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_option));
        assertEquals("No network available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speakReadsEveryTitleWithKeyPointsWithoutTagsAndAboutSaysWhatGemsIs() {
        ActivityHome home = TestSupport.home(TestSupport.feed("Home", 2));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.speech_option));

        // Each item is spoken as its title followed directly by its key points, with the tags and
        // the trailing line break removed.
        assertEquals(Arrays.asList("Home story 0Key point 0", "Home story 1Key point 1"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.about_option));
        assertEquals("Simplified News and Info for the Smart Watch", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareIconOpensTheShareDialogThatCloseCloses() {
        ActivityHome home = TestSupport.home(TestSupport.feed("Home", 5));

        list(home).getChildAt(0).findViewById(R.id.mShareContentimg).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.mTwittershare));
        dialog.findViewById(R.id.canceldialogbtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startedFromTheWatchOpensTheItemWithThatTitle() {
        // Offline, the splash screen works from the saved feed and category files, so both are
        // written and the network is removed first.
        ReadWriteFeeds.writeFeed(context, TestSupport.feed("Watch", 5));
        ReadWriteFeeds.writeFeedTitles(context, TestSupport.titles());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The watch sends the title with different case and tags; the home screen must still match
        // it to item 3.
        Intent fromWatch = new Intent(context, ActivitySplash.class).putExtra("mFromWear", true)
                .putExtra("event.getPath()", "<b>watch</b> STORY 3");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, fromWatch).setup().get();

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("pos", -1));
        // The details intent carries the mark that it came from the watch.
        assertTrue(details.getBooleanExtra("mFromwear", false));
        // A home intent flagged from the watch with "refreshnews" must open no details screen.
        ActivityHome refreshed = Robolectric.buildActivity(ActivityHome.class,
                TestSupport.homeIntent(TestSupport.feed("Watch", 5), true, "refreshnews")).setup().get();
        assertNull(shadowOf(refreshed).getNextStartedActivity());
    }

    @Test
    public void sendNotificationPostsItemOnesDateWithItemFoursTitle() {
        ActivityHome home = TestSupport.home(TestSupport.feed("Home", 5));

        home.sendNotification();

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // sendNotification takes its title from item 1's date and its text from item 4's title.
        assertEquals("Day 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("<b>Home</b> story 4", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
