package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #11's screens. The watch's software modules
 * come from the data file ("modules": one flag each, as HardwareConfig names them); its whole
 * configuration is what the other screens stored in its settings, with its guardians; the newest
 * app version is the data file's "update", whose package the server serves under /update/.
 */
class MainHandlers {

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
        handlers.put(CommandType.DEVICES_SOFTWARE_ENABLE_MODULE, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                JsonObject answer = StandInServer.state(1);
                if (watch.has("modules")) {
                    for (Map.Entry<String, JsonElement> flag : watch.getAsJsonObject("modules").entrySet()) {
                        answer.add(flag.getKey(), flag.getValue());
                    }
                }
                return answer;
            }
        });
        handlers.put(CommandType.GET_NOOPERATION_LIST, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                return StandInServer.state(store.watch(request.phone) == null ? 0 : 1);
            }
        });
        handlers.put(CommandType.DEVICES_SOFTWARE_ALL_SETTING, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                JsonObject answer = store.settings(watch).deepCopy();
                answer.addProperty("state", 1);
                // The health intervals as their inquiries answer them, stored or not.
                answer.add("odograph_Interval", SettingHandlers.value(store, watch, "odograph_Interval", 5));
                answer.add("bloodp_Interval", SettingHandlers.value(store, watch, "bloodp_Interval", 5));
                answer.add("bodyTemp_Interval", SettingHandlers.value(store, watch, "bodyTemp_Interval", 10));
                JsonObject account = store.account(request.phone);
                if (account != null && account.has("localization")) {
                    answer.add("localization", account.get("localization"));
                }
                JsonArray guardianItems = new JsonArray();
                for (JsonElement item : store.list(watch, "guardians")) {
                    JsonObject guardian = item.getAsJsonObject();
                    JsonObject jsonGuardian = new JsonObject();
                    jsonGuardian.add("guardian", guardian.get("phone"));
                    jsonGuardian.add("guardian_Time", guardian.get("serverTime"));
                    jsonGuardian.add("isMain", guardian.get("isMain"));
                    jsonGuardian.add("nickName", guardian.get("nickName"));
                    jsonGuardian.add("cornet", guardian.get("cornet"));
                    jsonGuardian.add("headUrl", guardian.get("headUrl"));
                    guardianItems.add(jsonGuardian);
                }
                answer.add("guardianItems", guardianItems);
                return answer;
            }
        });
        handlers.put(CommandType.CHECK_APP_UPDATE, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                long versionCode = request.number(4);
                JsonObject update = store.section("update");
                if (update == null) {
                    return StandInServer.state(0);
                }
                JsonObject answer = StandInServer.state(1);
                // Upgrade is offered only for a strictly newer version: a stored newVersionNum of
                // 12 against a request's 11 gives 1, and against 12 gives 0.
                answer.addProperty("isCanUpgrade", update.get("newVersionNum").getAsLong() > versionCode ? 1 : 0);
                for (String field : new String[]{"newVersionName", "newVersionNum", "upgradeInfo", "upgradeUrl"}) {
                    answer.add(field, update.get(field));
                }
                return answer;
            }
        });
        // The watch calls the guardian back when it is online.
        handlers.put(CommandType.VOICE_MONITOR, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                return watch == null ? StandInServer.state(0) : CareHandlers.online(request.phone, watch);
            }
        });
    }
}
