package is.gem.wear.interfaces;

/**
 * Told the feed link of the category chosen in the strip.
 */
public interface CategorySelectedCallback {
    void onCategorySelected(String mUrl);
}
