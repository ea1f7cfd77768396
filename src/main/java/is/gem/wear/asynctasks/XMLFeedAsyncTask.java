/*
 * Parses an RSS feed from a URL on a background thread with DOMParser and saves it through
 * ReadWriteFeeds when it holds items. It then delivers the feed on the main thread. An id of 0
 * marks a first load, reported to the OnFeedFetched listener through onSuccess; any other id is a
 * refresh, reported through the context cast to FeedsRefreshCallback.
 */
package is.gem.wear.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import is.gem.wear.interfaces.FeedsRefreshCallback;
import is.gem.wear.interfaces.OnFeedFetched;
import is.gem.wear.parser.DOMParser;
import is.gem.wear.parser.RSSFeed;
import is.gem.wear.utils.ReadWriteFeeds;

public class XMLFeedAsyncTask extends AsyncTask<Void, Void, Void> {
    private RSSFeed mFeed;

    private Context mContext;
    private OnFeedFetched mFetchedFeed;

    private int mId;
    String mUrl;
    ProgressDialog mDialog;
    FeedsRefreshCallback onRefreshCallback;

    public XMLFeedAsyncTask(Context context, OnFeedFetched fetchedFeed, int id,
                            String url) {
        mContext = context;
        mFetchedFeed = fetchedFeed;
        mId = id;
        mUrl = url;
        // Only refresh tasks need the context to implement FeedsRefreshCallback; for id 0 the
        // field stays null and is never read.
        if (mId != 0)
            onRefreshCallback = (FeedsRefreshCallback) mContext;
        mDialog = new ProgressDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mId != 0) {
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        DOMParser myParser = new DOMParser();

        mFeed = myParser.parseXml(mUrl);
        // Null or empty parses are not written, but the callbacks in onPostExecute still receive
        // mFeed as it is.
        if (mFeed != null && mFeed.getItemCount() > 0) {
            ReadWriteFeeds.writeFeed(mContext, mFeed);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (mId == 0) {
            mFetchedFeed.onSuccess(mId, mFeed);

        } else {
            onRefreshCallback.onrefresh(mFeed);
            if (mId != 0) {
            }
        }

    }

}
