package com.selbenix.moudle.g19.g19;

import com.selbenix.w183.R;

/**
 * A name for each of the 20 sockets that the appliance timers switch, kept like the zone messages.
 */
public class SetSmartsocket extends SetMessList {
	public SetSmartsocket() {
		super("socket", 20, R.string.g19_smart_sockets, R.string.socket_format);
	}
}
