package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #10's screens. The guardians are the watch's
 * list "guardians" (items of GuardianEntity's fields), which GUARDIAN_LIST_QUERY answers.
 */
class GuardianHandlers {

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
        // Body: type (1, 0 = not main), nickname (19), phone (19). The watch tells its guardians
        // by a GUARDIAN_ADD push.
        handlers.put(CommandType.GUARDIAN_ADD, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                JsonObject guardian = new JsonObject();
                guardian.addProperty("isMain", request.number(1));
                guardian.addProperty("nickName", request.string(19));
                guardian.addProperty("phone", request.string(19));
                guardian.addProperty("serverTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                guardian.addProperty("cornet", "");
                guardian.addProperty("headUrl", "");
                store.list(watch, "guardians").add(guardian);

                JsonObject push = new JsonObject();
                push.addProperty("respType", CommandType.GUARDIAN_ADD.getCode());
                push.addProperty("sender", request.phone);
                push.addProperty("opStatus", 1);
                store.push(request.phone, push);
                return StandInServer.state(1);
            }
        });
        // Body: the phone (32) of a guardian other than the main one.
        handlers.put(CommandType.GUARDIAN_DELETE, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                remove(store.list(watch, "guardians"), request.string(32));
                return StandInServer.state(1);
            }
        });
        // Every guardian but the main one goes.
        handlers.put(CommandType.GUARDIAN_CLEAR, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                remove(store.list(watch, "guardians"), null);
                return StandInServer.state(1);
            }
        });
    }

    /**
     * Removes the guardians that are not main with this phone, or all of them for null.
     */
    private static void remove(JsonArray guardians, String phone) {
        for (Iterator<JsonElement> it = guardians.iterator(); it.hasNext(); ) {
            JsonObject guardian = it.next().getAsJsonObject();
            if (guardian.get("isMain").getAsInt() != 1
                    && (phone == null || phone.equals(guardian.get("phone").getAsString()))) {
                it.remove();
            }
        }
    }
}
