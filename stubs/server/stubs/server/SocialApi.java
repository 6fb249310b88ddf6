/*
 * Stand-in for the social feed host whose timeline the app embeds (TwitterConfigModel.formatContent), open
 * path social/timeline.html: an HTML timeline of posts, one per item of the data set's feeds, newest first,
 * each with its age (item times are minutes from the server's start, as in FeedsApi) and a link to the item's page.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.server.WeatherServer.Reply;
import stubs.server.WeatherServer.Req;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SocialApi {
    private final JsonObject feeds;
    private final Instant start = Instant.now().truncatedTo(ChronoUnit.SECONDS);

    private SocialApi(JsonObject feeds) {
        this.feeds = feeds;
    }

    static void register(WeatherServer s) {
        s.handleOpen("social/timeline.html", new SocialApi(s.data.getAsJsonObject("feeds"))::timeline);
    }

    private Reply timeline(Req r) {
        List<String[]> posts = new ArrayList<>();
        for (Map.Entry<String, JsonElement> f : feeds.entrySet()) {
            for (JsonElement e : f.getValue().getAsJsonObject().getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject();
                Instant time = start.plus(i.get("minutes").getAsLong(), ChronoUnit.MINUTES);
                posts.add(new String[] { time.toString(), i.get("author").getAsString(), i.get("title").getAsString(),
                        i.get("description").getAsString(), "/feeds/" + f.getKey() + "/" + i.get("guid").getAsString() + ".html", age(time, r.now) });
            }
        }
        posts.sort((a, b) -> b[0].compareTo(a[0]));
        StringBuilder h = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"margin:0;font-family:sans-serif\"><ul class=\"timeline\" style=\"list-style:none;margin:0;padding:0\">");
        for (String[] p : posts) {
            h.append("<li class=\"post\" style=\"padding:8px;border-bottom:1px solid #ddd\"><b>").append(esc(p[1])).append("</b> <span class=\"age\">")
                    .append(p[5]).append("</span><div><a href=\"http://").append(r.headers.get("host")).append(esc(p[4])).append("\">")
                    .append(esc(p[2])).append("</a></div><div>").append(esc(p[3])).append("</div></li>");
        }
        return new Reply(200, "text/html; charset=utf-8", h.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** "5m", "3h" or "2d" between time and now (items in the future count as "now"). */
    private static String age(Instant time, Instant now) {
        long m = Math.max(0, Duration.between(time, now).toMinutes());
        return m == 0 ? "now" : m < 60 ? m + "m" : m < 1440 ? m / 60 + "h" : m / 1440 + "d";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
