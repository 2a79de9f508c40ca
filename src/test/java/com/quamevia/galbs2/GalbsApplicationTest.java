/*
 * Checks under Robolectric that the application sets itself up at start: the installed application
 * is GalbsApplication, its DAO session has an empty alarm table, the image loader is initialised
 * and preferences exist. It also checks that applyTheme and initDeviceSettings follow values
 * written to AppPreferences.
 */
package com.quamevia.galbs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.ConfigManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalbsApplicationTest {

    @Test
    public void startsWithItsDatabaseAndServices() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GalbsApplication);
        assertEquals(0, GalbsApplication.getDaoSession().getAlarmMsgDao().count());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(GalbsApplication.getPreferences());
    }

    @Test
    public void themeAndLanguageFollowThePreferences() {
        GalbsApplication app = (GalbsApplication) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // With theme mode 3, the title mode picks the variant: ExistTitle expects app_elder_theme
        // and NoTitle the main-activity elder theme.
        AppPreferences.getInstance().setThemeMode(3);
        app.applyTheme(AppEnums.TitleMode.ExistTitle, activity);
        assertEquals(R.style.app_elder_theme, shadowTheme(activity));
        app.applyTheme(AppEnums.TitleMode.NoTitle, activity);
        assertEquals(R.style.app_main_activity_elder_theme, shadowTheme(activity));

        AppPreferences.getInstance().setLanguage(AppEnums.Language.German);
        // initDeviceSettings is run again after the change so the new language is applied; German
        // is expected to give the locale string de-de.
        GalbsApplication.initDeviceSettings(app);
        assertEquals("de-de", ConfigManager.getLocale(app));
    }

    private static int shadowTheme(Activity activity) {
        // Reads the theme resource id last set on the activity, through Robolectric's activity
        // shadow.
        return org.robolectric.Shadows.shadowOf(activity).callGetThemeResId();
    }
}
