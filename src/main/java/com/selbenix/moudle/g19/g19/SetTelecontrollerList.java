package com.selbenix.moudle.g19.g19;

import com.selbenix.w183.R;

/**
 * A name for each remote control, kept like the zone messages.
 */
public class SetTelecontrollerList extends SetMessList {
	public SetTelecontrollerList() {
		super("telecontrol", 8, R.string.telecontroller_attribute, R.string.remote_format);
	}
}
