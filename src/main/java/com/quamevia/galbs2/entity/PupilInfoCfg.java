/*
 * Carries the state and a list of Pupil items, each a set of values reached only through getters.
 * Nothing here sets them, so they hold whatever the instance was filled with. It does not extend
 * CommonResponse, so it has no online list.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to the watch-info query: one item per watch, with its avatar, authorization, validity,
 * logo, product name, SIM and country code.
 */
public class PupilInfoCfg implements Serializable {

    private int state;
    private List<Pupil> items;

    public static class Pupil implements Serializable {
        private String phone;
        private String hdUrl;
        private int authorization;
        private int bIsValidity;
        private String endValidTime;
        private String logoUrl;
        private String productName;
        private String deviceIMSI;
        private String deviceCountryCode;

        public String getPhone() {
            return phone;
        }

        public String getHdUrl() {
            return hdUrl;
        }

        public int getAuthorization() {
            return authorization;
        }

        public int getBIsValidity() {
            return bIsValidity;
        }

        public String getEndValidTime() {
            return endValidTime;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getProductName() {
            return productName;
        }

        public String getDeviceIMSI() {
            return deviceIMSI;
        }

        public String getDeviceCountryCode() {
            return deviceCountryCode;
        }
    }

    public int getState() {
        return state;
    }

    public List<Pupil> getItems() {
        // Returns the list as held, with no copy made; it is null when no items were set.
        return items;
    }
}
