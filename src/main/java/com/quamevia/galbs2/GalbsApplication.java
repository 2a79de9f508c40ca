/*
 * Sets up process-wide services and shared state for the app. onCreate opens the private
 * preferences file, the greenDAO database, the image loader, the cloud client, the device language
 * and the OkHttp client, in that order, and later callers reach them through static getters.
 * Activities call applyTheme and initDeviceSettings while they are being created, so both rely on
 * onCreate having run first. The account is persisted in AppPreferences and read back on every
 * getAccount, while the selected watch id lives only in memory and falls back to "-1".
 */
package com.quamevia.galbs2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.quamevia.cloud.client.CloudClient;
import com.quamevia.galbs2.dao.DaoMaster;
import com.quamevia.galbs2.dao.DaoSession;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.ConfigManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局App
 */
public class GalbsApplication extends Application {
    /**
     * Application context captured in onCreate; it is null until then.
     */
    Context appContext;
    /**
     * Static so DAO code can reach the session through getDaoSession without holding the
     * Application; it is null until initDatabase runs.
     */
    private static DaoSession daoSession;
    private static DaoMaster daoMaster;
    private static SQLiteDatabase database;
    /**
     * Assigned in onCreate; applyTheme reads the theme mode from it, so theming depends on
     * onCreate having run.
     */
    private AppPreferences settings = null;
    //当前账号
    private String account = "";
    //主界面选择的手表id
    String selectedId = "-1";

    public void resetState() {
    }
    private static SharedPreferences preferences;

    /*
     * Update device language
     */
    public static void initDeviceSettings(Context context) {
        // Reads the stored language and hands it to ConfigManager. This runs at startup and again
        // in each base activity's onCreate, so a language saved in preferences reaches every
        // activity created afterwards.
        ConfigManager.getInstance(context).setLanguage(AppPreferences.getInstance().getLanguage());
    }
    public static SharedPreferences getPreferences() {
        // Returns the preferences opened in onCreate, or null before that.
        return preferences;
    }
    /*
     * Initialize image loader
     */
    private synchronized void initImageLoader(Context context) {
        // ImageLoader is a process singleton, so it is configured only the first time;
        // synchronized stops two callers from both passing this check.
        if (!ImageLoader.getInstance().isInited()) {
            // Uses thread priority 3, keeps one cached size per image in memory, names disk cache
            // files by MD5, and takes tasks LIFO so the most recently requested images load first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }


    /*
     * Get database session
     */
    public static synchronized DaoSession getDaoSession() {
        // Returns the session built by initDatabase, or null if called before onCreate.
        return daoSession;
    }

    /*
     * Initialize database
     */
    private void initDatabase() {
        // Opens or creates "galbs.db" through the generated DevOpenHelper. The writable database,
        // master and session are then kept in static fields for the life of the process.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "galbs.db", null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    /**
     * Apply title theme to activity
     */
    public void applyTheme(AppEnums.TitleMode titleMode, Activity activity) {
        // 1: default, 2: second, 3: elder theme
        int theme = settings.getThemeMode();
        // Any theme value other than 1, 2 or 3 falls back to the default style. For example, mode
        // 0 with ExistTitle yields app_default_theme. NoTitle selects the main-activity styles and
        // ExistTitle the styles for screens with an action bar; any other titleMode sets no theme.
        switch (titleMode) {
            case NoTitle:
                if (1 == theme) {
                    activity.setTheme(R.style.app_main_activity_default_theme);
                } else if (2 == theme) {
                    activity.setTheme(R.style.app_main_activity_second_theme);
                } else if (3 == theme) {
                    activity.setTheme(R.style.app_main_activity_elder_theme);
                } else {
                    activity.setTheme(R.style.app_main_activity_default_theme);
                }
                break;
            case ExistTitle:
                if (1 == theme) {
                    activity.setTheme(R.style.app_default_theme);
                } else if (2 == theme) {
                    activity.setTheme(R.style.app_second_theme);
                } else if (3 == theme) {
                    activity.setTheme(R.style.app_elder_theme);
                } else {
                    activity.setTheme(R.style.app_default_theme);
                }
                break;
        }
    }

    /**
     * Initialize HTTP client
     */
    private void initHttpClient() {
        // Connect and read timeouts are both 60000 ms (60 s); initClient makes this the client
        // that OkHttpUtils requests use.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 設置当前账号
     */
    public synchronized void setAccount(String id) {
        // Persists the id with setOrderId, which is where getAccount reads it back from.
        account = id;
        AppPreferences.getInstance().setOrderId(id);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex here, before onCreate, so classes in secondary dex files can be loaded
        // from then on.
        MultiDex.install(this);
    }

    /**
     * 設置当前手表ID
     */
    public void setSelectedId(String id) {
        // Null or empty ids become "-1", the field's starting value, so getSelectedId never
        // returns null.
        if (TextUtils.isEmpty(id)) {
            selectedId = "-1";
        } else {
            selectedId = id;
        }

    }

    public String getAccount() {
        // The stored order id overwrites the field on every call, so the persisted value wins over
        // the in-memory one.
        account = AppPreferences.getInstance().getOrderId();
        return account;
    }

    public String getSelectedId() {
        return selectedId;
    }
    /*
     * Enter 'main' function
     */

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Opens the private preferences file that getPreferences exposes.
        preferences = appContext.getSharedPreferences("com.android.tcd.galbs.GALBS_SPF_FILE_NAME",
                MODE_PRIVATE);
        settings = AppPreferences.getInstance();
        // Initializes the Baidu map SDK before any map component is used.
        SDKInitializer.initialize(this);
        initDatabase();
        initImageLoader(appContext);
        CloudClient.init(this.appContext);
        // Applies the saved language once AppPreferences and ConfigManager are available.
        GalbsApplication.initDeviceSettings(this.getApplicationContext());
        initHttpClient();
    }
}
