package com.selbenix.moudle.w1.activity.bean;

import java.io.Serializable;

/**
 * One timed arm/disarm entry. zhuangtai: "00" arm, "01" disarm, "02" stay. xingqi holds 7 day
 * flags, Sunday first and Monday last.
 */
public class TimingBuCheFangBean implements Serializable {
    private String hour;
    private String min;
    private String zhuangtai;
    private String xingqi;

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

    public String getZhuangtai() {
        return zhuangtai;
    }

    public void setZhuangtai(String zhuangtai) {
        this.zhuangtai = zhuangtai;
    }

    public String getXingqi() {
        return xingqi;
    }

    public void setXingqi(String xingqi) {
        this.xingqi = xingqi;
    }
}
