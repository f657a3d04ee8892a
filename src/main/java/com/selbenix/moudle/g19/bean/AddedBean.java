/*
 * Holds one row of extra profile settings as nine strings, with no parsing or checking of the
 * values. The name is set only by the constructor and has no setter, so it acts as the row key.
 * Every other field can be changed through its setter before the bean is written back.
 */
package com.selbenix.moudle.g19.bean;

/**
 * Extra settings of a profile (table added): illegal-arm switch, network and offline linkage, keyed by name.
 */
public class AddedBean {
	private String name;
	private String illegal_switch;
	private String network_point;
	/**
	 * IP and port are kept as text, so any range check on the port has to happen where the value
	 * is entered or used.
	 */
	private String network_ip;
	private String network_port;
	private String network_account;
	private String network_switch;
	private String unline_item;
	private String unline_linkable;

	/**
	 * Arguments follow the field order. Because all of them are strings, swapping two still
	 * compiles, so callers must pass them in exactly this order.
	 */
	public AddedBean(String name, String illegal_switch, String network_point, String network_ip,
			String network_port, String network_account, String network_switch, String unline_item,
			String unline_linkable) {
		this.name = name;
		this.illegal_switch = illegal_switch;
		this.network_point = network_point;
		this.network_ip = network_ip;
		this.network_port = network_port;
		this.network_account = network_account;
		this.network_switch = network_switch;
		this.unline_item = unline_item;
		this.unline_linkable = unline_linkable;
	}

	public String getName() {
		return name;
	}

	public String getIllegal_switch() {
		return illegal_switch;
	}

	public void setIllegal_switch(String illegal_switch) {
		this.illegal_switch = illegal_switch;
	}

	public String getNetwork_point() {
		return network_point;
	}

	public void setNetwork_point(String network_point) {
		this.network_point = network_point;
	}

	public String getNetwork_ip() {
		return network_ip;
	}

	public void setNetwork_ip(String network_ip) {
		this.network_ip = network_ip;
	}

	public String getNetwork_port() {
		return network_port;
	}

	public void setNetwork_port(String network_port) {
		this.network_port = network_port;
	}

	public String getNetwork_account() {
		return network_account;
	}

	public void setNetwork_account(String network_account) {
		this.network_account = network_account;
	}

	public String getNetwork_switch() {
		return network_switch;
	}

	public void setNetwork_switch(String network_switch) {
		this.network_switch = network_switch;
	}

	public String getUnline_item() {
		return unline_item;
	}

	public void setUnline_item(String unline_item) {
		this.unline_item = unline_item;
	}

	public String getUnline_linkable() {
		return unline_linkable;
	}

	public void setUnline_linkable(String unline_linkable) {
		this.unline_linkable = unline_linkable;
	}
}
