package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Fields every reply carries: the state (1 is success) and which watches are online.
 */
public class CommonResponse implements Serializable {

    private int state;
    private List<OnlinePupil> onlineItems;

    public static class OnlinePupil implements Serializable {
        private String phone;
        private int online;

        public String getPhone() {
            return phone;
        }

        public int getOnline() {
            return online;
        }
    }

    public int getState() {
        return state;
    }

    public List<OnlinePupil> getOnlineItems() {
        return onlineItems;
    }
}
