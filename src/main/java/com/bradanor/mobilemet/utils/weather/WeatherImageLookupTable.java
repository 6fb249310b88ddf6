package com.bradanor.mobilemet.utils.weather;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * The weather icons of the app by weather code: {day, night} drawable ids, looked up by name in the
 * app's resources on a background thread. A code whose night icon is missing uses the day icon; one
 * whose icon is missing uses "na".
 */
public class WeatherImageLookupTable {
    /** code:day icon[:night icon]; the night icon is "night_" + the day icon unless given. */
    private static final String ICONS = "2:haze 3:fog 4:dust 5:smoke_fire 6:frost 11:blowing_snow 12:drizzle 13:rain_showers "
            + "14:rain 16:snow_showers 17:snow 18:sleet 19:freezing_drizzle 20:freezing_rain 21:thunderstorm 22:rain_and_thunder "
            + "23:rain_showers_and_thunder 24:rain_and_snow 25:rain_and_snow_showers:night_rain___snow_showers 26:rain_and_sleet "
            + "27:snow_and_sleet 28:freezing_drizzle 29:freezing_rain 30:freezing_rain_and_sleet 9000:sunny:night_clear "
            + "9001:sunny:night_clear 9002:mostly_clear 9003:partly_cloudy:night_mostly_clear 9004:mostly_cloudy 9005:cloudy "
            + "9100:windy 9101:humid 9102:dry 9103:freezing 9104:very_hot 9105:very_cold";

    private static final Map<Integer, int[]> table = new HashMap<>();
    private static volatile boolean loaded = false;

    public static void load(Resources resources, String packageName) {
        new Thread(() -> {
            Map<Integer, int[]> icons = new HashMap<>();
            int na = resources.getIdentifier("na", "drawable", packageName);
            for (String entry : ICONS.split(" ")) {
                String[] parts = entry.split(":");
                int day = find(resources, packageName, parts[1], na);
                icons.put(Integer.parseInt(parts[0]), new int[]{day,
                        find(resources, packageName, parts.length > 2 ? parts[2] : "night_" + parts[1], day)});
            }
            synchronized (table) {
                table.clear();
                table.putAll(icons);
            }
            loaded = true;
        }, "WeatherImageLookupTable").start();
    }

    public static boolean isLoaded() {
        return loaded;
    }

    private static int find(Resources resources, String packageName, String name, int fallback) {
        int id = resources.getIdentifier("ic_" + name + "_1x", "drawable", packageName);
        if (id == 0) id = resources.getIdentifier("ic_" + name, "drawable", packageName);
        return id != 0 ? id : fallback;
    }
}
