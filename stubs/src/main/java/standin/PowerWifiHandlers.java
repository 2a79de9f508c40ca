package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #7's screens. The power modes and the nearby
 * Wi-Fi networks are what the watch reports (data file: "powerModes", "wifiNearby",
 * "wifiConnected"); the settings it is sent are kept in Store.settings. The watch answers a Wi-Fi
 * refresh, connect or disconnect by push.
 */
class PowerWifiHandlers {

    /**
     * The flags of a power mode, in PowerModeCfg's names; a custom switch sets its own.
     */
    private static final String[] FLAGS = {"batAlarm", "syncTime", "falloff", "odograph", "bloodp", "bodyTemp"};

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
        handlers.put(CommandType.SETTING_POWER_MODE_SWITCH, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                request.number(1);
                store.settings(watch).addProperty("batPat", request.number(1));
                return ack(request, watch);
            }
        });
        handlers.put(CommandType.SETTING_POWER_MODE_CFG_INQUIRE, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                int mode = (int) request.number(1);
                if (watch == null || mode > 3) {
                    return StandInServer.state(0);
                }
                JsonObject cfg = watch.getAsJsonArray("powerModes").get(mode).getAsJsonObject().deepCopy();
                JsonObject settings = store.settings(watch);
                for (String flag : FLAGS) {
                    if (mode == 3 && settings.has(flag)) {
                        cfg.add(flag, settings.get(flag));
                    }
                }
                cfg.addProperty("state", 1);
                return cfg;
            }
        });
        // The custom mode's switches: the body's second byte is 1 for on, 2 for off.
        flag(handlers, CommandType.CARE_LOWER_BATTERY_SWITCH, "batAlarm");
        flag(handlers, CommandType.SETTING_TIME_SYNC_SWITCH, "syncTime");
        flag(handlers, CommandType.CARE_AGAINST_FALL_ALARM_SWITCH, "falloff");
        flag(handlers, CommandType.HEALTH_PEDOMETER_SWITCH, "odograph");
        flag(handlers, CommandType.HEALTH_BLOOD_MOINITOR_SWITCH, "bloodp");
        flag(handlers, CommandType.HEALTH_THERMOMETER_SWITCH, "bodyTemp");

        handlers.put(CommandType.HEALTH_SEDENTARY_SETTINT_INQUIRE, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                JsonObject settings = store.settings(watch);
                JsonObject answer = StandInServer.state(1);
                for (String key : new String[]{"isSedentary", "sedentaryAlarmType", "sedentaryInterval"}) {
                    answer.addProperty(key, settings.has(key) ? settings.get(key).getAsInt() : 0);
                }
                return answer;
            }
        });
        // SettingMessage: state, enable, interval (2 bytes), alarm type; off keeps interval and type.
        handlers.put(CommandType.HEALTH_SEDENTARY_SWITCH, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                JsonObject settings = store.settings(watch);
                request.number(1);
                long enable = request.number(1);
                long interval = request.number(2);
                long alarm = request.number(1);
                settings.addProperty("isSedentary", enable);
                if (enable == 1) {
                    settings.addProperty("sedentaryInterval", interval);
                    settings.addProperty("sedentaryAlarmType", alarm);
                }
                return StandInServer.state(1);
            }
        });

        handlers.put(CommandType.SETTING_INQUIRY_WIFI_LIST, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                JsonObject answer = ack(request, watch);
                answer.add("items", wifiList(watch, store.settings(watch)));
                return answer;
            }
        });
        handlers.put(CommandType.SETTING_FRESH_WIFI_LIST, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                if (online(watch)) {
                    JsonObject push = push(request, CommandType.SETTING_FRESH_WIFI_LIST, 1);
                    push.add("wifiList", wifiList(watch, store.settings(watch)));
                    store.push(request.phone, push);
                }
                return ack(request, watch);
            }
        });
        // BluetoothAddressMessage: MAC (6 bytes, all 0 when typed in), SSID (32), password length (2), password.
        handlers.put(CommandType.SETTING_CONNECT_WIFI, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                byte[] macBytes = request.bytes(6);
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(mac.length() > 0 ? "-" : "").append(String.format("%02X", b & 0xff));
                }
                String ssid = request.string(32);
                String password = request.string((int) request.number(2));
                if (online(watch)) {
                    JsonObject settings = store.settings(watch);
                    JsonObject network = null;
                    for (JsonElement item : watch.getAsJsonArray("wifiNearby")) {
                        if (item.getAsJsonObject().get("ssid").getAsString().equals(ssid)) {
                            network = item.getAsJsonObject();
                        }
                    }
                    int opStatus = -2;
                    if (network != null) {
                        String key = network.get("password").getAsString();
                        boolean known = password.isEmpty() && (key.isEmpty() || saved(watch, settings).contains(network.get("ssid")));
                        opStatus = known || key.equals(password) ? 1 : 0;
                        mac = new StringBuilder(network.get("mac").getAsString());
                    }
                    if (opStatus == 1) {
                        settings.addProperty("wifiConnected", ssid);
                        if (!saved(watch, settings).contains(network.get("ssid"))) {
                            saved(watch, settings).add(ssid);
                        }
                    }
                    JsonObject push = push(request, CommandType.SETTING_CONNECT_WIFI, opStatus);
                    push.addProperty("ssid", ssid);
                    push.addProperty("mac", mac.toString());
                    store.push(request.phone, push);
                }
                return ack(request, watch);
            }
        });
        handlers.put(CommandType.SETTING_DISCONNECT_WIFI, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                if (online(watch)) {
                    JsonObject settings = store.settings(watch);
                    boolean connected = !connected(watch, settings).isEmpty();
                    settings.addProperty("wifiConnected", "");
                    store.push(request.phone, push(request, CommandType.SETTING_DISCONNECT_WIFI, connected ? 1 : 0));
                }
                return ack(request, watch);
            }
        });
    }

    /**
     * Only if no other part answers it already: the care tab syncs the time too.
     */
    private static void flag(Map<CommandType, StandInServer.Handler> handlers, CommandType command, String flag) {
        handlers.putIfAbsent(command, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                request.number(1);
                store.settings(watch).addProperty(flag, request.number(1) == 1 ? 1 : 0);
                return ack(request, watch);
            }
        });
    }

    private static boolean online(JsonObject watch) {
        return watch.get("online").getAsInt() == 1;
    }

    /**
     * State 1 with the request's msg id and whether the watch is online.
     */
    private static JsonObject ack(Request request, JsonObject watch) {
        JsonObject answer = StandInServer.state(1);
        answer.addProperty("msgId", Long.parseLong(request.code) % Integer.MAX_VALUE);
        JsonObject pupil = new JsonObject();
        pupil.addProperty("phone", request.phone);
        pupil.addProperty("online", watch.get("online").getAsInt());
        JsonArray onlineItems = new JsonArray();
        onlineItems.add(pupil);
        answer.add("onlineItems", onlineItems);
        return answer;
    }

    private static JsonObject push(Request request, CommandType command, int opStatus) {
        JsonObject push = new JsonObject();
        push.addProperty("respType", command.getCode());
        push.addProperty("sender", request.phone);
        push.addProperty("opStatus", opStatus);
        return push;
    }

    private static String connected(JsonObject watch, JsonObject settings) {
        if (!settings.has("wifiConnected")) {
            settings.add("wifiConnected", watch.get("wifiConnected"));
        }
        return settings.get("wifiConnected").getAsString();
    }

    /**
     * The networks the watch has joined, so it needs no password for them again.
     */
    private static JsonArray saved(JsonObject watch, JsonObject settings) {
        if (!settings.has("wifiSaved")) {
            JsonArray saved = new JsonArray();
            saved.add(connected(watch, settings));
            settings.add("wifiSaved", saved);
        }
        return settings.getAsJsonArray("wifiSaved");
    }

    private static JsonArray wifiList(JsonObject watch, JsonObject settings) {
        JsonArray list = new JsonArray();
        for (JsonElement item : watch.getAsJsonArray("wifiNearby")) {
            JsonObject network = item.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("ssid", network.get("ssid"));
            entry.add("mac", network.get("mac"));
            entry.add("signalIntensity", network.get("signalIntensity"));
            entry.addProperty("isEncrypt", network.get("password").getAsString().isEmpty() ? 0 : 1);
            entry.addProperty("isConnect", network.get("ssid").getAsString().equals(connected(watch, settings)) ? 1 : 0);
            entry.addProperty("isConnectWIFI", saved(watch, settings).contains(network.get("ssid")) ? 1 : 0);
            list.add(entry);
        }
        return list;
    }
}
