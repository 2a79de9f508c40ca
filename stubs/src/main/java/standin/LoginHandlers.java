package standin;

import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #3's screens.
 */
class LoginHandlers {

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
    }
}
