/*
 * Shows, read-only, which features a preset power mode turns on. The title comes from the
 * POWER_TYPE extra, and each of six switch images shows on or off from the matching field of the
 * PowerModeCfg extra. It reuses the custom mode's layout and attaches no listeners.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.PowerModeCfg;

/**
 * Shows what a preset power mode (POWER_TYPE 0 save, 1 balance, 2 performance) turns on, from the
 * "PowerModeCfg" extra. A preset is not edited here; the custom mode has ActivityPowerModeCustom.
 */
public class ActivityPowerMode extends BaseSwipeBackActivity {
    /**
     * Indexed by POWER_TYPE: 0 save, 1 balance, 2 performance.
     */
    private int[] modeNameResIds = {
            R.string.mode_power_save, R.string.mode_power_balance, R.string.mode_power_performance
    };
    /**
     * Kept in the same order as the states array in onCreate.
     */
    private int[] switchIds = {
            R.id.alarm_power_low_switch, R.id.syn_time_switch, R.id.alarm_fall_against_switch,
            R.id.sport_pedemoter_switch, R.id.guard_blood_switch, R.id.guard_temperature_switch
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_mode_custom);
        // With no POWER_TYPE extra, index 0 selects the save mode title.
        setTitleRes(modeNameResIds[getIntent().getIntExtra("POWER_TYPE", 0)]);
        PowerModeCfg cfg = (PowerModeCfg) getIntent().getSerializableExtra("PowerModeCfg");
        // For each index, the value in this array drives the switch with the same index in
        // switchIds.
        int[] states = {cfg.batAlarm, cfg.syncTime, cfg.falloff, cfg.odograph, cfg.bloodp, cfg.bodyTemp};
        for (int i = 0; i < switchIds.length; i++) {
            ((ImageView) findViewById(switchIds[i]))
                    .setImageResource(1 == states[i] ? R.drawable.switch_on : R.drawable.switch_off);
        }
    }
}
