package is.gem.wear.interfaces;

import is.gem.wear.parser.RSSFeed;

/**
 * Receives a reloaded feed (XMLFeedAsyncTask with a non-zero id).
 */
public interface FeedsRefreshCallback {
    void onrefresh(RSSFeed feed);
}
