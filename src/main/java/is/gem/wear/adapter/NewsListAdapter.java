/*
 * Binds each item of an RSSFeed to a card row showing its image, title, date, key points and
 * description. The row's share icon reports the row's position to the hosting context through
 * ShareNewsInterface. Images go through an ImageLoader built on the application context. Calling
 * notify with a new feed swaps the data and redraws the list.
 */
package is.gem.wear.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import is.gem.wear.R;
import is.gem.wear.caching.ImageLoader;
import is.gem.wear.interfaces.ShareNewsInterface;
import is.gem.wear.parser.RSSFeed;

public class NewsListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private RSSFeed mFeed;
    private ShareNewsInterface mShareInterface;

    public ImageLoader mImageLoader;

    public NewsListAdapter(Context context, RSSFeed mNewsFeed) {
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = new ImageLoader(context.getApplicationContext());
        mContext = context;
        mFeed = mNewsFeed;
        // The context must implement ShareNewsInterface, or this cast throws ClassCastException
        // when the adapter is built.
        mShareInterface = (ShareNewsInterface) context;

    }

    @Override
    public int getCount() {
        return mFeed.getItemCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than a feed item; getItemId likewise uses the
        // position as the id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int mPosition, View convertView, ViewGroup parent) {

        View mListItem = convertView;
        // Only a null convertView is inflated; the child views are looked up again on every bind,
        // since no holder is kept.
        if (mListItem == null)
            mListItem = mLayoutInflater.inflate(R.layout.cardview_newslist,
                    null);

        ImageView mNewsImage = (ImageView) mListItem.findViewById(R.id.thumb);
        TextView mNewsTitle = (TextView) mListItem.findViewById(R.id.title);
        TextView mNewsDate = (TextView) mListItem.findViewById(R.id.date);
        TextView mNewsKeyPoints = (TextView) mListItem
                .findViewById(R.id.keypoints);
        TextView mDescriptiontxt = (TextView) mListItem
                .findViewById(R.id.descriptiontxt);

        ImageView mShareContentimg = (ImageView) mListItem.findViewById(R.id.mShareContentimg);

        mImageLoader.DisplayImage(mFeed.getItem(mPosition).getImage(),
                mNewsImage);
        mNewsTitle.setText(mFeed.getItem(mPosition).getTitle());
        mNewsDate.setText(mFeed.getItem(mPosition).getDate());
        // Key points and description are parsed as HTML, so tags in the feed text show as
        // formatting rather than literal markup.
        mNewsKeyPoints
                .setText(Html.fromHtml(mFeed.getItem(mPosition).get_keyPoints()));
        // A null description empties the text view, so a reused row shows none of the last item's.
        if (mFeed.getItem(mPosition).get_description() != null)
            mDescriptiontxt
                    .setText(Html.fromHtml(mFeed.getItem(mPosition).get_description()));
        else
            mDescriptiontxt.setText("");

        // Replacing the listener on each bind keeps a recycled card's share icon tied to the
        // position it currently shows.
        mShareContentimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareInterface.shareNewsContent(mPosition);
            }
        });

        return mListItem;
    }

    /**
     * An overload distinct from the final no-argument Object.notify; it replaces the feed, so
     * getCount and getView read the new one, then asks the list to redraw.
     */
    public void notify(RSSFeed mFeed) {
        this.mFeed = mFeed;
        notifyDataSetChanged();
    }
}
