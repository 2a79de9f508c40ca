/*
 * Answers each registered setting command from the store alone: an unknown phone gets state 0; a
 * set request skips its first body byte, writes the values after it into the watch's settings and
 * answers state 1; an inquiry answers state 1 with each field taken from those settings, else from
 * the watch's data-file entry, else from a fixed default such as 0, 5 or an empty list.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.util.ArrayList;
import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #6's screens. Each set request keeps what it
 * is sent in the watch's settings, under the app config's field names; each inquiry answers what
 * was kept, or the watch's own value from the data file, or a default.
 */
class SettingHandlers {

    /**
     * Answers an inquiry: state 1 and each field (answer name, settings name, default).
     */
    private static StandInServer.Handler inquiry(final Object[][] fields) {
        return new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                JsonObject answer = StandInServer.state(1);
                for (Object[] field : fields) {
                    answer.add((String) field[0], value(store, watch, (String) field[1], field[2]));
                }
                return answer;
            }
        };
    }

    static JsonElement value(Store store, JsonObject watch, String name, Object fallback) {
        JsonObject settings = store.settings(watch);
        if (settings.has(name)) {
            return settings.get(name);
        }
        if (watch.has(name)) {
            return watch.get(name);
        }
        return new Gson().toJsonTree(fallback);
    }

    /**
     * Keeps the body's second byte (after the state byte) under this settings name.
     */
    private static StandInServer.Handler switchOf(final String name) {
        return new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                request.number(1);
                store.settings(watch).addProperty(name, request.number(1));
                return StandInServer.state(1);
            }
        };
    }

    /**
     * Keeps a health switch: state byte, on (1) or off, then the interval in the given width.
     */
    private static StandInServer.Handler healthSwitch(final String name, final int intervalWidth) {
        return new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                request.number(1);
                JsonObject settings = store.settings(watch);
                settings.addProperty(name, request.number(1) == 1 ? 1 : 0);
                settings.addProperty(name + "_Interval", request.number(intervalWidth));
                return StandInServer.state(1);
            }
        };
    }

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
        handlers.put(CommandType.HEALTH_SLEEP_SETTINT_INQUIRE, inquiry(new Object[][]{{"isSleep", "isSleep", 0}}));
        handlers.put(CommandType.HEALTH_SLEEP_SWITCH, switchOf("isSleep"));
        handlers.put(CommandType.SETTING_FRIEND_ON_OFF_INQUIRE,
                inquiry(new Object[][]{{"isFriendSwitch", "isFriend", 0}}));
        handlers.put(CommandType.SETTING_FRIEND_ON_OFF_SET, switchOf("isFriend"));
        handlers.put(CommandType.SETTING_NOTIFICATION_TYPE_INQUIRE,
                inquiry(new Object[][]{{"alarmType", "msgRecType", 1}}));
        handlers.put(CommandType.SETTING_NOTIFICATION_TYPE_SET, switchOf("msgRecType"));
        handlers.put(CommandType.SETTING_POWER_MODE_INQUIRE, inquiry(new Object[][]{{"powerMode", "batPat", 1}}));
        handlers.put(CommandType.SETTING_TIME_ON_OFF_INQUIRE, inquiry(new Object[][]{
                {"isTimeSwitch", "isTimeSwitch", 0}, {"powerOnTime", "powerOnTime", ""},
                {"powerOffTime", "powerOffTime", ""}}));
        handlers.put(CommandType.SETTING_TIME_ON_OFF_SET, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                request.number(1);
                long type = request.number(1);
                String timeOn = request.string(5);
                String timeOff = request.string(5);
                JsonObject settings = store.settings(watch);
                // 1 on, 2 off, 3 both times and on.
                settings.addProperty("isTimeSwitch", type == 2 ? 0 : 1);
                if (type == 3) {
                    settings.addProperty("powerOnTime", timeOn);
                    settings.addProperty("powerOffTime", timeOff);
                }
                return StandInServer.state(1);
            }
        });
        handlers.put(CommandType.HEALTH_PEDOMETER_SETTING_INQUIRE, inquiry(new Object[][]{
                {"odograph", "odograph", 0}, {"odograph_Interval", "odograph_Interval", 5}}));
        handlers.put(CommandType.HEALTH_PEDOMETER_SWITCH, healthSwitch("odograph", 1));
        handlers.put(CommandType.HEALTH_BLOOD_SETTING_INQUIRE, inquiry(new Object[][]{
                {"bloodp", "bloodp", 0}, {"bloodp_Interval", "bloodp_Interval", 5}}));
        handlers.put(CommandType.HEALTH_BLOOD_MOINITOR_SWITCH, healthSwitch("bloodp", 2));
        handlers.put(CommandType.HEALTH_THERMOMETER_SETTINT_INQUIRE, inquiry(new Object[][]{
                {"bodyTemp", "bodyTemp", 0}, {"bodyTemp_Interval", "bodyTemp_Interval", 10}}));
        handlers.put(CommandType.HEALTH_THERMOMETER_SWITCH, healthSwitch("bodyTemp", 2));
        handlers.put(CommandType.SETTING_TIMEQUANTUM_TYPE_INQUIRE,
                inquiry(new Object[][]{{"items", "timeQuantums", new ArrayList<Object>()}}));
    }
}
