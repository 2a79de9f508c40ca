package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quamevia.commons.util.HashUtils;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.utils.TextCodec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #3's screens. The log-in checks the account
 * and password of the data file and answers the account's state there (1, or -1010106 for a watch
 * not activated, -1010108 for a watch whose information must be set up again); what the watch
 * reports (online, software version, SIM, avatar) comes from its watch object. Validity and
 * authorization are always answered 0 (unpaid).
 */
class LoginHandlers {

    /** States of a request naming no known account, and of a wrong password. */
    static final int NO_ACCOUNT = -1010101;
    static final int WRONG_PASSWORD = -1010102;

    private static final String[] WATCH_FIELDS = {"online", "softVersion", "imsi", "hdUrl", "endValidTime"};

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
        handlers.put(CommandType.LOGIN, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                String phone = request.string(16);
                String password = request.decoded((int) request.number(2));
                JsonObject account = store.account(phone);
                if (account == null) {
                    return StandInServer.state(NO_ACCOUNT);
                }
                if (!account.get("password").getAsString().equals(password)) {
                    return StandInServer.state(WRONG_PASSWORD);
                }
                JsonObject answer = account.deepCopy();
                answer.remove("password");
                JsonObject watch = store.watch(phone);
                for (String field : WATCH_FIELDS) {
                    if (watch != null && watch.has(field)) {
                        answer.add(field, watch.get(field));
                    }
                }
                return answer;
            }
        });
        // Sets up the watch's information again: the account the header names can log in
        // afterwards.
        handlers.put(CommandType.INIT_MONITORED_INFO, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject account = store.account(request.phone);
                if (account == null) {
                    return StandInServer.state(NO_ACCOUNT);
                }
                account.addProperty("state", 1);
                return StandInServer.state(1);
            }
        });
        // The new password of an account that logged in with its first one; the header carries the
        // digest of the old.
        handlers.put(CommandType.RESET_PASSWORD, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject account = store.account(request.string(16));
                String password = request.decoded((int) request.number(2));
                if (account == null) {
                    return StandInServer.state(NO_ACCOUNT);
                }
                String digest = HashUtils.hash(TextCodec.encode(account.get("password").getAsString()));
                if (!digest.equals(request.digest)) {
                    return StandInServer.state(WRONG_PASSWORD);
                }
                account.addProperty("password", password);
                account.addProperty("isEdit", 1);
                return StandInServer.state(1);
            }
        });
        handlers.put(CommandType.PUPIL_INFO_QUERY, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                String phone = request.string(16);
                JsonObject account = store.account(phone.isEmpty() ? request.phone : phone);
                if (account == null) {
                    return StandInServer.state(NO_ACCOUNT);
                }
                JsonObject watch = store.watch(account.get("phone").getAsString());
                JsonObject item = new JsonObject();
                item.add("phone", account.get("phone"));
                item.add("deviceCountryCode", account.get("countryCode"));
                item.addProperty("authorization", 0);
                item.addProperty("bIsValidity", 0);
                if (watch != null) {
                    String[][] fields = {{"hdUrl", "hdUrl"}, {"endValidTime", "endValidTime"}, {"logoUrl", "logoUrl"},
                            {"productName", "productName"}, {"imsi", "deviceIMSI"}};
                    for (String[] field : fields) {
                        if (watch.has(field[0])) {
                            item.add(field[1], watch.get(field[0]));
                        }
                    }
                }
                JsonObject answer = StandInServer.state(1);
                JsonArray items = new JsonArray();
                items.add(item);
                answer.add("items", items);
                return answer;
            }
        });
        // The watch's guardians, as kept under "guardians" (items of GuardianEntity's fields); no
        // list while it keeps none
        handlers.put(CommandType.GUARDIAN_LIST_QUERY, new StandInServer.Handler() {
            @Override
            public Object handle(Request request, Store store) {
                JsonObject watch = store.watch(request.phone);
                if (watch == null) {
                    return StandInServer.state(NO_ACCOUNT);
                }
                JsonObject answer = StandInServer.state(1);
                answer.addProperty("serverTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                answer.add("guardianList", watch.get("guardians"));
                return answer;
            }
        });
    }
}
