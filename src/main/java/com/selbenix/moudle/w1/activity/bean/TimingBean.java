/*
 * Serializable holder for one socket timer, so it can be put in an Intent extra. It parses nothing
 * itself, so beanHex and the separate fields agree only if the caller sets them all from the same
 * record.
 */
package com.selbenix.moudle.w1.activity.bean;

import java.io.Serializable;

/**
 * One socket timer: the record as hex text, its data point key, and the fields read from it.
 * xingqi holds 7 day flags, Sunday first and Monday last.
 */
public class TimingBean implements Serializable {
    /**
     * The whole record as hex text, under the data point named by beanKey.
     */
    private String beanHex;
    private String beanKey;
    /**
     * Seven day characters, Sunday first and Monday last; weeks is a separate string, and nothing
     * here keeps the two in step.
     */
    private String xingqi;
    private boolean enable;
    private String hour;
    private String min;
    private String onoff;
    private String weeks;
    private String num;

    public String getBeanHex() {
        return beanHex;
    }

    public void setBeanHex(String beanHex) {
        this.beanHex = beanHex;
    }

    public String getBeanKey() {
        return beanKey;
    }

    public void setBeanKey(String beanKey) {
        this.beanKey = beanKey;
    }

    public String getXingqi() {
        return xingqi;
    }

    public void setXingqi(String xingqi) {
        this.xingqi = xingqi;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getOnoff() {
        return onoff;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
