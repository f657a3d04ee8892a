/*
 * Holds the two flags of one remote slot as plain strings; the setters store any value without
 * checking that it is "0" or "1".
 */
package com.selbenix.moudle.w1.activity.bean;

/**
 * One remote control slot: "1" = learned / sound on, "0" otherwise.
 */
public class TelecontrollerBean {
    private String study;
    private String sound;

    public String getStudy() {
        return study;
    }

    public void setStudy(String study) {
        this.study = study;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
