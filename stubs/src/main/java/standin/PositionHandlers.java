package standin;

import com.quamevia.galbs2.message.RequestCode.CommandType;

import java.util.Map;

/**
 * Part of the stand-in server: the requests of issue #4's screens.
 */
class PositionHandlers {

    static void register(Map<CommandType, StandInServer.Handler> handlers) {
    }
}
