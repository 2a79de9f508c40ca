package com.quamevia.galbs2.entity;

import com.quamevia.galbs2.dao.Track;

import java.util.List;

/**
 * Reply of a track query: the watch's positions in the asked time window and its battery (0 when
 * it has not reported one).
 */
public class TrackFindResp extends CommonResponse {

    private int battery;
    private List<Track> datas;

    public int getBattery() {
        return battery;
    }

    public List<Track> getDatas() {
        return datas;
    }
}
