/*
 * Immutable holder for the six text fields of one feed item. It is serializable so whole feeds can
 * travel in intents and be written to files. Each underscore getter returns the same field as its
 * camel-case twin.
 */
package is.gem.wear.parser;

import java.io.Serializable;

/**
 * One feed item. Title, image and description are read under two spellings each.
 */
public class RSSItem implements Serializable {
    private final String title;
    private final String description;
    private final String date;
    private final String image;
    private final String keyPoints;
    private final String watchImage;

    /**
     * Arguments are stored as given. DOMParser passes empty strings for missing tags, but other
     * callers may pass null, as HomeTest does for a description.
     */
    public RSSItem(String title, String description, String date, String image,
                   String keyPoints, String watchImage) {
        this.title = title;
        this.description = description;
        this.date = date;
        this.image = image;
        this.keyPoints = keyPoints;
        this.watchImage = watchImage;
    }

    public String getTitle() {
        return title;
    }

    public String get_title() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String get_description() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String get_image() {
        return image;
    }

    public String get_keyPoints() {
        return keyPoints;
    }

    public String get_watch_image() {
        return watchImage;
    }
}
