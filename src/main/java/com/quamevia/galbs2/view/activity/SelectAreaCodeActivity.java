/*
 * Picks the list language from the device locale's country: Chinese for CN, HK and TW, English
 * otherwise. It builds CountryCodeAdapter with that language and finishes with the tapped row's
 * entry.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.view.adapter.CountryCodeAdapter;

/**
 * Lists the countries with their codes; a tap returns the row ("name:code") as area_code_flag with
 * result 5.
 */
public class SelectAreaCodeActivity extends BaseSwipeBackActivity {

    private CountryCodeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area_code);
        // The same language as the log-in screen's country check
        String country = getResources().getConfiguration().locale.getCountry();
        AppEnums.Language language = AppEnums.Language.English;
        // Only the region is compared, so, for example, a Chinese-language locale set to region SG
        // gets the English names.
        if (country.equals("CN") || country.equals("HK") || country.equals("TW")) {
            language = AppEnums.Language.Chinese;
        }
        adapter = new CountryCodeAdapter(this, language);
        ListView areaCodeList = (ListView) findViewById(R.id.area_code_list);
        areaCodeList.setAdapter(adapter);
        areaCodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When getCountryEntry returns null, the tap is ignored and no result is set.
                String entry = adapter.getCountryEntry(position);
                if (entry != null) {
                    Intent data = new Intent();
                    data.putExtra("area_code_flag", entry);
                    // The result code is 5 rather than RESULT_OK, so the caller must match 5;
                    // pressing back instead gives RESULT_CANCELED with no data.
                    setResult(5, data);
                    finish();
                }
            }
        });
    }
}
