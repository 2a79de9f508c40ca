package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #8's screens. A chat message is kept with the
 * watch's messages and answered as the watch (or the friend it went to) would: with a voice
 * message in the same chat (the watch's "voice" file), and from the watch also with its position
 * ("share"), both queued as pushes when the watch has them. The contacts are the watch's
 * "contacts".
 */
class ChatHandlers {

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
        // Without a chat group the body is the text alone; with one it is a MessagePacket: chat
        // type, mode, kind, the text and (mode 2) the receiver.
        handlers.put(CommandType.VOICE_TALK, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                int msgType = 0;
                String receiver = request.phone;
                String text;
                if (request.sourceId.isEmpty()) {
                    text = request.string(request.remaining());
                } else {
                    msgType = (int) request.number(1);
                    int mode = (int) request.number(1);
                    request.number(1);
                    text = request.string((int) request.number(4));
                    if (mode == 2) {
                        receiver = request.string((int) request.number(4));
                    }
                }
                JsonObject message = new JsonObject();
                message.addProperty("sender", request.mobile);
                message.addProperty("msgType", msgType);
                message.addProperty("revice", receiver);
                message.addProperty("content", text);
                store.list(watch, "messages").add(message);

                if (watch.has("voice")) {
                    JsonObject voice = watch.getAsJsonObject("voice");
                    JsonObject answer = push(CommandType.VOICE_TALK, msgType == 1 ? receiver : request.phone);
                    answer.addProperty("speakType", 1);
                    answer.add("nickName", msgType == 1 ? new JsonPrimitive(receiver) : store.account(request.phone).get("nickName"));
                    answer.addProperty("msgType", msgType);
                    answer.addProperty("bIMSI", request.sourceId);
                    answer.addProperty("revice", msgType == 2 ? receiver : request.mobile);
                    answer.add("recodeLen", voice.get("len"));
                    answer.addProperty("downFile", MonitorHandlers.file(voice.get("file").getAsString()));
                    store.push(request.phone, answer);
                }
                if (msgType == 0 && watch.has("share")) {
                    JsonObject share = watch.getAsJsonObject("share");
                    JsonObject position = push(CommandType.LOCATION_SHARE, request.phone);
                    position.add("lat", share.get("lat"));
                    position.add("lon", share.get("lon"));
                    position.add("posInfo", share.get("address"));
                    position.addProperty("imsi", request.sourceId);
                    store.push(request.phone, position);
                }
                return StandInServer.state(1);
            }
        });
        handlers.put(CommandType.CONTACT_LIST_QUERY, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.string(16));
                if (watch == null) {
                    return StandInServer.state(LoginHandlers.NO_ACCOUNT);
                }
                JsonObject answer = StandInServer.state(1);
                answer.add("items", store.list(watch, "contacts"));
                return answer;
            }
        });
    }

    /**
     * A push of this command from this sender, sent now.
     */
    static JsonObject push(CommandType command, String sender) {
        JsonObject push = new JsonObject();
        push.addProperty("msgId", (int) (System.currentTimeMillis() % 1000000000));
        push.addProperty("respType", command.getCode());
        push.addProperty("serverTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        push.addProperty("sender", sender);
        return push;
    }
}
