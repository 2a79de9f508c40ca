/*
 * Turns each period in the extra into a 'start - end' row, and shows the empty view when the extra
 * or its items are missing.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.InquiryTQDataResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the time periods in which the watch is disabled, as handed in the "TimeQuantum_set" extra.
 */
public class TimeQuantumActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_quantum);
        InquiryTQDataResp data = (InquiryTQDataResp) getIntent().getSerializableExtra("TimeQuantum_set");
        List<String> periods = new ArrayList<String>();
        // A missing extra or a missing item list gives an empty list rather than a crash.
        if (data != null && data.items != null) {
            for (InquiryTQDataResp.TimeQuantum item : data.items) {
                periods.add(item.startTime + " - " + item.endTime);
            }
        }
        ListView list = (ListView) findViewById(R.id.time_quantum_list);
        // The ListView shows time_quantum_empty whenever the adapter has no rows.
        list.setEmptyView(findViewById(R.id.time_quantum_empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, periods));
    }
}
