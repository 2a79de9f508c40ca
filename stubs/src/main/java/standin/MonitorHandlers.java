package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #9's screens. A photo or recording asked of
 * the watch comes back by push as the address of its file (the watch's "photo" or "recording", a
 * file under stubs/server/files/, which files() serves); a watch without one says it failed
 * (opStatus 0) or stays silent. The anti-harassment groups are the watch's "whiteList", changed
 * by what the app sends.
 */
class MonitorHandlers {

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
        handlers.put(CommandType.LOCATION_PHOTO_MINTOR, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                JsonObject state = ChatHandlers.push(CommandType.LOCATION_PHOTO_MINTOR_STATE, request.phone);
                state.addProperty("opStatus", watch.has("photo") ? 1 : 0);
                store.push(request.phone, state);
                if (watch.has("photo")) {
                    JsonObject photo = ChatHandlers.push(CommandType.LOCATION_PHOTO_MINTOR, request.phone);
                    photo.addProperty("downFile", file(watch.get("photo").getAsString()));
                    store.push(request.phone, photo);
                }
                return StandInServer.state(1);
            }
        });
        handlers.put(CommandType.RECORD_MONITOR, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                if (watch.has("recording")) {
                    JsonObject recording = ChatHandlers.push(CommandType.RECORD_MONITOR, request.phone);
                    recording.addProperty("downFile", file(watch.get("recording").getAsString()));
                    store.push(request.phone, recording);
                }
                return StandInServer.state(1);
            }
        });
        handlers.put(CommandType.CARE_ANTIHARASSMENT_LIST_INQUIRE, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                JsonObject answer = StandInServer.state(1);
                answer.add("items", store.list(watch, "whiteList"));
                return answer;
            }
        });
        // A MessagePacket: change type, mode, kind, the group's title and (mode 2) the command
        // XGSJHM#oldPhone#name#phone#. State 0 when the group has no such phone.
        handlers.put(CommandType.CARE_ANTIHARASSMENT_PHONE_MODIFY, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                request.number(1);
                int mode = (int) request.number(1);
                request.number(1);
                String title = request.string((int) request.number(4));
                if (mode != 2) {
                    return StandInServer.state(0);
                }
                String[] command = request.string((int) request.number(4)).split("#");
                for (JsonElement group : store.list(watch, "whiteList")) {
                    if (!group.getAsJsonObject().get("title").getAsString().equals(title)) {
                        continue;
                    }
                    for (JsonElement phone : group.getAsJsonObject().getAsJsonArray("phones")) {
                        if (phone.getAsJsonObject().get("phone").getAsString().equals(command[1])) {
                            phone.getAsJsonObject().addProperty("name", command[2]);
                            phone.getAsJsonObject().addProperty("phone", command[3]);
                            return StandInServer.state(1);
                        }
                    }
                }
                return StandInServer.state(0);
            }
        });
    }

    /**
     * The address the app fetches a file of stubs/server/files/ at.
     */
    static String file(String name) {
        return "http://127.0.0.1:" + StandInServer.PORT + "/files/" + name;
    }
}
