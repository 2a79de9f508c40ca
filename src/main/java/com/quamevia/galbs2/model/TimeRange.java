package com.quamevia.galbs2.model;

/**
 * The watch's timed power on and off, each "HH:mm".
 */
public class TimeRange {
    private String timeOn;
    private String timeOff;

    public TimeRange(String timeOn, String timeOff) {
        this.timeOn = timeOn;
        this.timeOff = timeOff;
    }

    public String getTimeOn() {
        return timeOn;
    }

    public String getTimeOff() {
        return timeOff;
    }
}
