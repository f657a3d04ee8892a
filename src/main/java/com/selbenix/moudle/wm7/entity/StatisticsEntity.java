/*
 * Pairs a device with a count; entities are equal when their device ids match and are ordered by
 * count, highest first.
 */
package com.selbenix.moudle.wm7.entity;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

public class StatisticsEntity implements Comparable {
	private GizWifiDevice mDevice;
	private int count;

	public StatisticsEntity() {
	}

	public StatisticsEntity(GizWifiDevice mDevice, int count) {
		this.mDevice = mDevice;
		this.count = count;
	}

	public GizWifiDevice getDevice() {
		return mDevice;
	}

	public void setDevice(GizWifiDevice device) {
		this.mDevice = device;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	@Override
	public boolean equals(Object o) {
		try {
			
			StatisticsEntity s=(StatisticsEntity) o; 
			// A failed cast, or a null device or id on the argument, ends in the catch and returns
			// false.
			return s.getDevice().getDid().equals(this.mDevice.getDid());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	@Override
	public int hashCode() {
		// Returns 0 when the device or its id is null, and otherwise hashes the id that equals
		// compares.
		if (mDevice == null || mDevice.getDid() == null) {
			return 0;
		}
		return mDevice.getDid().hashCode();
	}
	@Override
	public int compareTo(Object o) {
		try {
			StatisticsEntity s=(StatisticsEntity) o; 
			// Subtracting its own count from the other's sorts descending: with counts 3 and 7,
			// the entity with 7 comes first.
			return  s.getCount()-this.count;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
