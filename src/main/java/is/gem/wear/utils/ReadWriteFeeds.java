/*
 * Persists the last feed and the category list with Java serialization into the app's private
 * storage. The writers always use the fixed names TDRSSFeed.td and TDRSSFeed_Titles.td, while the
 * readers take a name, so callers must pass those names to get the saved data back. Errors are
 * logged rather than thrown, and a failed read gives null.
 */
package is.gem.wear.utils;

import android.content.Context;
import android.util.Log;

import is.gem.wear.parser.RSSFeed;
import is.gem.wear.parser.TitleFeedModel;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Caches the last feed and category list in the app's private files, for the offline start and
 * the alarms.
 */
public class ReadWriteFeeds {

    public static void writeFeed(Context context, RSSFeed feed) {
        write(context, "TDRSSFeed.td", feed);
    }

    public static void writeFeedTitles(Context context, ArrayList<TitleFeedModel> titles) {
        write(context, "TDRSSFeed_Titles.td", titles);
    }

    public static RSSFeed readFeed(Context context, String fileName) {
        // The cast sits outside read's try, so a file holding another type throws
        // ClassCastException to the caller.
        return (RSSFeed) read(context, fileName);
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<TitleFeedModel> readFeedTitles(Context context, String fileName) {
        return (ArrayList<TitleFeedModel>) read(context, fileName);
    }

    private static void write(Context context, String fileName, Object value) {
        try {
            // MODE_PRIVATE replaces the whole file, so only the latest value is kept.
            ObjectOutputStream out = new ObjectOutputStream(
                    context.openFileOutput(fileName, Context.MODE_PRIVATE));
            out.writeObject(value);
            out.close();
        } catch (Exception e) {
            Log.e("ReadWriteFeeds", "Unable to write " + fileName, e);
        }
    }

    /**
     * Null when the file is missing or can't be read.
     */
    private static Object read(Context context, String fileName) {
        try {
            ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
            Object value = in.readObject();
            in.close();
            return value;
        } catch (Exception e) {
            Log.e("ReadWriteFeeds", "Unable to read " + fileName, e);
            return null;
        }
    }
}
