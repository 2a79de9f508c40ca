package com.quamevia.galbs2.entity;

/**
 * Reply of a command the server relays to the watch: the state and the id of the relayed message.
 */
public class OnlyMsgIdResp extends CommonResponse {

    private int msgID;

    public int getMsgID() {
        return msgID;
    }
}
