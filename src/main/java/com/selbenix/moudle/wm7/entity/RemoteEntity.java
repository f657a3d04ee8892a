/*
 * Plain holder of one button slot: its flags, its music index and a key number. Each field has a
 * getter and setter except key, which can only be set.
 */
package com.selbenix.moudle.wm7.entity;

/**
 * One button slot: the flags added, enable, push and fixMusic, and its own music index.
 */
public class RemoteEntity {
	private boolean added;
	private boolean enable;
	private boolean push;
	private boolean fixMusic;
	private int musicIndex;
	/**
	 * Written by setKey, but this type has no getter for it.
	 */
	private int key;

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public boolean isFixMusic() {
		return fixMusic;
	}

	public void setFixMusic(boolean fixMusic) {
		this.fixMusic = fixMusic;
	}

	public int getMusicIndex() {
		return musicIndex;
	}

	public void setMusicIndex(int musicIndex) {
		this.musicIndex = musicIndex;
	}

	public void setKey(int key) {
		this.key = key;
	}
}
