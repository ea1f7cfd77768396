/*
 * Robolectric tests of the data layer against the test server. They cover DOMParser reading a feed
 * and giving null on failure, ReadWriteFeeds round-tripping the feed and category files, and
 * FetchTitlesAsync turning the category list into titles with links and saving it. TitleSink
 * receives the titles in place of an activity.
 */
package is.gem.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;

import is.gem.wear.asynctasks.FetchTitlesAsync;
import is.gem.wear.interfaces.OnTitleFetch;
import is.gem.wear.parser.DOMParser;
import is.gem.wear.parser.RSSFeed;
import is.gem.wear.parser.TitleFeedModel;
import is.gem.wear.utils.ReadWriteFeeds;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void parsesEveryValueOfEachItemInOrder() {
        RSSFeed feed = new DOMParser().parseXml(TestSupport.SERVER + "feeds/world.xml");

        assertEquals(5, feed.getItemCount());
        assertEquals("Harbour city opens new ferry line", feed.getItem(0).getTitle());
        // getTitle and get_title read one field, so either spelling may be checked.
        assertEquals("Rainfall breaks a forty year record", feed.getItem(1).get_title());
        assertEquals("Fri, 18 Dec 2026 09:00:00 GMT", feed.getItem(0).getDate());
        assertEquals(TestSupport.SERVER + "images/item5.png", feed.getItem(4).getImage());
        assertEquals(TestSupport.SERVER + "images/watch5.png", feed.getItem(4).get_watch_image());
        assertEquals("<b>Key point:</b> harbour city opens new ferry line<br>Second point",
                feed.getItem(0).get_keyPoints());
        assertEquals("<b>Harbour city opens new ferry line.</b> The full story in a few lines, with the "
                + "details that matter.<br>More to follow.", feed.getItem(0).get_description());
    }

    @Test
    public void aFeedThatCantBeReadGivesNull() {
        // A feed that can't be fetched and an image that can't be parsed as XML both reach
        // DOMParser's catch and give null.
        assertNull(new DOMParser().parseXml(TestSupport.SERVER + "feeds/missing.xml"));
        assertNull(new DOMParser().parseXml(TestSupport.SERVER + "images/item1.png"));
    }

    @Test
    public void writtenFeedAndTitlesReadBackEqual() {
        ReadWriteFeeds.writeFeed(context, TestSupport.feed("Cached", 3));
        ReadWriteFeeds.writeFeedTitles(context, TestSupport.titles());

        // The names must match the fixed ones the writers use; any other name, such as missing.td,
        // gives null.
        RSSFeed feed = ReadWriteFeeds.readFeed(context, "TDRSSFeed.td");
        assertEquals(3, feed.getItemCount());
        assertEquals("<b>Cached</b> story 2", feed.getItem(2).getTitle());
        assertEquals("<b>Key</b> point 1<br>", feed.getItem(1).get_keyPoints());
        ArrayList<TitleFeedModel> titles = ReadWriteFeeds.readFeedTitles(context, "TDRSSFeed_Titles.td");
        assertEquals("sports", titles.get(2).getTitle());
        assertEquals(TestSupport.SERVER + "feeds/sports.xml", titles.get(2).getLink());
        assertNull(ReadWriteFeeds.readFeed(context, "missing.td"));
    }

    @Test
    public void categoryListBecomesTitlesWithHttpLinks() throws Exception {
        // Cleared first so a list left by an earlier run can't satisfy the wait. The task runs off
        // the main thread, so the test polls until onComplete sets the field.
        TitleSink.last = null;
        new FetchTitlesAsync(new TitleSink(context)).execute();
        TestSupport.await(() -> TitleSink.last != null);

        assertEquals(3, TitleSink.last.size());
        assertEquals("World", TitleSink.last.get(0).getTitle());
        assertEquals(TestSupport.SERVER + "feeds/world.xml", TitleSink.last.get(0).getLink());
        assertEquals(TestSupport.SERVER + "feeds/sports.xml", TitleSink.last.get(2).getLink());
        // FetchTitlesAsync must also have written the list to the titles file, which is read back
        // here.
        assertEquals("Technology", ReadWriteFeeds.readFeedTitles(context, "TDRSSFeed_Titles.td").get(1).getTitle());
    }

    /**
     * Wraps the application context and keeps the list it is given in a static field that the test
     * polls.
     */
    static class TitleSink extends ContextWrapper implements OnTitleFetch {
        static ArrayList<TitleFeedModel> last;

        TitleSink(Context base) {
            super(base);
        }

        @Override
        public void onComplete(ArrayList<TitleFeedModel> titles) {
            last = titles;
        }
    }
}
