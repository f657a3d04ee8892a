/*
 * Holds the settings and status of one sensor position, with paired slots (suffixes 1 and 2) for
 * added, online, battery and come-in state, plus alarm, push, interval, reminder and music
 * options. Callers fill it through setters, may copy it with clone, and turn it into a bit string
 * with toCMDString. The zone name and battery levels stay out of that string.
 */
package com.selbenix.moudle.n9.entity;

import com.utils.ByteUtils;

import java.io.Serializable;

/**
 * 
 * 描述：传感器设置实体类
 */
public class SensorEntity implements Serializable, Cloneable {
    private int sensorPos;//传感器位置
    private String zoneName;
    private boolean isAdded1;
    private boolean isAdded2;
    private boolean isOnline1;
    private boolean isOnline2;
    private int sensorBatt1;
    private int sensorBatt2;
    private boolean iscomein1;
    private boolean iscomein2;
    private boolean alarmSwitch;
    private boolean pushSwitch;
    /**
     * Stored one-based: toCMDString writes intervalTime minus one, so a value of 1 encodes as
     * zero.
     */
    private int intervalTime;
    /**
     * Also one-based: toCMDString encodes remindTimes minus one, so 1 becomes zero.
     */
    private int remindTimes;
    /**
     * Any value of 35 or more is encoded as 35 by toCMDString, whatever isSound holds.
     */
    private int musicIdx;
    private boolean isSound;

    public int getSensorPos() {
        return sensorPos;
    }

    public void setSensorPos(int sensorPos) {
        this.sensorPos = sensorPos;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public boolean isAdded1() {
        return isAdded1;
    }

    public void setAdded1(boolean added1) {
        isAdded1 = added1;
    }

    public boolean isAdded2() {
        return isAdded2;
    }

    public void setAdded2(boolean added2) {
        isAdded2 = added2;
    }

    public boolean isOnline1() {
        return isOnline1;
    }

    public void setOnline1(boolean online1) {
        isOnline1 = online1;
    }

    public boolean isOnline2() {
        return isOnline2;
    }

    public void setOnline2(boolean online2) {
        isOnline2 = online2;
    }

    public int getSensorBatt1() {
        return sensorBatt1;
    }

    public void setSensorBatt1(int sensorBatt1) {
        this.sensorBatt1 = sensorBatt1;
    }

    public int getSensorBatt2() {
        return sensorBatt2;
    }

    public void setSensorBatt2(int sensorBatt2) {
        this.sensorBatt2 = sensorBatt2;
    }

    public boolean isIscomein1() {
        return iscomein1;
    }

    public void setIscomein1(boolean iscomein1) {
        this.iscomein1 = iscomein1;
    }

    public boolean isIscomein2() {
        return iscomein2;
    }

    public void setIscomein2(boolean iscomein2) {
        this.iscomein2 = iscomein2;
    }

    public boolean isAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public boolean isPushSwitch() {
        return pushSwitch;
    }

    public void setPushSwitch(boolean pushSwitch) {
        this.pushSwitch = pushSwitch;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getRemindTimes() {
        return remindTimes;
    }

    public void setRemindTimes(int remindTimes) {
        this.remindTimes = remindTimes;
    }

    public int getMusicIdx() {
        return musicIdx;
    }

    public void setMusicIdx(int musicIdx) {
        this.musicIdx = musicIdx;
    }

    public boolean isSound() {
        return isSound;
    }

    public void setSound(boolean sound) {
        isSound = sound;
    }

    @Override
    public SensorEntity clone() {
        try {
            // A shallow copy is enough, as every field is a primitive or an immutable String, so
            // the copy shares no mutable state with this object.
            return (SensorEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only after the catch runs, which implementing Cloneable keeps Object.clone from
        // triggering.
        return null;
    }


    // Builds the binary command string from the sensor settings bit fields
    public String toCMDString(){
        // From the left: six zero pads, the come-in flags inverted (true gives 0) with slot 2
        // before slot 1, reminder count minus one, online then added for slot 2 and then slot 1,
        // interval minus one, push then alarm, then music. Music index 5 encodes as 5 with isSound
        // true and as 22 (5 plus 17) with isSound false.
        return "000000"
                + (iscomein2 ? 0 : 1) + (iscomein1 ? 0 : 1)
                + ByteUtils.int2Erjinzhi(remindTimes - 1).substring(6)
                + (isOnline2 ? 1 : 0) + (isAdded2 ? 1 : 0)
                + (isOnline1 ? 1 : 0) + (isAdded1 ? 1 : 0)
                + ByteUtils.int2Erjinzhi(intervalTime - 1).substring(6)
                + (pushSwitch ? 1 : 0) + (alarmSwitch ? 1 : 0)
                + ByteUtils.int2Erjinzhi(musicIdx >= 35 ? 35 : isSound ? musicIdx : musicIdx + 17).substring(2);
    }
    

}
