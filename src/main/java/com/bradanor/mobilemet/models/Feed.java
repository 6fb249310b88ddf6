/*
 * Downloads a feed over one shared OkHttp client and turns it into a Feed of Items in a single
 * streaming pass of a pull parser. download sends the caller's saved validators and maps the
 * response to a LoadResult code. Only on a parsed feed does it hand back the new ETag and
 * Last-Modified for the next call. parse picks RSS 2.0, RSS 1.0 or Atom from the root element,
 * then fills item fields as their tags appear, using text to read element contents and date to
 * normalise dates.
 */
package com.bradanor.mobilemet.models;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An RSS or Atom feed, downloaded with a conditional GET (If-None-Match / If-Modified-Since).
 * Item dates are kept as "yyyy-MM-dd HH:mm:ss" in UTC, the form the feed store sorts and shows;
 * an undated item takes the time of the download.
 */
public class Feed {

    /** code 0: failed; 1: not a feed, load the url itself; 2: not modified; 3: feed parsed. */
    public static class LoadResult {
        public int code;
        public Feed feed;
        /**
         * These are the validators to keep for the next download: the response's own after code 3,
         * otherwise the ones passed in.
         */
        public String etag;
        public String modified;

        LoadResult(int code, Feed feed, String etag, String modified) {
            this.code = code;
            this.feed = feed;
            this.etag = etag;
            this.modified = modified;
        }
    }

    /** An item; url_mimetype is set when url is a video or playlist enclosure rather than a page. */
    public static class Item {
        public String title, description, content, date, author, guid, category, url, url_mimetype, icon;

        /** The item as an HTML page: title, author and date, image, then the content (or description). */
        public String formatWebView() {
            StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>");
            html.append("<h2>").append(encode(title)).append("</h2><p><small>").append(encode(author));
            // The separator is shown only when both author and date are present.
            html.append(author != null && date != null ? " &middot; " : "").append(encode(date)).append("</small></p>");
            if (icon != null) {
                html.append("<img src=\"").append(encode(icon)).append("\" style=\"max-width:100%\">");
            }
            // Content wins over description, and either is inserted as HTML, not encoded.
            html.append(content != null ? content : description != null ? description : "");
            if (url != null) {
                html.append("<p><a href=\"").append(encode(url)).append("\">").append(encode(url)).append("</a></p>");
            }
            return html.append("</body></html>").toString();
        }

        /**
         * Turns null into "", so missing fields print nothing.
         */
        private static String encode(String s) {
            return s == null ? "" : TextUtils.htmlEncode(s);
        }
    }

    /**
     * One client serves all downloads, so they share its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * date() tries these in order: RFC 822 with and without weekday, then ISO 8601 with and
     * without milliseconds. All of them expect a numeric zone such as +0000.
     */
    private static final String[] DATE_PATTERNS = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"};

    public String title;
    public final List<Item> items = new ArrayList<>();

    /** Blocking GET of url; etag and modified (may be null or empty) are those of the last download. With rss false, code 1 at once. */
    public static LoadResult download(String url, String etag, String modified, boolean rss) {
        if (!rss) {
            return new LoadResult(1, null, etag, modified);
        }
        try {
            Request.Builder request = new Request.Builder().url(url);
            // Validators are sent only when non-empty, so a first download is unconditional.
            if (!TextUtils.isEmpty(etag)) {
                request.header("If-None-Match", etag);
            }
            if (!TextUtils.isEmpty(modified)) {
                request.header("If-Modified-Since", modified);
            }
            try (Response response = client.newCall(request.build()).execute()) {
                // 304 means the copy from the last download still holds.
                if (response.code() == 304) {
                    return new LoadResult(2, null, etag, modified);
                }
                if (!response.isSuccessful()) {
                    return new LoadResult(0, null, etag, modified);
                }
                // A successful response that does not parse as a feed gives code 1, telling the
                // caller to load the url as a page.
                Feed feed = parse(response.body().byteStream());
                if (feed == null) {
                    return new LoadResult(1, null, etag, modified);
                }
                return new LoadResult(3, feed, response.header("ETag"), response.header("Last-Modified"));
            }
        } catch (IOException | IllegalArgumentException e) {
            return new LoadResult(0, null, etag, modified);
        }
    }

    /** Parses RSS 2.0, RSS 1.0 or Atom; null if the document is not one of them. */
    static Feed parse(InputStream in) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName gives the local name, so dc:creator, content:encoded and
            // media:thumbnail match creator, encoded and thumbnail below.
            factory.setNamespaceAware(true);
            XmlPullParser p = factory.newPullParser();
            p.setInput(in, null);
            // One timestamp serves the whole pass and is given to every undated item.
            String now = format(new Date());
            Feed feed = null;
            Item item = null;
            // Holds the media URL of the current item's video enclosure, which replaces the item's
            // link when the item closes.
            String enclosure = null;
            boolean atom = false;
            for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                String name = p.getName();
                // Finishes an item at its own end tag. Elements read through text() are consumed
                // up to their end tag, so those end tags never reach this loop.
                if (e == XmlPullParser.END_TAG && item != null && (name.equals("item") || name.equals("entry"))) {
                    if (item.url_mimetype != null) {
                        item.url = enclosure;
                    }
                    item.date = item.date != null ? item.date : now;
                    // A missing guid falls back to the url, then to the title.
                    item.guid = item.guid != null ? item.guid : item.url != null ? item.url : item.title;
                    feed.items.add(item);
                    item = null;
                }
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if (feed == null) {
                    // The first start tag decides the format: rss, Atom's feed or RSS 1.0's RDF;
                    // anything else is not a feed.
                    if (!name.equals("rss") && !name.equals("feed") && !name.equals("RDF")) {
                        return null;
                    }
                    // Atom matters only for author, whose text there would be its child elements
                    // run together, so Atom authors come from the name element instead.
                    atom = name.equals("feed");
                    feed = new Feed();
                    continue;
                }
                if (name.equals("item") || name.equals("entry")) {
                    item = new Item();
                    enclosure = null;
                    continue;
                }
                // Outside items, only the first title seen becomes the feed title; other tags
                // there are skipped, though their children are still visited.
                if (item == null) {
                    if (name.equals("title") && feed.title == null) {
                        feed.title = text(p);
                    }
                    continue;
                }
                // Attributes are read now, because text() moves the parser past the element.
                String href = p.getAttributeValue(null, "href"), rel = p.getAttributeValue(null, "rel");
                String mediaUrl = p.getAttributeValue(null, "url"), type = p.getAttributeValue(null, "type");
                switch (name) {
                    case "title":
                        item.title = text(p);
                        break;
                    case "link":
                        // RSS links hold the URL as text. Atom links carry it in href, where rel
                        // enclosure marks a media file and no rel or alternate marks the page.
                        if (href == null) {
                            item.url = text(p);
                        } else if ("enclosure".equals(rel)) {
                            mediaUrl = href;
                        } else if (rel == null || rel.equals("alternate")) {
                            item.url = href;
                        }
                        break;
                    case "description":
                    case "summary":
                        item.description = text(p);
                        break;
                    case "encoded":
                    case "content":
                        // A content element with a url attribute is media, not text, and is left
                        // to the media checks below.
                        if (mediaUrl == null) {
                            item.content = text(p);
                        }
                        break;
                    case "pubDate":
                    case "published":
                    case "date":
                    case "updated":
                        // updated only fills a missing date, while the other date tags overwrite
                        // it, so published wins over updated in either order.
                        if (item.date == null || !name.equals("updated")) {
                            item.date = date(text(p));
                        }
                        break;
                    case "author":
                        if (!atom) {
                            item.author = text(p);
                        }
                        break;
                    case "name":
                    case "creator":
                        item.author = text(p);
                        break;
                    case "guid":
                    case "id":
                        item.guid = text(p);
                        break;
                    case "category":
                        if (item.category == null) {
                            // Only the first category is kept, and Atom's term attribute is
                            // preferred to the element's text.
                            item.category = p.getAttributeValue(null, "term") != null ? p.getAttributeValue(null, "term") : text(p);
                        }
                        break;
                    case "thumbnail":
                        // A thumbnail is always taken as an image, whatever its type attribute
                        // says.
                        type = "image/*";
                        break;
                }
                // Only enclosure, content, thumbnail and link elements with a media URL go on; for
                // link that means an href with rel enclosure.
                if (mediaUrl == null || !(name.equals("enclosure") || name.equals("content") || name.equals("thumbnail") || name.equals("link"))) {
                    continue;
                }
                if ((type != null && type.startsWith("image/")) || "image".equals(p.getAttributeValue(null, "medium"))) {
                    // The first image found becomes the icon.
                    item.icon = item.icon != null ? item.icon : mediaUrl;
                } else if (type != null && item.url_mimetype == null && (type.startsWith("video/")
                        || type.startsWith("flv-application/") || type.startsWith("application/x-mpegurl"))) {
                    // For example, an enclosure with type application/x-mpegurl sets url_mimetype
                    // and remembers its URL, which replaces item.url at the item's end. Only the
                    // first video enclosure counts.
                    item.url_mimetype = type;
                    enclosure = mediaUrl;
                }
            }
            return feed;
        } catch (XmlPullParserException e) {
            return null;
        }
    }

    /** The text inside the current element (tags inside it are dropped), trimmed. */
    private static String text(XmlPullParser p) throws XmlPullParserException, IOException {
        StringBuilder s = new StringBuilder();
        // depth starts at 1 for the element already opened and reaches 0 at its own end tag,
        // leaving the parser there. For example, <title>A <b>B</b></title> gives "A B".
        for (int depth = 1; depth > 0; ) {
            int e = p.next();
            if (e == XmlPullParser.START_TAG) {
                depth++;
            } else if (e == XmlPullParser.END_TAG) {
                depth--;
            } else if (e == XmlPullParser.TEXT) {
                s.append(p.getText());
            }
        }
        return s.toString().trim();
    }

    /** An RFC 822 or ISO 8601 date in the store's form, or null. */
    private static String date(String s) {
        // A trailing Z becomes +0000 and a zone such as -05:30 becomes -0530, the forms that
        // pattern letter Z parses.
        String zoned = s.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        for (String pattern : DATE_PATTERNS) {
            try {
                // Locale.US keeps English day and month names parseable whatever the device
                // locale.
                return format(new SimpleDateFormat(pattern, Locale.US).parse(zoned));
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        // No pattern matched; a later date tag may still fill the date, otherwise the item gets
        // the download time when it closes.
        return null;
    }

    private static String format(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Converted to UTC, so items from feeds in different zones compare as plain text.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }
}
