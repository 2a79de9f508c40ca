/*
 * Shows the language names as a single-choice list with the saved language checked. A tap saves
 * the chosen Language in both AppPreferences and ConfigManager, then closes the screen.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.ConfigManager;

/**
 * Picks the app's language. The names in app_language_names follow AppEnums.Language's order.
 */
public class SwitchAppLanguageActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_app_language);
        ListView languageList = (ListView) findViewById(R.id.language_list);
        languageList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.app_language_names)));
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The saved language's ordinal is its row, so the names array and the enum must keep the
        // same order and length.
        languageList.setItemChecked(AppPreferences.getInstance().getLanguage().ordinal(), true);
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps back to the enum by index; for example, row 1 is
                // values()[1]. Tapping the row that is already checked still saves it again and
                // closes.
                AppEnums.Language language = AppEnums.Language.values()[position];
                AppPreferences.getInstance().setLanguage(language);
                ConfigManager.getInstance(context).setLanguage(language);
                finish();
            }
        });
    }
}
