/*
 * Downloads an RSS document from a URL, parses it into a DOM tree and turns every item element
 * into an RSSItem, in document order. The stream is closed once parsing ends, whether or not it
 * succeeded. Any failure, from the network to a malformed document, is logged and turns into a
 * null feed.
 */
package is.gem.wear.parser;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an RSS 2.0 feed with the platform's DOM parser.
 */
public class DOMParser {

    /**
     * Returns the items of the feed at the URL, or null when it can't be fetched or parsed.
     */
    public RSSFeed parseXml(String xml) {
        try {
            InputStream stream = new URL(xml).openStream();
            NodeList items;
            try {
                items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
                        .getElementsByTagName("item");
            } finally {
                stream.close();
            }
            RSSFeed feed = new RSSFeed();
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                feed.addItem(new RSSItem(text(item, "title"), text(item, "description"),
                        text(item, "pubDate"), text(item, "image"), text(item, "keyPoints"),
                        text(item, "watch_image")));
            }
            return feed;
        } catch (Exception e) {
            Log.e("DOMParser", "Unable to read " + xml, e);
            return null;
        }
    }

    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        // A missing tag gives an empty string, not null. When several descendants match, only the
        // first counts, with its text trimmed.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }
}
