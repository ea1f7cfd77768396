/*
 * Lays the adapter's views side by side in one LinearLayout inside a horizontal scroll view, and
 * scrolls a chosen child to the middle. setAdapter must run before setCenter, which looks the
 * child up by index.
 */
package is.gem.wear.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of the adapter's views that scrolls a chosen one to its centre.
 */
public class CenterLockHorizontalScrollview extends HorizontalScrollView {
    /**
     * The position last centred.
     */
    public int prevIndex = 0;
    private final LinearLayout mRow;

    public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        addView(mRow);
    }

    public void setAdapter(Context context, BaseAdapter adapter) {
        mRow.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            mRow.addView(adapter.getView(i, null, mRow));
        }
    }

    public void setCenter(int index) {
        prevIndex = index;
        View view = mRow.getChildAt(index);
        // Example: child left 300, width 100 and view width 200 give 300 + 50 - 100 = 250.
        // HorizontalScrollView clamps the target to its scroll range.
        smoothScrollTo(view.getLeft() + view.getWidth() / 2 - getWidth() / 2, 0);
    }
}
