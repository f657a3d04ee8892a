package com.selbenix.moudle.w1.activity.bean;

/**
 * One socket: its name and its on/off state as the localized on/off text.
 */
public class SocketBean {
    private String onoff;
    private String socketname;

    public String getOnoff() {
        return onoff;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public String getSocketname() {
        return socketname;
    }

    public void setSocketname(String socketname) {
        this.socketname = socketname;
    }
}
