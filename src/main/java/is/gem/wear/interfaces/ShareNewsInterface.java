package is.gem.wear.interfaces;

/**
 * Asked to share the item at the given list position.
 */
public interface ShareNewsInterface {
    void shareNewsContent(int mPosition);
}
