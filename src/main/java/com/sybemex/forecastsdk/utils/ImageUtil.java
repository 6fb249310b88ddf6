package com.sybemex.forecastsdk.utils;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to generate Image URLs, and manage and retrieve appropriate drawables
 */
public class ImageUtil {

	/**
	 *  Generates the appropriate background URL for the given weather condition,
	 *  time of day and current rotation.
     *
	 * @param weatherCode weather condition code
	 * @param isDay true for the day background, false for the night one
	 * @param context used to read the current display rotation
	 */
	public static String getBackgroundURLForCondition(String weatherCode, boolean isDay, Context context) {
		Map<String,String> map = new HashMap<String,String>() {{
			put("9107", "9103");
			put("9106", "9104");
			put("0011", "0011");
			put("2012", "0012");
			put("2019", "0018");
			put("2028", "0026");
			put("2020", "0018");
			put("2029", "0026");
			put("2030", "0026");
			put("2014", "0012");
			put("2026", "0026");
			put("2024", "0024");
			put("2025", "0024");
			put("2022", "0021");
			put("2013", "0012");
			put("2023", "0021");
			put("2018", "0018");
			put("2017", "0011");
			put("2027", "0027");
			put("2016", "0011");
			put("2021", "0021");
			put("9000", "9000");
			put("9005", "9004");
			put("0012", "0012");
			put("9102", "9102");
			put("0004", "0004");
			put("0003", "0003");
			put("9103", "9103");
			put("0019", "0018");
			put("0028", "0026");
			put("0020", "0018");
			put("0029", "0026");
			put("0030", "0026");
			put("0006", "0006");
			put("0002", "0002");
			put("9101", "9101");
			put("9200", "0024");
			put("9002", "9002");
			put("9004", "9004");
			put("9003", "9002");
			put("0014", "0012");
			put("0026", "0026");
			put("0024", "0024");
			put("0025", "0024");
			put("0022", "0021");
			put("0013", "0012");
			put("0023", "0021");
			put("0018", "0018");
			put("0005", "0005");
			put("0017", "0011");
			put("0027", "0027");
			put("0016", "0011");
			put("9001", "9000");
			put("0021", "0021");
			put("9201", "9201");
			put("9105", "9103");
			put("9104", "9104");
			put("9100", "9100");
		}};

		String timeOfDay = isDay ? "DAY" : "NIGHT";
        String bucketID =  BaronForecast.getInstance().getBucketID();
        String rotation = getRotation(context);
		String conditionCode = "" + weatherCode;
		String back_condition = conditionCode;
		String newWeatherCode =  map.get(conditionCode);
		if(newWeatherCode !=null){
			back_condition = newWeatherCode;
		}
		if (bucketID.equalsIgnoreCase("WRCB")){
			return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/WRCB/blue3.png";
		}else if (bucketID.equalsIgnoreCase("WJBF")){
			return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/WJBF/blue.png";
		}else if (bucketID.equalsIgnoreCase("KETK")){
			return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/KETK/blue.png";
		}else if (bucketID.equalsIgnoreCase("UF")){
			return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/UF/blue.png";
		}else if (bucketID.equalsIgnoreCase("KTMF")){
			return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/KTMF/blue.png";
		}else if(bucketID.equalsIgnoreCase("KTAL")){
			return "https://currents-forecast-sdk-us-east-1.s3.amazonaws.com/KTAL/background_image.jpg";
		}else if(bucketID.equalsIgnoreCase("WKBN")){
			return "https://mobile-apps-mobilemet-tiles.s3.amazonaws.com/WKBN/blue.png";
		}else if(bucketID.equalsIgnoreCase("KTVN")){
			if(timeOfDay.equalsIgnoreCase("DAY")) {
				return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/KTVN/day_blue.png";
			}else {
				return "https://s3.amazonaws.com/mobile-apps-mobilemet-tiles/KTVN/night_blue.jpg";
			}
		}else if(bucketID.equalsIgnoreCase("WBBH") || bucketID.equalsIgnoreCase("WHNT") || bucketID.equalsIgnoreCase("WFLA")){
			return "https://s3.amazonaws.com/currents-forecast-sdk-us-east-1/"+bucketID+"/background-"+conditionCode+"_PRT_"+timeOfDay+"_iPhone.png";
		}else if (bucketID.equalsIgnoreCase("KARD")|| bucketID.equalsIgnoreCase("KXLY")){
			return "https://s3.amazonaws.com/currents-forecast-sdk-us-east-1/"+bucketID+"/background-"+rotation+"_iPhone.jpg";
		}else if(bucketID.equalsIgnoreCase("WGMB")||bucketID.equalsIgnoreCase("WOOD")) {
			return "https://currents-forecast-sdk-us-east-1.s3.amazonaws.com/"+bucketID+"/background-"+rotation+"_iPhone.png";
		}else {
			String bucket = "Foothills".equalsIgnoreCase(bucketID) ? "iOS" : bucketID;
			return "https://s3.amazonaws.com/currents-forecast-sdk-us-east-1/" + bucket + "/background-" + back_condition + "_" + rotation + "_" + timeOfDay +"_" + "iPhone" + ".png";
		}
    }

	/**
	 * Returns the appropriate Baron Drawable given the weather code and the isNight boolean value.
	 * Falls back to the "na" drawable when the code is not a number.
	 *
	 * @param wxCode weather code as a string
	 * @param isNight true to get the night variant of the icon
     */
	static public int getSybeMexIcon(String wxCode, boolean isNight){
		try{
			return getSybeMexIcon(Integer.parseInt(wxCode), isNight);
		}catch(Exception e){
			return R.drawable.na;
		}
	}

	public static String getRotation(Context context) {
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		switch(rotation){
			case Surface.ROTATION_0:
				return "PRT";
			case Surface.ROTATION_90:
				return "LND";
			case Surface.ROTATION_180:
				return "PRT";
			case Surface.ROTATION_270:
				return "LND";
		}
		return "LND";
	}


	/**
	 * Given the weather code and whether it is night time, return the correct weather icon for the given code
	 *
	 * Baron Weather Gateway Codes	0 to 30
	 * Extended Baron Codes 		2000 +
	 * Logical Codes				9000 +
	 * @param wxCode (int)
	 * @param isNight true to get the night variant of the icon
	 */
	static public int getSybeMexIcon(int wxCode, boolean isNight){
		/*
		** Baron Weather Codes:
		**
		** 0002 = HAZE
		** 0003 = FOG
		** 0004 = DUST
		** 0005 = SMOKE/FIRE
		** 0006 = FROST
		** 0011 = BLOWING SNOW
	    ** 0012 = DRIZZLE
		** 0013 = RAIN SHOWERS
		** 0014 = RAIN
		** 0016 = SNOW SHOWERS
		** 0017 = SNOW
		** 0018 = SLEET
		** 0019 = FREEZING DRIZZLE
		** 0020 = FREEZING RAIN
		** 0021 = THUNDERSTORM
		** 0022 = RAIN AND THUNDER
		** 0023 = RAIN/SHOWERS AND THUNDER
		** 0024 = RAIN AND SNOW
		** 0025 = RAIN/SHOWERS AND SNOW
		** 0026 = RAIN AND SLEET
		** 0027 = SNOW AND SLEET
		** 0028 = FREEZING DRIZZLE
		** 0029 = FREEZING RAIN
		** 0030 = FREEZING RAIN AND SLEET
		** 9000 = SUNNY
		** 9001 = CLEAR
		** 9002 = MOSTLY CLEAR
		** 9003 = PARTLY CLOUDY
		** 9004 = MOSTLY CLOUDY
		** 9005 = CLOUDY
		** 9100 = WINDY
		** 9101 = HUMID
		** 9102 = DRY
		** 9103 = FREEZING
		** 9104 = VERY HOT
		** 9105 = VERY COLD
		** 9200 = RAIN + ICE
		** 9201 = THUNDER + ICE
		*/

		switch (wxCode) {
			// Basic
			case 9000: // Sunny
				return isNight ? R.drawable.ic_night_clear_1x : R.drawable.ic_sunny_1x;
			case 9001: // Clear
				return isNight ? R.drawable.ic_night_clear_1x : R.drawable.ic_sunny_1x;
			case 9002: // Mostly Clear
				return isNight ? R.drawable.ic_night_mostly_clear_1x : R.drawable.ic_mostly_clear_1x;
			case 9003: // Partly Cloudy
				return isNight ? R.drawable.ic_night_mostly_clear_1x : R.drawable.ic_partly_cloudy_1x;
			case 9004: // Mostly Cloudy
				return isNight ? R.drawable.ic_night_mostly_cloudy_1x : R.drawable.ic_mostly_cloudy_1x;
			case 9005: // Cloudy
				return isNight ? R.drawable.ic_night_cloudy_1x : R.drawable.ic_cloudy_1x;
			case 9106:
			case 9107:
				return isNight ? R.drawable.ic_night_clear_1x : R.drawable.ic_sunny_1x;
			case 9103: // Freezing
				return R.drawable.ic_freezing_1x;
			case 9104: // very hot
				return R.drawable.ic_very_hot_1x;
			case 9105: // very cold
				return R.drawable.ic_very_cold_1x;
			case 9100: // Windy
				return isNight ? R.drawable.ic_night_windy_1x : R.drawable.ic_windy_1x;
			case 9101: // HUMID
				return R.drawable.ic_humid;
			case 9102: // DRY
				return R.drawable.ic_dry_1x;

			// Rain, Drizzle, and Thunder
			case 21: // Thunder
				return isNight ? R.drawable.ic_night_thunderstorm_1x : R.drawable.ic_thunderstorm_1x;
			case 2021: // Chance Thunder
				return isNight ? R.drawable.ic_night_chance_of_thunderstorms_1x : R.drawable.ic_chance_of_thunderstorms_1x;
			case 22: // Rain and Thunder
				return isNight ? R.drawable.ic_night_rain_and_thunder_1x : R.drawable.ic_rain_and_thunder_1x;
			case 2022: // Chance Rain and Thunder
				return isNight ? R.drawable.ic_night_chance_of_rain_thunderstorm_1x : R.drawable.ic_chance_of_rain_thunderstorm_1x;
			case 23: // Rain Showers and Thunder
			case 2023:
				return isNight ? R.drawable.ic_night_rain_showers_and_thunder_1x : R.drawable.ic_rain_showers_and_thunder_1x;
			case 9201: // Thunder and Ice
				return isNight ? R.drawable.ic_night_thunder_and_frozen_precipitation_1x : R.drawable.ic_thunder_and_frozen_precipitation_1x;
			case 12: // Drizzle
				return isNight ? R.drawable.ic_night_drizzle_1x : R.drawable.ic_drizzle_1x;
			case 2012:
				return isNight ? R.drawable.ic_night_chance_of_drizzle_1x : R.drawable.ic_chance_of_drizzle_1x;
			case 14: // Rain
				return isNight ? R.drawable.ic_night_rain_1x : R.drawable.ic_rain_1x;
			case 2014:
				return isNight ? R.drawable.ic_night_chance_of_rain_1x : R.drawable.ic_chance_of_rain_1x;
			case 13: // Rain Showers
				return isNight ? R.drawable.ic_night_rain_showers_1x : R.drawable.ic_rain_showers_1x;
			case 2013:
				return isNight ? R.drawable.ic_night_chance_of_rain_showers_1x : R.drawable.ic_chance_of_rain_showers_1x;

			// Snow, Flurries, Sleet, Ice
			case 17: // Snow
				return isNight ? R.drawable.ic_night_snow_1x : R.drawable.ic_snow_1x;
			case 2017:
				return isNight ? R.drawable.ic_night_chance_of_snow_1x : R.drawable.ic_chance_of_snow_1x;
			case 16: // Snow Showers
				return isNight ? R.drawable.ic_night_snow_showers_1x : R.drawable.ic_snow_showers_1x;
			case 2016:
				return isNight ? R.drawable.ic_night_chance_of_snow_showers_1x : R.drawable.ic_chance_of_snow_showers_1x;
			case 11: // Blowing Snow
				return isNight ? R.drawable.ic_night_blowing_snow_1x : R.drawable.ic_blowing_snow_1x;
			case 18: // Sleet
				return isNight ? R.drawable.ic_night_sleet_1x : R.drawable.ic_sleet_1x;
			case 2018:
				return isNight ? R.drawable.ic_night_chance_of_sleet_1x : R.drawable.ic_chance_of_sleet_1x;
			case 19: // Freezing Drizzle
			case 28:
				return isNight ? R.drawable.ic_night_freezing_drizzle_1x : R.drawable.ic_freezing_drizzle_1x;
			case 20: // Freezing Rain
			case 29:
				return isNight ? R.drawable.ic_night_freezing_rain_1x : R.drawable.ic_freezing_rain_1x;
			case 2019:
			case 2020:
			case 2028:
			case 2029:
				return isNight ? R.drawable.ic_night_chance_of_freezing_rain_1x : R.drawable.ic_chance_of_freezing_rain_1x;
			case 25: // Rain Showers and Snow
				return isNight ? R.drawable.ic_night_rain___snow_showers_1x : R.drawable.ic_rain_and_snow_showers_1x;
			case 2025: // Chance Rain Showers and Snow
				return isNight ? R.drawable.ic_night_chance_of_rain___snow_showers_1x : R.drawable.ic_chance_of_rain_and_snow_showers_1x;
			case 2030: //Chance Freezing rain and sleet
				return isNight ? R.drawable.ic_night_chance_of_freezing_rain_and_sleet_1x : R.drawable.ic_chance_of_freezing_rain_and_sleet_1x;
			case 24: // Rain and Snow
				return isNight ? R.drawable.ic_night_rain_and_snow_1x : R.drawable.ic_rain_and_snow_1x;
			case 2024: // Chance Rain and Snow
				return isNight ? R.drawable.ic_night_chance_of_rain_and_snow_1x : R.drawable.ic_chance_of_rain_and_snow_1x;
			case 26: // Rain and Sleet
				return isNight ? R.drawable.ic_night_rain_and_sleet_1x: R.drawable.ic_rain_and_sleet_1x;
			case 2026:
				return isNight ? R.drawable.ic_night_chance_of_rain___sleet_1x: R.drawable.ic_chance_of_rain_and_sleet_1x;
			case 9200: // rain and ice
				return isNight ? R.drawable.ic_night_rain_and_snow_1x : R.drawable.ic_rain_and_snow_1x;
			case 30: // freezing rain and sleet
				return R.drawable.ic_freezing_rain_and_sleet_1x;
			case 27: // Snow and Sleet
				return isNight ? R.drawable.ic_night_snow_and_sleet_1x : R.drawable.ic_snow_and_sleet_1x;
			case 2027:
				return isNight ? R.drawable.ic_night_chance_of_snow_and_sleet_1x : R.drawable.ic_chance_of_snow_and_sleet_1x;

			// Clouds, Fog and Smoke
			case 2: // Haze
				return R.drawable.ic_haze_1x;
			case 3: // Fog
				return R.drawable.ic_fog_1x;
			case 4: // Dust
				return R.drawable.ic_dust_1x;
			case 5: // Smoke
				return R.drawable.ic_smoke_fire_1x;
			case 6: // Frost
				return R.drawable.ic_frost_1x;
		}
		return R.drawable.na;
	}
}
