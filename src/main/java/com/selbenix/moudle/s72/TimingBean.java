/*
 * Immutable value for one timer row, passed to the timer editor as a Parcelable extra;
 * ListDelayActivity builds it from the device record and keeps it in its timings map.
 */
package com.selbenix.moudle.s72;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One S72 timer as ListDelayActivity shows it: data point key, time "H:mm", on/off text and the
 * week byte as 8 binary characters (most significant first).
 */
public class TimingBean implements Parcelable {
    private final String key;
    private final String time;
    private final String onoff;
    private final String weeknum;

    public TimingBean(String key, String time, String onoff, String weeknum) {
        this.key = key;
        this.time = time;
        this.onoff = onoff;
        this.weeknum = weeknum;
    }

    public String getKey() {
        return key;
    }

    public String getTime() {
        return time;
    }

    public String getOnoff() {
        return onoff;
    }

    public String getWeeknum() {
        return weeknum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order key, time, onoff, weeknum must match the read order in createFromParcel,
        // which hands the four strings to the constructor by position; swapping two lines here
        // swaps those fields.
        dest.writeString(key);
        dest.writeString(time);
        dest.writeString(onoff);
        dest.writeString(weeknum);
    }

    public static final Creator<TimingBean> CREATOR = new Creator<TimingBean>() {
        @Override
        public TimingBean createFromParcel(Parcel in) {
            return new TimingBean(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public TimingBean[] newArray(int size) {
            return new TimingBean[size];
        }
    };
}
