/*
 * Stand-in for the app's news feed and radio hosts (the wire notes, "Feeds and stream"), open paths:
 * feeds/{name}.xml is RSS 2.0 built from the data set's "feeds" (item times are minutes from the
 * server's start), with ETag and Last-Modified, answering 304 to a matching If-None-Match (or, without
 * it, to an If-Modified-Since not older than the newest item); feeds/{name}/{guid}.html is an item's
 * page, feeds/images/{guid}.png its picture; media/radio.mp3 is a short tone (WAV made here).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.server.WeatherServer.HttpError;
import stubs.server.WeatherServer.Reply;
import stubs.server.WeatherServer.Req;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

final class FeedsApi {
    private final JsonObject feeds;
    private final Instant start = Instant.now().truncatedTo(ChronoUnit.SECONDS);

    private FeedsApi(JsonObject feeds) {
        this.feeds = feeds;
    }

    static void register(WeatherServer s) {
        FeedsApi api = new FeedsApi(s.data.getAsJsonObject("feeds"));
        s.handleOpen("feeds/", api::handle);
        // The path names an MP3, but every request gets the same two-second 440 Hz tone as 8-bit
        // mono WAV at 8000 samples a second (16,044 bytes: a 44-byte header plus 16,000 samples),
        // built in memory rather than streamed.
        s.handleOpen("media/radio.mp3", r -> new Reply(200, "audio/wav", wav(440, 8000, 2)));
    }

    private Reply handle(Req r) throws Exception {
        String[] p = r.path.substring("feeds/".length()).split("/");
        if (p.length == 2 && p[0].equals("images") && p[1].endsWith(".png")) {
            // Any name ending in .png under images/ gets a generated 320x180 gradient, whether or
            // not a feed item has that guid. Its colour comes from the file name's hashCode, not
            // from a stored picture.
            return png(p[1].hashCode());
        }
        JsonObject feed = feeds.getAsJsonObject(p[0].replaceFirst("\\.xml$", ""));
        if (feed == null || p.length > 2 || p.length == 1 && !p[0].endsWith(".xml") || p.length == 2 && !p[1].endsWith(".html")) {
            throw new HttpError(404, "not found");
        }
        String base = "http://" + r.headers.get("host") + "/feeds/";
        if (p.length == 2) {
            JsonObject item = find(feed, p[1].replaceFirst("\\.html$", ""));
            String html = "<html><body><h2>" + esc(item.get("title").getAsString()) + "</h2>" + item.get("content").getAsString() + "</body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>" + esc(feed.get("title").getAsString()) + "</title>");
        Instant newest = Instant.EPOCH;
        for (JsonElement e : feed.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            String guid = i.get("guid").getAsString();
            Instant time = start.plus(i.get("minutes").getAsLong(), ChronoUnit.MINUTES);
            newest = time.isAfter(newest) ? time : newest;
            x.append("<item><guid isPermaLink=\"false\">").append(esc(guid)).append("</guid><title>").append(esc(i.get("title").getAsString()))
                    .append("</title><link>").append(base).append(p[0].replaceFirst("\\.xml$", "")).append('/').append(esc(guid)).append(".html</link><pubDate>")
                    .append(http(time)).append("</pubDate><author>").append(esc(i.get("author").getAsString())).append("</author><category>")
                    .append(esc(i.get("category").getAsString())).append("</category><description>").append(esc(i.get("description").getAsString()))
                    .append("</description><content:encoded><![CDATA[").append(i.get("content").getAsString()).append("]]></content:encoded>");
            if (i.get("image").getAsBoolean()) x.append("<media:thumbnail url=\"").append(base).append("images/").append(esc(guid)).append(".png\"/>");
            x.append("</item>");
        }
        byte[] body = x.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8);
        StringBuilder etag = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) etag.append(String.format("%02x", b));
        String tag = etag.append('"').toString(), inm = r.headers.get("if-none-match"), ims = r.headers.get("if-modified-since");
        boolean fresh = inm != null ? inm.contains(tag) : ims != null && !newest.isAfter(since(ims));
        Reply reply = fresh ? new Reply(304, "application/rss+xml; charset=utf-8", new byte[0]) : new Reply(200, "application/rss+xml; charset=utf-8", body);
        reply.headers.put("ETag", tag);
        reply.headers.put("Last-Modified", http(newest));
        return reply;
    }

    private static JsonObject find(JsonObject feed, String guid) {
        for (JsonElement e : feed.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("guid").getAsString().equals(guid)) return e.getAsJsonObject();
        }
        throw new HttpError(404, "not found");
    }

    private static String http(Instant t) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(t, ZoneOffset.UTC));
    }

    /** An unreadable If-Modified-Since counts as the epoch (the feed is sent). */
    private static Instant since(String ims) {
        try {
            return ZonedDateTime.parse(ims, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
        } catch (RuntimeException e) {
            return Instant.EPOCH;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 320x180 picture: a vertical gradient of a colour taken from the seed. */
    private static Reply png(int seed) throws Exception {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 180; y++) {
            int k = 255 - y / 2, rgb = (((seed >> 16) & 0xff) * k / 255) << 16 | (((seed >> 8) & 0xff) * k / 255) << 8 | (seed & 0xff) * k / 255;
            for (int x = 0; x < 320; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** A mono 8-bit PCM WAV of a sine tone: hz, sample rate, seconds. */
    static byte[] wav(int hz, int rate, int seconds) {
        int n = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + Math.round(100 * Math.sin(2 * Math.PI * hz * i / rate))));
        return b.array();
    }
}
