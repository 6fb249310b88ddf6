package com.bradanor.velocityweather.Core.Methods;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Forecasts.DailyForecastParser;
import com.bradanor.velocityweather.Core.Parsers.Forecasts.HourlyForecastParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class APIPointForecast extends APIBase {

    // region Thread Local Date Formatting

    private static final ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale
                .US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    private static final ThreadLocal<DateTimeFormatter> localDateFormat = new ThreadLocal<DateTimeFormatter>() {

        @Override
        protected DateTimeFormatter initialValue() {
            return DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
        }
    };

    protected String getDayDateFormat(Date date) {
        return dayFormat.get().format(date);
    }

    private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'",
                Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    protected String getTimeDateFormat(Date date) {
        return timeFormat.get().format(date);
    }

    // endregion

    // region BGFS

    /**
     * Requests hourly BGFS data for a single point.
     *
     * @param coordinate The origin
     * @param count      The number of hourly forecasts to return
     * @return The parsed hourly forecast data
     */
    public TextProductRequest<HourlyForecastArray> getBGFSHourly(@NonNull LatLng coordinate,
                                                                 int count) {
        return getBGFSHourly(coordinate, null, count);
    }

    /**
     * Requests daily BGFS data for a single point.
     *
     * @param coordinate The origin
     * @param count      The number of daily forecasts to return
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getBGFSBasic(@NonNull LatLng coordinate, @IntRange(from = 0) int count) {
        return getBGFSBasic(coordinate, null, count, null);
    }

    /**
     * Requests hourly BGFS data for a single point at the given time.
     *
     * @param coordinate The origin
     * @param time       The time to request
     * @return The parsed hourly forecast data
     */
    public TextProductRequest<HourlyForecast> getBGFSHourly(@NonNull LatLng coordinate, @NonNull Date time) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(time, "time cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("utc", getTimeDateFormat(time));

        return new TextProductRequest<>("reports/bgfs/hourly.json", parameters, new HourlyForecastParser(true));
    }

    /**
     * Requests daily BGFS data for a single point.
     *
     * @param coordinate The origin
     * @param date       The date to request
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecast> getBGFSBasic(@NonNull LatLng coordinate, @NonNull Date date) {
        return getBGFSBasic(coordinate, date, null);
    }

    public TextProductRequest<HourlyForecastArray> getBGFSHourly(@NonNull LatLng coordinate,
                                                                 @Nullable Date startDate,
                                                                 @IntRange(from = 0) int count) {
        // required
        Objects.requireNonNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        // optional
        if (count > 0) {
            parameters.put("hours", count);
        }

        if (startDate != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            parameters.put("utc", format.format(startDate));
        }

        return new TextProductRequest<>("reports/bgfs/hourly.json", parameters, new HourlyForecastParser());
    }

    public TextProductRequest<DailyForecastArray> getBGFSBasic(@NonNull LatLng coordinate,
                                                               @Nullable Date startDate,
                                                               @IntRange(from = 0) int count) {
        return getBGFSBasic(coordinate, startDate, count, null);
    }

    public TextProductRequest<DailyForecastArray> getBGFSBasic(@NonNull LatLng coordinate,
                                                               @Nullable Date startDate,
                                                               @IntRange(from = 0) int count,
                                                               @Nullable String textLanguage) {
        // required
        Objects.requireNonNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        // optional
        if (count > 0) {
            parameters.put("days", count);
        }

        if (startDate != null) {
            parameters.put("utc", getDayDateFormat(startDate));
        }

        if (!TextUtils.isEmpty(textLanguage)) {
            parameters.put("text_language", textLanguage);
        }

        return new TextProductRequest<>("reports/bgfs/basic.json", parameters, new DailyForecastParser());
    }

    public TextProductRequest<DailyForecast> getBGFSBasic(@NonNull LatLng coordinate, @NonNull Date date, @Nullable String textLanguage) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(date, "date cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("utc", getDayDateFormat(date));
        if (!TextUtils.isEmpty(textLanguage)) {
            parameters.put("text_language", textLanguage);
        }

        return new TextProductRequest<>("reports/bgfs/basic.json", parameters, new DailyForecastParser(true));
    }

    // endregion

    // region NDFD

    /**
     * Requests daily NDFD data for a single point.
     *
     * @param coordinate The origin
     * @param count      The number of daily forecasts to return
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getNDFDBasic(@NonNull LatLng coordinate, @IntRange(from = 0) int count) {
        return getNDFDBasic(coordinate, null, count, null);
    }

    /**
     * Requests hourly NDFD data for a single point.
     *
     * @param coordinate The origin
     * @param count      The number of hourly forecasts to return
     * @return The parsed hourly forecast data
     */
    public TextProductRequest<HourlyForecastArray> getNDFDHourly(@NonNull LatLng coordinate, int count) {
        return getNDFDHourly(coordinate, null, count);
    }

    /**
     * Requests daily NDFD data for a single point.
     *
     * @param coordinate    The origin
     * @param startDateTime The date to request
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecast> getNDFDBasic(@NonNull LatLng coordinate, Date startDateTime) {
        return getNDFDBasic(coordinate, startDateTime, null);
    }

    /**
     * Requests hourly NDFD data for a single point at the given time.
     *
     * @param coordinate    The origin
     * @param startDateTime The time to request
     * @return The parsed hourly forecast data
     */
    public TextProductRequest<HourlyForecast> getNDFDHourly(@NonNull LatLng coordinate, @NonNull Date startDateTime) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(startDateTime, "time cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("utc", getTimeDateFormat(startDateTime));

        return new TextProductRequest<>("reports/ndfd/hourly.json", parameters, new HourlyForecastParser(true));
    }

    /**
     * Requests hourly data from the NDFD model starting from the requested time.
     *
     * @param coordinate The origin
     * @param count      The number of hourly forecasts to return. If <= 0, the count is not sent
     * @param startDate  The time to request
     * @return The parsed hourly forecast data
     */
    public TextProductRequest<HourlyForecastArray> getNDFDHourly(@NonNull LatLng coordinate,
                                                                 @NonNull Date startDate,
                                                                 @IntRange(from = 0) int count) {
        // required
        Objects.requireNonNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        // optional
        if (count > 0) {
            parameters.put("hours", count);
        }

        if (startDate != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            parameters.put("utc", format.format(startDate));
        }

        return new TextProductRequest<>("reports/ndfd/hourly.json", parameters, new HourlyForecastParser());
    }

    /**
     * Requests daily data from the NDFD model for a single point.
     *
     * @param coordinate The origin
     * @param startDate  The date to request (if null, no date is sent)
     * @param count      The number of forecasts to return. If <= 0, the count is not sent
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getNDFDBasic(@NonNull LatLng coordinate,
                                                               @Nullable Date startDate,
                                                               @IntRange(from = 0) int count) {
        return getNDFDBasic(coordinate, startDate, count, null);
    }

    /**
     * Requests daily data from the NDFD model for a single point.
     *
     * @param coordinate   The origin
     * @param startDate    The date to request (if null, no date is sent)
     * @param count        The number of forecasts to return. If <= 0, the count is not sent
     * @param textLanguage The language code for the localized text
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getNDFDBasic(@NonNull LatLng coordinate,
                                                               @Nullable Date startDate,
                                                               @IntRange(from = 0) int count,
                                                               @Nullable String textLanguage) {
        // required
        Objects.requireNonNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        // optional
        if (count > 0) {
            parameters.put("days", count);
        }

        if (startDate != null) {
            parameters.put("utc", getDayDateFormat(startDate));
        }

        if (!TextUtils.isEmpty(textLanguage)) {
            parameters.put("text_language", textLanguage);
        }

        return new TextProductRequest<>("reports/ndfd/basic.json", parameters, new DailyForecastParser());
    }

    /**
     * Requests daily data from the NDFD model for a single point.
     *
     * @param coordinate   The origin
     * @param date         The date to request
     * @param textLanguage The language code for the localized text
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecast> getNDFDBasic(@NonNull LatLng coordinate, @NonNull Date date, @Nullable String textLanguage) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(date, "date cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("utc", getDayDateFormat(date));
        if (!TextUtils.isEmpty(textLanguage)) {
            parameters.put("text_language", textLanguage);
        }

        return new TextProductRequest<>("reports/ndfd/basic.json", parameters, new DailyForecastParser(true));
    }

    // endregion

    // region Point Forecast

    /**
     * Requests daily UDFD data for a single point.
     *
     * @param coordinate The origin
     * @param count      The number of daily forecasts to return
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getUDFDBasic(@NonNull LatLng coordinate, @IntRange(from = 0) int count) {
        return getUDFDBasic(coordinate, null, count, null);
    }

    /**
     * Requests daily UDFD data for a single point.
     *
     * @param coordinate The origin
     * @param startDate  The date to request (if null, no date is sent)
     * @param count      The number of daily forecasts to return
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getUDFDBasic(@NonNull LatLng coordinate,
                                                               @Nullable Date startDate,
                                                               @IntRange(from = 0) int count) {
        return getUDFDBasic(coordinate, startDate, count, null);
    }

    /**
     * Requests daily UDFD data for a single point.
     *
     * @param coordinate The origin
     * @param date       The date to request
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecast> getUDFDBasic(@NonNull LatLng coordinate, @NonNull Date date) {
        return getUDFDBasic(coordinate, date, null);
    }

    /**
     * Requests daily UDFD data for a single point.
     *
     * @param coordinate   The origin
     * @param startDate    The date to request (if null, no date is sent)
     * @param count        The number of days to return
     * @param textLanguage The language code for the localized text
     * @return The parsed daily forecast data
     */
    @Deprecated
    public TextProductRequest<DailyForecastArray> getUDFDBasic(@NonNull LatLng coordinate,
                                                               @Nullable Date startDate,
                                                               @IntRange(from = 0) int count,
                                                               @Nullable String textLanguage) {
        // required
        Objects.requireNonNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        // optional
        if (count > 0) {
            parameters.put("days", count);
        }

        if (startDate != null) {
            parameters.put("utc", getDayDateFormat(startDate));
        }

        if (!TextUtils.isEmpty(textLanguage)) {
            parameters.put("text_language", textLanguage);
        }

        return new TextProductRequest<>("reports/udfd/ndfd/basic.json", parameters, new DailyForecastParser());
    }

    public TextProductRequest<DailyForecast> getUDFDBasic(@NonNull LatLng coordinate, @NonNull Date date, @Nullable String textLanguage) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(date, "date cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("utc", getDayDateFormat(date));
        if (!TextUtils.isEmpty(textLanguage)) {
            parameters.put("text_language", textLanguage);
        }

        return new TextProductRequest<>("reports/udfd/ndfd/basic.json", parameters, new DailyForecastParser(true));
    }

    /**
     * Requests daily UDFD data for a single point, starting from a local date.
     *
     * @param coordinate   The origin
     * @param startDate    The date to request (if null, no date is sent)
     * @param days         The number of daily forecasts to return. If <= 0, the count is not sent
     * @param textLanguage The language code for the localized text
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getUDFDBasicTime(@NonNull LatLng coordinate,
                                                                   @Nullable LocalDate startDate,
                                                                   @IntRange(from = 0) int days,
                                                                   @Nullable String textLanguage) {
        // required
        Objects.requireNonNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        // optional
        if (days > 0) {
            parameters.put("days", days);
        }

        if (startDate != null) {
            parameters.put("utc", startDate.format(localDateFormat.get()));
        }

        if (!TextUtils.isEmpty(textLanguage)) {
            parameters.put("text_language", textLanguage);
        }

        return new TextProductRequest<>("reports/udfd/ndfd/basic.json", parameters, new DailyForecastParser());
    }

    /**
     * Requests hourly data from the Point Forecast model for a single point.
     *
     * @param coordinate The origin
     * @param count      The number of hourly forecasts to return
     * @return The parsed hourly forecast data
     */
    public TextProductRequest<HourlyForecastArray> getPointForecastHourly(@NonNull LatLng coordinate, @IntRange(from = 0) int count) {
        return getPointForecastHourly(coordinate, null, count);
    }

    /**
     * Requests daily data from the Point Forecast model for a single point.
     *
     * @param coordinate The origin
     * @param count      The number of daily forecasts to return
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getPointForecastBasic(@NonNull LatLng coordinate, @IntRange(from = 0) int count) {
        return getPointForecastBasic(coordinate, null, count, null);
    }

    /**
     * Requests hourly data from the Point Forecast model for a single point at the given time.
     *
     * @param coordinate The origin
     * @param time       The time to request
     * @return The parsed hourly forecast data
     */
    public TextProductRequest<HourlyForecast> getPointForecastHourly(@NonNull LatLng coordinate, @NonNull Date time) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(time, "time cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("utc", getTimeDateFormat(time));

        return new TextProductRequest<>("reports/pointforecast/hourly.json", parameters, new HourlyForecastParser(true));
    }

    /**
     * Requests daily data from the Point Forecast model for a single point.
     *
     * @param coordinate The origin
     * @param date       The date to request
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecast> getPointForecastBasic(@NonNull LatLng coordinate, @NonNull Date date) {
        return getPointForecastBasic(coordinate, date, null);
    }

    /**
     * Requests hourly data from the Point Forecast model starting from the requested time.
     *
     * @param coordinate The origin
     * @param count      The number of hourly forecasts to return. If <= 0, the count is not sent
     * @param startDate  The time (in UTC) to request (if null, no time is sent)
     * @return The parsed hourly forecast data
     */
    public TextProductRequest<HourlyForecastArray> getPointForecastHourly(@NonNull LatLng coordinate,
                                                                          @Nullable Date startDate,
                                                                          @IntRange(from = 0) int count) {
        // required
        Objects.requireNonNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        // optional
        if (count > 0) {
            parameters.put("hours", count);
        }

        if (startDate != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            parameters.put("utc", format.format(startDate));
        }

        return new TextProductRequest<>("reports/pointforecast/hourly.json", parameters, new HourlyForecastParser());
    }

    /**
     * Requests daily data from the Point Forecast model for a single point.
     *
     * @param coordinate The origin
     * @param days       The number of daily forecasts to return. If <= 0, the count is not sent
     * @param startDate  The date (in UTC) to request (if null, no date is sent)
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getPointForecastBasic(@NonNull LatLng coordinate,
                                                                        @Nullable Date startDate,
                                                                        @IntRange(from = 0) int days) {
        return getPointForecastBasic(coordinate, startDate, days, null);
    }

    /**
     * Requests daily data from the Point Forecast model for a single point.
     *
     * @param coordinate   The origin
     * @param days         The number of daily forecasts to return. If <= 0, the count is not sent
     * @param startDate    The date (in UTC) to request (if null, no date is sent)
     * @param textLanguage The language code for the localized text
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getPointForecastBasic(@NonNull LatLng coordinate,
                                                                        @Nullable Date startDate,
                                                                        @IntRange(from = 0) int days,
                                                                        @Nullable String textLanguage) {
        // required
        Objects.requireNonNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        // optional
        if (days > 0) {
            parameters.put("days", days);
        }

        if (startDate != null) {
            parameters.put("utc", getDayDateFormat(startDate));
        }

        if (!TextUtils.isEmpty(textLanguage)) {
            parameters.put("text_language", textLanguage);
        }

        return new TextProductRequest<>("reports/pointforecast/basic.json", parameters, new DailyForecastParser());
    }

    /**
     * Requests daily data from the Point Forecast model for a single point.
     *
     * @param coordinate   The origin
     * @param startTime    The date (in UTC) to request
     * @param textLanguage The language code for the localized text
     * @return The parsed daily forecast data
     */
    @Deprecated
    public TextProductRequest<DailyForecast> getPointForecastBasic(@NonNull LatLng coordinate,
                                                                   @NonNull Date startTime,
                                                                   @Nullable String textLanguage) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(startTime, "date cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("utc", getDayDateFormat(startTime));
        if (!TextUtils.isEmpty(textLanguage)) {
            parameters.put("text_language", textLanguage);
        }

        return new TextProductRequest<>("reports/pointforecast/basic.json", parameters, new DailyForecastParser(true));
    }

    /**
     * Requests daily data from the Point Forecast model for a single point, starting from a local date.
     *
     * @param coordinate   The origin
     * @param days         The number of daily forecasts to return. If <= 0, the count is not sent
     * @param startDate    The date to request (if null, no date is sent)
     * @param textLanguage The language code for the localized text
     * @return The parsed daily forecast data
     */
    public TextProductRequest<DailyForecastArray> getPointForecastBasicTime(@NonNull LatLng coordinate,
                                                                            @Nullable LocalDate startDate,
                                                                            @IntRange(from = 0) int days,
                                                                            @Nullable String textLanguage) {
        // required
        Objects.requireNonNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));

        // optional
        if (days > 0) {
            parameters.put("days", days);
        }

        if (startDate != null) {
            parameters.put("utc", startDate.format(localDateFormat.get()));
        }

        if (!TextUtils.isEmpty(textLanguage)) {
            parameters.put("text_language", textLanguage);
        }

        return new TextProductRequest<>("reports/pointforecast/basic.json", parameters, new DailyForecastParser());
    }

    // endregion
}
