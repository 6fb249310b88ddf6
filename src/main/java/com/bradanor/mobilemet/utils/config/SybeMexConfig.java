/*
 * Builds the app's page configuration once from the raw config resource and answers lookups on it.
 * The constructor decodes the resource as UTF-8 and replaces each quoted string-resource reference
 * with that resource's text. It then parses the feeds and social feeds into maps before the pages,
 * because page and tile fields that hold a feed id are resolved through those maps. A page's
 * position in pages is its page id, which fragments carry in their "page_id" argument.
 * initializeSecondarySplashZipFile is separate: it unpacks the shipped splash images into app
 * storage when that folder is empty.
 */
package com.bradanor.mobilemet.utils.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.FeedConfigModel;
import com.bradanor.mobilemet.modules.config.models.TwitterConfigModel;
import com.bradanor.mobilemet.modules.config.models.pages.CategoriesPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.FeedPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.HomePageModel;
import com.bradanor.mobilemet.modules.config.models.pages.MediaPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.PageModel;
import com.bradanor.mobilemet.modules.config.models.pages.TwitterPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.UGCPageModel;
import com.bradanor.mobilemet.modules.config.models.pages.WebPageModel;
import com.bradanor.mobilemet.modules.config.models.tiles.FeedTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.HomeTile;
import com.bradanor.mobilemet.modules.config.models.tiles.MapTileModel;
import com.bradanor.mobilemet.modules.config.models.tiles.TwitterTileModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's page configuration, read from res/raw/config.json: the news feeds (by _id), the social
 * feeds (by id) and the pages in menu order. Pages and tiles name feeds by their id; a value
 * "@string/name" stands for that string resource.
 */
public class SybeMexConfig {
    private static final Pattern STRING_REFERENCE = Pattern.compile("\"@string/(\\w+)\"");

    public final List<PageModel> pages = new ArrayList<>();
    /**
     * Both maps are keyed by the model's id field; when two entries share an id, the later one in
     * the file replaces the earlier.
     */
    public final Map<String, TwitterConfigModel> twitterConfigMap = new HashMap<>();
    public final Map<Long, FeedConfigModel> feedConfigMap = new HashMap<>();

    public SybeMexConfig() {
        Context context = SybeMexApplication.getInstance();
        JsonObject json = JsonParser.parseString(resolveStrings(context, readRaw(context, R.raw.config))).getAsJsonObject();
        Gson plain = new Gson();
        for (JsonElement e : json.getAsJsonArray("feeds")) {
            FeedConfigModel feed = plain.fromJson(e, FeedConfigModel.class);
            feedConfigMap.put(feed._id, feed);
        }
        for (JsonElement e : json.getAsJsonArray("twitter")) {
            TwitterConfigModel twitter = plain.fromJson(e, TwitterConfigModel.class);
            twitterConfigMap.put(twitter.id, twitter);
        }
        // These adapters read a bare id in place of a nested object and return the model already
        // parsed for that id; an id missing from the maps yields null, so both maps must be filled
        // before any page is read.
        Gson references = new GsonBuilder()
                .registerTypeAdapter(FeedConfigModel.class, (JsonDeserializer<FeedConfigModel>) (e, t, c) -> feedConfigMap.get(e.getAsLong()))
                .registerTypeAdapter(TwitterConfigModel.class, (JsonDeserializer<TwitterConfigModel>) (e, t, c) -> twitterConfigMap.get(e.getAsString()))
                .create();
        // Tiles pick their class from their "type" field. The adapter calls references, not gson,
        // so a tile whose class stays HomeTile is read field by field instead of re-entering this
        // same adapter without end.
        Gson gson = references.newBuilder()
                .registerTypeAdapter(HomeTile.class, (JsonDeserializer<HomeTile>) (e, t, c) -> references.fromJson(e, tileClass(type(e))))
                .create();
        for (JsonElement e : json.getAsJsonArray("pages")) {
            // valueOf throws IllegalArgumentException for a type name not in TabType, and a page
            // without "type" fails inside type(), so one bad page stops the whole load.
            pages.add(gson.fromJson(e, pageClass(TabController.TabType.valueOf(type(e)))));
        }
    }

    private static String type(JsonElement e) {
        return e.getAsJsonObject().get("type").getAsString();
    }

    /**
     * Webpage and External share WebPageModel, and any other type not listed keeps the base
     * PageModel.
     */
    private static Class<? extends PageModel> pageClass(TabController.TabType type) {
        switch (type) {
            case FeedHome:
                return HomePageModel.class;
            case FeedCategories:
                return CategoriesPageModel.class;
            case FeedSingleTile:
                return FeedPageModel.class;
            case MobileMedia:
                return MediaPageModel.class;
            case Twitter:
                return TwitterPageModel.class;
            case Submit:
                return UGCPageModel.class;
            case Webpage:
            case External:
                return WebPageModel.class;
            default:
                return PageModel.class;
        }
    }

    /**
     * An unknown tile type name throws from valueOf; known types other than the three listed keep
     * the base HomeTile.
     */
    private static Class<? extends HomeTile> tileClass(String type) {
        switch (HomeTile.Type.valueOf(type)) {
            case STD_FEED:
                return FeedTileModel.class;
            case STD_TWITTER:
                return TwitterTileModel.class;
            case STD_MAP:
                return MapTileModel.class;
            default:
                return HomeTile.class;
        }
    }

    private static String readRaw(Context context, int id) {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // A read failure becomes IllegalStateException, so the constructor fails instead of
            // leaving a config with no pages.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the configuration", e);
        }
    }

    private static String resolveStrings(Context context, String text) {
        Matcher m = STRING_REFERENCE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // getIdentifier returns 0 for a name with no string resource, and getString(0) then
            // throws, so an unknown reference stops the load.
            int id = context.getResources().getIdentifier(m.group(1), "string", context.getPackageName());
            // JSONObject.quote adds the quotes and escapes the text, e.g. a value He said "hi"
            // becomes "He said \"hi\"", and quoteReplacement keeps any $ or \ in it from being
            // read as group references.
            m.appendReplacement(out, Matcher.quoteReplacement(JSONObject.quote(context.getString(id))));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until read reports the end (-1). The caller owns both streams and closes them,
        // which lets it copy a single zip entry without closing the zip.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    /** The page a fragment shows (its "page_id" argument); null when it has none. */
    public static PageModel getPage(Fragment fragment) {
        Bundle args = fragment.getArguments();
        SybeMexConfig config = SybeMexApplication.getInstance().config;
        if (args == null || !args.containsKey("page_id") || config == null) {
            return null;
        }
        return config.getPage(args.getInt("page_id"));
    }

    public PageModel getPage(int pageId) {
        // Ids outside 0..pages.size()-1, including -1 from getPageId, give null.
        return pageId >= 0 && pageId < pages.size() ? pages.get(pageId) : null;
    }

    public int getPageId(PageModel page) {
        // Returns -1 for a page not in the list; matching uses the page's equals.
        return pages.indexOf(page);
    }

    /** The first page of the type (a request type stands for its page type); null when there is none. */
    public PageModel getPageByType(TabController.TabType type) {
        // Pages are searched in menu order, so when several pages share a type the first one is
        // returned.
        for (PageModel page : pages) {
            if (page.getType() == type.getPageType()) {
                return page;
            }
        }
        return null;
    }

    public FeedConfigModel getFeed(long feedId) {
        return feedConfigMap.get(feedId);
    }

    /** Unpacks the splash images shipped in res/raw/splash_screens.zip into the files dir, once. */
    public void initializeSecondarySplashZipFile(Activity activity) {
        File dir = new File(activity.getFilesDir(), Util.SPLASH_SCREENS_DIR);
        String[] present = dir.list();
        // Any file already in the folder counts as unpacked, so the zip is read only into an empty
        // or missing folder.
        if (present != null && present.length > 0) {
            return;
        }
        dir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(activity.getResources().openRawResource(R.raw.splash_screens))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    // Only the last part of each entry's name is kept, so entries inside zip
                    // folders land flat in dir, and entries with the same name overwrite each
                    // other.
                    try (OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
                        copy(zip, out);
                    }
                }
            }
        } catch (IOException e) {
            // A failure is logged and not thrown; files written before it stay in place.
            Logger.eLog("SybeMexConfig", "cannot unpack the splash images", e, activity);
        }
    }
}
