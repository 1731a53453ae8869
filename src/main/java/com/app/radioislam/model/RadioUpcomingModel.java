package com.app.radioislam.model;

/**
 * One upcoming program as the server's JSON gives it.
 */
public class RadioUpcomingModel {
    private String showName;
    private String startTime;

    public String getShowName() {
        return showName;
    }

    public String getStartTime() {
        return startTime;
    }
}
