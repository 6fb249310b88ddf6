/*
 * Draws hourly forecasts as a temperature line over precipitation bars, with labels for
 * temperature, percentage and hour. displayData and hideTomorrow only store state and invalidate.
 * onDraw then recomputes the shown hours through shownHours, scales the temperatures between the
 * minimum and maximum of those hours, and thins the labels so they stay readable. Temperatures are
 * read in the units set on the shared BaronForecast instance.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The hourly forecast as a graph: the temperature as a line with its values, the chance of
 * precipitation as bars with their percentages, and the hours of the location below. With
 * {@link #hideTomorrow(boolean)} only the hours of the first forecast's day are drawn.
 */
public class MasterGraphView extends View {
    public CurrentLocationAction delegate;
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG), bar = new Paint(), text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp; it sizes the stroke, the text, the dots and the label spacing.
     */
    private final float density;
    private List<HourlyForecast> forecasts = new ArrayList<>();
    private TimeZone zone = TimeZone.getDefault();
    private boolean hideTomorrow;

    public MasterGraphView(Context context) {
        this(context, null);
    }

    public MasterGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * density);
        line.setColor(getResources().getColor(R.color.forecast_graph_temperature, null));
        bar.setColor(getResources().getColor(R.color.forecast_graph_precipitation, null));
        text.setTextSize(11 * density);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(getResources().getColor(R.color.forecast_text, null));
    }

    public void displayData(List<HourlyForecast> forecasts, TimeZone zone) {
        // A null list is treated as empty, so onDraw shows the no-hourly message.
        this.forecasts = forecasts != null ? forecasts : new ArrayList<>();
        this.zone = zone != null ? zone : TimeZone.getDefault();
        invalidate();
    }

    public void hideTomorrow(boolean hide) {
        hideTomorrow = hide;
        invalidate();
    }

    /** The hours drawn: those with a temperature, of the first one's day only when tomorrow is hidden. */
    List<HourlyForecast> shownHours() {
        List<HourlyForecast> shown = new ArrayList<>();
        // day is reused for each hour, so first must be a clone or it would follow later hours.
        Calendar day = Calendar.getInstance(zone), first = null;
        for (HourlyForecast f : forecasts) {
            // Hours without a temperature or a start are skipped and cannot become the first day.
            if (f.temperature == null || f.validBegin == null) continue;
            day.setTime(f.validBegin);
            if (first == null) {
                first = (Calendar) day.clone();
            } else if (hideTomorrow && day.get(Calendar.DAY_OF_YEAR) != first.get(Calendar.DAY_OF_YEAR)) {
                break;
            }
            shown.add(f);
        }
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<HourlyForecast> hours = shownHours();
        // Usable width inside the padding; lineHeight, 1.4 text sizes, spaces the label rows.
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), lineHeight = text.getTextSize() * 1.4f;
        if (hours.isEmpty()) {
            // Centred on the whole view, padding ignored.
            canvas.drawText(getContext().getString(R.string.forecast_no_hourly), getWidth() / 2f, getHeight() / 2f, text);
            return;
        }
        // temperature band on top, bars in the middle, percentages and hours at the bottom
        float top = getPaddingTop() + lineHeight, bottom = getHeight() - getPaddingBottom() - 2 * lineHeight;
        // The top 55% of the plot holds the temperature line and the rest the bars; each hour gets
        // an equal column, e.g. 300 px for 10 hours gives step 30.
        float tempBottom = top + (bottom - top) * 0.55f, step = w / hours.size();
        Units units = BaronForecast.getInstance().getTemperatureUnits();
        // -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double and would
        // be wrong for temperatures below zero.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (HourlyForecast f : hours) {
            double t = f.temperature.getValue(units, units);
            min = Math.min(min, t);
            max = Math.max(max, t);
        }
        // every label at most once per 36dp
        int labelEvery = (int) Math.ceil(36 * density / step);
        SimpleDateFormat hourFormat = new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(getContext()) ? "HH" : "ha", Locale.getDefault());
        hourFormat.setTimeZone(zone);
        Path path = new Path();
        for (int i = 0; i < hours.size(); i++) {
            HourlyForecast f = hours.get(i);
            // x is the middle of column i.
            float x = getPaddingLeft() + (i + 0.5f) * step;
            double t = f.temperature.getValue(units, units);
            // Linear scale mapping min to tempBottom and max to top; when all temperatures are
            // equal the line runs midway to avoid dividing by zero.
            float y = max > min ? (float) (tempBottom - (t - min) / (max - min) * (tempBottom - top)) : (top + tempBottom) / 2;
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
            double pop = f.precipitationProbability != null ? f.precipitationProbability.getSourceValue() : 0;
            // Bars rise from bottom; 100% reaches one line height below tempBottom, 50% half that
            // span, and each bar is 70% of its column wide.
            if (pop > 0) canvas.drawRect(x - step * 0.35f, (float) (bottom - pop / 100 * (bottom - tempBottom - lineHeight)), x + step * 0.35f, bottom, bar);
            if (i % labelEvery == 0) {
                canvas.drawCircle(x, y, 3 * density, text);
                canvas.drawText(Math.round(t) + "\u00B0", x, y - text.getTextSize() * 0.6f, text);
                // Labelled hours show their percentage even when it is 0.
                canvas.drawText(Math.round(pop) + "%", x, bottom + lineHeight * 0.8f, text);
                canvas.drawText(hourFormat.format(f.validBegin).toLowerCase(Locale.getDefault()), x, bottom + lineHeight * 1.8f, text);
            }
        }
        // The path is drawn after the bars so the line lies on top of them.
        canvas.drawPath(path, line);
    }
}
