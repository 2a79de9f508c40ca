package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to the guardian-list query: the server time and the watch's guardians.
 */
public class QueryGuardianResponseInfo implements Serializable {

    private int state;
    private String serverTime;
    private List<GuardianEntity> guardianList;

    public int getState() {
        return state;
    }

    public String getServerTime() {
        return serverTime;
    }

    public List<GuardianEntity> getGuardianList() {
        return guardianList;
    }
}
