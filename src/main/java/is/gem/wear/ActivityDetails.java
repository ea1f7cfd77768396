/*
 * Fills the details screen from its intent: the serialized feed under "feed" is indexed by "pos"
 * (0 when the extra is absent). The item's title, date, HTML key points and HTML description go
 * into their text views, and ImageLoader fetches the thumbnail in the background.
 */
package is.gem.wear;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import is.gem.wear.caching.ImageLoader;
import is.gem.wear.parser.RSSFeed;
import is.gem.wear.parser.RSSItem;

/**
 * Shows one item of the feed: extras "feed" (RSSFeed) and "pos", the item's index.
 */
public class ActivityDetails extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        RSSFeed feed = (RSSFeed) getIntent().getExtras().get("feed");
        // RSSFeed.getItem is a plain List.get, so a position outside the feed throws and the
        // caller must pass a valid index.
        RSSItem item = feed.getItem(getIntent().getIntExtra("pos", 0));

        ((TextView) findViewById(R.id.title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.date)).setText(item.getDate());
        ((TextView) findViewById(R.id.keypoints)).setText(Html.fromHtml(item.get_keyPoints()));
        ((TextView) findViewById(R.id.descriptiontxt)).setText(Html.fromHtml(item.getDescription()));
        new ImageLoader(getApplicationContext()).DisplayImage(item.getImage(),
                (ImageView) findViewById(R.id.thumb));
    }
}
