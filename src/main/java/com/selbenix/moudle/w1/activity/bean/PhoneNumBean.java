package com.selbenix.moudle.w1.activity.bean;

import java.io.Serializable;

/**
 * One alarm number and the data point key it is stored under.
 */
public class PhoneNumBean implements Serializable {
    private String phone;
    private String jsonKey;
    private String type = "";

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getJsonKey() {
        return jsonKey;
    }

    public void setJsonKey(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    /**
     * Alarm channels of the number as text (phone, SMS, ...).
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
