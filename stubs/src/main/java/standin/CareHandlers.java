package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #5's screens. The weather is what the watch
 * would fetch: the "weather" of its entry in the data file, pushed to the account when the watch is
 * online.
 */
class CareHandlers {

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
        handlers.put(CommandType.ONLINE_STATE_QUERY, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                return watch == null ? StandInServer.state(0) : online(request.phone, watch);
            }
        });
        handlers.put(CommandType.LOCATION_WEATHER, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                if (watch.get("online").getAsInt() == 1 && watch.has("weather")) {
                    JsonObject push = new JsonObject();
                    push.addProperty("msgId", Long.valueOf(request.code) % 100000);
                    push.addProperty("respType", CommandType.LOCATION_WEATHER.getCode());
                    push.addProperty("sender", request.phone);
                    push.addProperty("opStatus", 1);
                    push.add("weatherData", watch.get("weather"));
                    store.push(request.phone, push);
                }
                return online(request.phone, watch);
            }
        });
        handlers.put(CommandType.SETTING_TIME_SYNC_SWITCH, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(0);
                }
                request.number(1);
                store.settings(watch).addProperty("syncTime", request.number(1) == 1 ? 1 : 0);
                return online(request.phone, watch);
            }
        });
    }

    /**
     * A success answer that tells whether the watch is online.
     */
    static JsonObject online(String phone, JsonObject watch) {
        JsonObject item = new JsonObject();
        item.addProperty("phone", phone);
        item.addProperty("online", watch.get("online").getAsInt());
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject answer = StandInServer.state(1);
        answer.add("onlineItems", items);
        return answer;
    }
}
