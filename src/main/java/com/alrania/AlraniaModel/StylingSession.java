/*
 * Holds a styling session's int state and the time left as a double. Gson fills them from
 * "session_state" and "time_left", and code can also set both through the two-argument
 * constructor.
 */
package com.alrania.AlraniaModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class StylingSession implements Serializable {
    @SerializedName("session_state")
    @Expose
    private int sessionState;
    @SerializedName("time_left")
    @Expose
    private double timeLeft;

    /**
     * Takes state first and time second.
     */
    public StylingSession(int sessionState, double timeLeft) {
        this.timeLeft = timeLeft;
        this.sessionState = sessionState;
    }

    /**
     * Leaves the state at 0 and the time at 0.0 until Gson or a setter fills them.
     */
    public StylingSession() {

    }

    public int getSessionState() {
        return sessionState;
    }

    public void setSessionState(int sessionState) {
        this.sessionState = sessionState;
    }

    public double getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(double timeLeft) {
        this.timeLeft = timeLeft;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
