/*
 * Inflates the schedule layout and does nothing more.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevia.galbs2.R;

/**
 * 课程提醒界面: the care tab's schedule page.
 */
public class ScheduleFragment extends Fragment {

    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     */
    public ScheduleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }
}
