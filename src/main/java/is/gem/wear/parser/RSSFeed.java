package is.gem.wear.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of one feed, in the order of the feed.
 */
public class RSSFeed implements Serializable {
    private final List<RSSItem> items = new ArrayList<RSSItem>();

    public void addItem(RSSItem item) {
        items.add(item);
    }

    public RSSItem getItem(int location) {
        return items.get(location);
    }

    public int getItemCount() {
        return items.size();
    }
}
