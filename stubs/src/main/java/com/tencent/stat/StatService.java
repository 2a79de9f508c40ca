package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Tencent MTA's StatService (the statistics SDK, not served here): it records each
 * custom event on this machine instead of reporting it, and logs it when debugging is on.
 */
public class StatService {

    private static final List<String> events = new ArrayList<String>();

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        String event = eventId + Arrays.toString(args);
        synchronized (events) {
            events.add(event);
        }
        if (StatConfig.debugEnable) {
            Log.d("StatService", event);
        }
    }

    /**
     * The events recorded so far, oldest first.
     */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }
}
