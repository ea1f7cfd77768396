package is.gem.wear.interfaces;

import is.gem.wear.parser.TitleFeedModel;

import java.util.ArrayList;

/**
 * Receives the category titles and links read by FetchTitlesAsync.
 */
public interface OnTitleFetch {
    void onComplete(ArrayList<TitleFeedModel> mTitleList);
}
