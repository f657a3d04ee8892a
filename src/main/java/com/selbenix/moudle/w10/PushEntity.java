package com.selbenix.moudle.w10;

/**
 * One push switch row: its label and whether the push is on.
 */
public class PushEntity {
    private String name;
    private boolean checked;

    public PushEntity(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
