package com.brivevo.securesurf.model;

/**
 * A status event of the core service: a state with a percent and a speed text.
 */
public class StatusEvent {

    private int state;
    private String percent;
    private String speed;

    /**
     * Leaves state 0 and percent and speed null. ConnectedEventChannel forwards these nulls
     * unchanged.
     */
    public StatusEvent() {
    }

    public StatusEvent(int state, String percent, String speed) {
        this.state = state;
        this.percent = percent;
        this.speed = speed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
