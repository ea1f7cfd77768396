package is.gem.wear.parser;

import java.io.Serializable;

/**
 * A news category: its title and the link of its feed.
 */
public class TitleFeedModel implements Serializable {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
