/*
 * Shows a single-choice dialog for the unit system and applies the pick to the forecast SDK. The
 * preselected row comes from the application's metric flag. A click sets both the forecast
 * controller's units and the global SDKConfiguration measurement system, logs the choice and
 * closes the dialog.
 */
package com.bradanor.mobilemet.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bradanor.mobilemet.R;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.sybemex.forecastsdk.controllers.BaronForecast;

public class UnitPrefsDialog extends DialogFragment
{
    private SybeMexApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Cached in onCreate because onCreateDialog, which runs after it, reads the metric flag
        // from it to preselect a row.
        app = SybeMexApplication.getInstance();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);

        builder.setTitle(R.string.units);

        // Row 0 is metric and row 1 is English, so with getUseMetric() true the dialog opens with
        // row 0 checked.
        builder.setSingleChoiceItems(R.array.unitOptions, app.getUseMetric() ? 0 : 1, (dialog, which) ->
        {
            if (which == 0)
            {
                BaronForecast.getInstance().setForecastUnits(BaronForecast.BSForecastUnits.Metric);
                SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Metric;

                Util.logEvent(getActivity().getApplicationContext(), "unit system chosen -- metric");
            }
            else
            {
                BaronForecast.getInstance().setForecastUnits(BaronForecast.BSForecastUnits.Standard);
                SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial;

                Util.logEvent(getActivity().getApplicationContext(), "unit system chosen -- english");
            }

            // The builder sets no confirm button, so the dialog is closed as soon as a row is
            // picked.
            getDialog().dismiss();
        });

        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }
}
