package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #4's screens. "Locate now" has an online
 * watch report its position (the watch object's "position") at the server's time: kept in the
 * watch's "track" for the track query (receiveMode 0, polled) or pushed as LOCATION_PUSH
 * (receiveMode 1). The data file's track points carry "minutesAgo" instead of a time. Fences are
 * kept in the watch's "fences", numbered from 1.
 */
class PositionHandlers {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
        handlers.put(CommandType.LOCATION, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                int online = watch.get("online").getAsInt();
                int mode = watch.has("receiveMode") ? watch.get("receiveMode").getAsInt() : 0;
                JsonObject answer = StandInServer.state(1);
                answer.addProperty("serverTime", format(new Date()));
                answer.addProperty("dataReceMode", mode);
                JsonObject item = new JsonObject();
                item.addProperty("phone", request.phone);
                item.addProperty("online", online);
                JsonArray items = new JsonArray();
                items.add(item);
                answer.add("onlineItems", items);
                if (online == 1 && watch.has("position")) {
                    JsonObject point = watch.getAsJsonObject("position").deepCopy();
                    point.addProperty("createTime", format(new Date()));
                    if (mode == 0) {
                        store.list(watch, "track").add(point);
                    } else {
                        JsonObject push = ChatHandlers.push(CommandType.LOCATION_PUSH, request.phone);
                        push.addProperty("opStatus", 1);
                        push.add("battery", watch.get("battery"));
                        push.add("locationType", point.get("locationType"));
                        JsonArray datas = new JsonArray();
                        datas.add(point);
                        push.add("datas", datas);
                        store.push(request.phone, push);
                    }
                }
                return answer;
            }
        });
        handlers.put(CommandType.TRACK_QUERY, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                String start = request.string(19);
                String end = request.string(19);
                JsonArray datas = new JsonArray();
                for (JsonElement element : store.list(watch, "track")) {
                    JsonObject point = element.getAsJsonObject().deepCopy();
                    if (point.has("minutesAgo")) {
                        long ago = point.remove("minutesAgo").getAsLong() * 60000;
                        point.addProperty("createTime", format(new Date(System.currentTimeMillis() - ago)));
                    }
                    String time = point.get("createTime").getAsString();
                    if (time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
                        datas.add(point);
                    }
                }
                JsonObject answer = StandInServer.state(1);
                answer.add("battery", watch.get("battery"));
                answer.add("datas", datas);
                return answer;
            }
        });
        handlers.put(CommandType.ELETRONIC_FENCE_LIST_QUERY, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                JsonObject answer = StandInServer.state(1);
                answer.add("items", store.list(watch, "fences"));
                return answer;
            }
        });
        handlers.put(CommandType.ELETRONIC_FENCE_ADD, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                JsonArray fences = store.list(watch, "fences");
                JsonObject fence = readFence(request);
                long id = 0;
                for (JsonElement f : fences) {
                    id = Math.max(id, f.getAsJsonObject().get("id").getAsLong());
                }
                fence.addProperty("id", id + 1);
                fences.add(fence);
                return sent(request);
            }
        });
        handlers.put(CommandType.ELETRONIC_FENCE_MODIFY, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                JsonObject fence = readFence(request);
                String id = request.string(50);
                JsonArray fences = store.list(watch, "fences");
                int i = indexOf(fences, id);
                if (i < 0) {
                    return StandInServer.state(0);
                }
                fence.addProperty("id", Long.parseLong(id));
                fences.set(i, fence);
                return sent(request);
            }
        });
        handlers.put(CommandType.ELETRONIC_FENCE_DELETE, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                request.number(1);
                JsonArray fences = store.list(watch, "fences");
                int i = indexOf(fences, request.string(50));
                if (i < 0) {
                    return StandInServer.state(0);
                }
                fences.remove(i);
                return sent(request);
            }
        });
    }

    /** The place of the fence of this id in the list, or -1. */
    private static int indexOf(JsonArray fences, String id) {
        for (int i = 0; i < fences.size(); i++) {
            if (fences.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A fence as FencePacket writes it: status, type, alert type, alert time, title, lon, lat,
     * radius.
     */
    private static JsonObject readFence(Request request) {
        request.number(1);
        JsonObject fence = new JsonObject();
        fence.addProperty("fenceType", request.number(1));
        fence.addProperty("alertType", request.number(1));
        fence.addProperty("alertTime", request.number(4));
        fence.addProperty("title", request.string(50));
        fence.addProperty("lon", request.decimal());
        fence.addProperty("lat", request.decimal());
        fence.addProperty("radius", request.number(4));
        return fence;
    }

    /**
     * The answer to a command relayed to the watch: its message id.
     */
    private static JsonObject sent(Request request) {
        JsonObject answer = StandInServer.state(1);
        answer.addProperty("msgID", Long.valueOf(request.code) % 100000);
        return answer;
    }

    private static String format(Date date) {
        return new SimpleDateFormat(TIME, Locale.US).format(date);
    }
}
