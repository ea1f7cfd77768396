package is.gem.wear.interfaces;

import is.gem.wear.parser.RSSFeed;

/**
 * Receives a parsed feed with the id it was requested under; the feed may be null.
 */
public interface OnFeedFetched {
    void onSuccess(int id, RSSFeed feed);
}
