/*
 * Shows one line per health measurement that the watch's hardware config supports, each with its
 * measuring interval from the app config. refresh reads both configs from GalbsAllData when the
 * view is built and again each time the fragment becomes visible. An interval saved elsewhere,
 * such as by ActivityTemperatureSet, therefore appears when the user returns.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.HardwardConfig;

/**
 * 健康: the watch's health measurements (steps, blood pressure, temperature) that its modules
 * support, each with the interval the watch measures at.
 */
public class HealthFragment extends Fragment {
    private TextView pedometerText;
    private TextView bloodText;
    private TextView temperatureText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_health, container, false);
        pedometerText = (TextView) v.findViewById(R.id.health_pedometer_text);
        bloodText = (TextView) v.findViewById(R.id.health_blood_text);
        temperatureText = (TextView) v.findViewById(R.id.health_temperature_text);
        refresh();
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding skips the reload; only becoming visible reads the configs again.
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        HardwardConfig hdConfig = GalbsAllData.getHdConfig();
        AppConfigration appConfig = GalbsAllData.getAppConfig();
        // Until both configs are loaded, the three texts keep their layout defaults.
        if (hdConfig == null || appConfig == null) {
            return;
        }
        show(pedometerText, hdConfig.ydjb, R.string.health_pedometer, appConfig.odograph_Interval);
        show(bloodText, hdConfig.xyjk, R.string.health_blood, appConfig.bloodp_Interval);
        show(temperatureText, hdConfig.twjk, R.string.health_temperature, appConfig.bodyTemp_Interval);
    }

    private void show(TextView text, int enabled, int labelRes, int interval) {
        // A module flag of 1 shows the line and any other value hides it, but the text is set
        // either way.
        text.setVisibility(enabled == 1 ? View.VISIBLE : View.GONE);
        text.setText(getString(labelRes, interval));
    }
}
