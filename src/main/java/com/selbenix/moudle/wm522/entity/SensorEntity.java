/*
 * Holds one slot as decode in SensorActivity fills it. A slot with no attribute keeps the defaults
 * "00" and "0000", so the tone and model lookups give index 0 for it.
 */
package com.selbenix.moudle.wm522.entity;

/**
 * One remote or sensor slot as decoded from its attribute: flags, alarm tone (2 binary
 * characters) and, for other sensors, the model (4 binary characters).
 */
public class SensorEntity {
    private boolean added;
    private boolean enable;
    private boolean push;
    /**
     * True when the type bit is 0; false for an emergency slot.
     */
    private boolean normal;
    private String alarmTone = "00";
    private String sensorModel = "0000";

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public boolean isNormal() {
        return normal;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public String getAlarmTone() {
        return alarmTone;
    }

    public void setAlarmTone(String alarmTone) {
        this.alarmTone = alarmTone;
    }

    public String getSensorModel() {
        return sensorModel;
    }

    public void setSensorModel(String sensorModel) {
        this.sensorModel = sensorModel;
    }
}
