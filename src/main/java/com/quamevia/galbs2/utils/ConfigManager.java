package com.quamevia.galbs2.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language the user chose to the app's resources.
 */
public class ConfigManager {

    private final Context context;

    private ConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConfigManager getInstance(Context context) {
        return new ConfigManager(context);
    }

    public void setLanguage(AppEnums.Language language) {
        Locale locale = language == AppEnums.Language.SystemDefault
                ? Resources.getSystem().getConfiguration().locale
                : Locale.forLanguageTag(language.localeTag);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The app's language as a lower-case tag, such as "zh-cn".
     */
    public static String getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.US);
    }
}
