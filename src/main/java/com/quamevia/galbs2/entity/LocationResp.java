package com.quamevia.galbs2.entity;

/**
 * Reply of a "locate now" request: the server's time, from which the track query's window is
 * counted, and how the position will come, polled by the app or pushed.
 */
public class LocationResp extends CommonResponse {

    /**
     * How the position of a "locate now" comes back.
     */
    public enum LocationMode {
        LOCATION_MODE_POLL(0),
        LOCATION_MODE_PUSH(1);

        private final int index;

        LocationMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    private String serverTime;
    private int dataReceMode;

    public String getServerTime() {
        return serverTime;
    }

    public int getDataReceMode() {
        return dataReceMode;
    }
}
