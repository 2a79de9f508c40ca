package com.quamevia.galbs2;

import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.utils.AppPreferences;

import java.lang.reflect.Field;

/**
 * Clears the statics a test's earlier application left behind, so that each test starts fresh.
 */
public final class TestApp {

    public static void reset() {
        try {
            Field instance = AppPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        GalbsAllData.setAppConfigNull();
        GalbsAllData.setHdConfigNull();
        GalbsAllData.setNoOperationCfgNull();
    }
}
