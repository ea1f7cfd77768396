/*
 * Shows each category title from a list of TitleFeedModel entries as a row. A click on a row tells
 * the hosting activity the chosen position and passes that category's link to the selection
 * callback. The constructor's context is used for the inflater, is cast to ActivityHome on click,
 * and is cast to CategorySelectedCallback, so it must be all of these.
 */
package is.gem.wear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import is.gem.wear.ActivityHome;
import is.gem.wear.R;
import is.gem.wear.interfaces.CategorySelectedCallback;
import is.gem.wear.parser.TitleFeedModel;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context mContext;
    private ArrayList<TitleFeedModel> mTitleList;
    CategorySelectedCallback mCallback;

    private ViewHolder mHolder;

    public CategoryListAdapter(Context c, ArrayList<TitleFeedModel> mList) {
        layoutInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        this.mTitleList = mList;
        // The cast happens at construction, so a context that doesn't implement
        // CategorySelectedCallback fails with ClassCastException here rather than on the first
        // click.
        mCallback = (CategorySelectedCallback) c;
    }

    @Override
    public int getCount() {
        return mTitleList.size();
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(final int pos, View myView, ViewGroup myGroup) {
        View mConvertView = myView;

        // A row is inflated only when there is none to recycle; a recycled row carries its holder
        // in its tag, so the title view is looked up once per row.
        if (mConvertView == null) {
            mConvertView = layoutInflater.inflate(
                    R.layout.category_list_item, null);
            mHolder = new ViewHolder();
            mHolder.mNewsTitle = (TextView) mConvertView
                    .findViewById(R.id.category_list_item_tv_category);

            mConvertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) mConvertView.getTag();
        }

        // The listener is replaced on every bind, so a recycled row always reports the position it
        // now shows.
        mConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityHome) mContext).setCategoriesList(pos);
                mCallback.onCategorySelected(mTitleList.get(pos).getLink());

            }
        });
        mHolder.mNewsTitle.setText(mTitleList.get(pos).getTitle());

        return mConvertView;

    }

    private class ViewHolder {
        TextView mNewsTitle;
    }
}
