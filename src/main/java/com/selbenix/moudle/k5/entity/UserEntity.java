package com.selbenix.moudle.k5.entity;

/**
 * One of the 8 K5 users: the password and the zone mask (16 bits, bit 0 enabled, bits 15..6 zones
 * 1..10) read from User%dPassword and User%dCtrlZone.
 */
public class UserEntity {
    private String pwd;
    private String pwd_key;
    private String zone;
    private String zone_key;
    private boolean enable;
    private String zoneStr;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setPwd_key(String pwd_key) {
        this.pwd_key = pwd_key;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setZone_key(String zone_key) {
        this.zone_key = zone_key;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setZoneStr(String zoneStr) {
        this.zoneStr = zoneStr;
    }
}
