/*
 * Checks the radio button for the saved theme mode, saves the mode of whichever button is picked,
 * then finishes.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.AppPreferences;

/**
 * Picks the app's theme (1 default, 2 second, 3 elder), which the screens opened after it apply.
 */
public class SwitchAppThemeActivity extends BaseSwipeBackActivity {

    private static final int[] THEME_BUTTONS = {R.id.theme_default, R.id.theme_second, R.id.theme_elder};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_app_theme);
        final AppPreferences prefs = AppPreferences.getInstance();
        RadioGroup themeGroup = (RadioGroup) findViewById(R.id.theme_group);
        int mode = prefs.getThemeMode();
        // Modes 1 to 3 map to indices 0 to 2; any other saved value, such as 0, checks the default
        // button.
        themeGroup.check(THEME_BUTTONS[mode >= 1 && mode <= 3 ? mode - 1 : 0]);
        // The listener is attached after the initial check, so that check neither saves nor
        // finishes the screen.
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < THEME_BUTTONS.length; i++) {
                    if (THEME_BUTTONS[i] == checkedId) {
                        // Index i stores mode i + 1; for example, the elder button at index 2
                        // saves mode 3.
                        prefs.setThemeMode(i + 1);
                    }
                }
                finish();
            }
        });
    }
}
