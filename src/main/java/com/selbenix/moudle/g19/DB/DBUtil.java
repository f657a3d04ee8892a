/*
 * Local SQLite store for the alarm-host profiles. The TABLES array is the single schema source.
 * onCreate builds each table from it, put maps positional values onto its column order, and row
 * returns the values in that same order, so every selector indexes its result to match TABLES.
 * Slot tables are keyed by name plus position and the rest by name alone. Writes through put use
 * replace, so saving an existing key overwrites the whole row, while set updates single columns of
 * the user row only.
 */
package com.selbenix.moudle.g19.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbenix.moudle.g19.bean.AddedBean;
import com.selbenix.moudle.g19.bean.DefenceBean;
import com.selbenix.moudle.g19.bean.DisarmTimingBean;
import com.selbenix.moudle.g19.bean.RFIDBean;
import com.selbenix.moudle.g19.bean.RFIDMessBean;
import com.selbenix.moudle.g19.bean.TelephoneBean;
import com.selbenix.moudle.g19.bean.TimingBean;
import com.selbenix.moudle.g19.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the SMS host profiles. Every row belongs to a profile name; the slot tables are
 * keyed by name and 0-based position. Columns never written read back as "".
 */
public class DBUtil {
	/**
	 * Each table: its name, then its columns after "name". A slot table starts with "position".
	 */
	private static final String[][] TABLES = {
			{"user", "hostnum", "password", "userpassword", "cidnum", "soundvolume", "callvolume",
					"calltimelength", "delaycall", "delayarm", "vibrate", "messreply", "nonotice", "armnotice",
					"disarmimgnotice", "staynotice", "unupdownload", "disarming", "arming", "stay", "date", "time"},
			{"added", "illegal_switch", "network_point", "network_ip", "network_port", "network_account",
					"network_switch", "unline_item", "unline_linkable"},
			{"phone", "position", "telephone", "calltelephon", "rfidnotice", "callmess", "cid"},
			{"rfidmess", "position", "mess"},
			{"rfid", "position", "isdisarming", "isnotice"},
			{"timing", "position", "socketnum", "time", "mon", "tue", "wed", "thurs", "fri", "satur", "sun", "isopen"},
			{"disarmtiming", "position", "disarmtiming", "mon", "tue", "wed", "thurs", "fri", "satur", "sun",
					"isdisarming"},
			{"defence", "position", "defencetype", "calltype", "noornc", "iscall"},
			{"socket", "position", "text"},
			{"mess", "position", "text"},
			{"telecontrol", "position", "text"}};
	private final Context context;
	/**
	 * Null until the first db() call, then reused for the life of this object.
	 */
	private SQLiteOpenHelper helper;

	/**
	 * Screens build this in field initialisers, before their context is attached, so the database
	 * is opened on first use only.
	 */
	public DBUtil(Context context) {
		this.context = context;
	}

	private SQLiteDatabase db() {
		if (helper == null) {
			// Version 1 with an empty onUpgrade, so editing TABLES does not change a database file
			// that was already created.
			helper = new SQLiteOpenHelper(context, "g19.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					for (String[] t : TABLES) {
						// A table counts as a slot table exactly when its first listed column is
						// "position".
						boolean slots = t[1].equals("position");
						StringBuilder sql = new StringBuilder("CREATE TABLE " + t[0] + " (name TEXT");
						for (int i = 1; i < t.length; i++) {
							// Only position becomes INTEGER; every other column is TEXT with a
							// default of '', so {"socket","position","text"} yields CREATE TABLE
							// socket (name TEXT, position INTEGER, text TEXT DEFAULT '', PRIMARY
							// KEY(name, position)).
							sql.append(", ").append(t[i]).append(i == 1 && slots ? " INTEGER" : " TEXT DEFAULT ''");
						}
						db.execSQL(sql + (slots ? ", PRIMARY KEY(name, position))" : ", PRIMARY KEY(name))"));
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// On a new file, getWritableDatabase runs the onCreate above, so every table exists before
		// the first query.
		return helper.getWritableDatabase();
	}

	/**
	 * The row of a name (and slot when position is not null): its columns after the key, in table
	 * order, or null when there is none.
	 */
	private String[] row(String table, String name, Integer position) {
		// The position is bound as a string; the INTEGER column's affinity converts it for the
		// comparison, so slot 3 matches the stored 3.
		Cursor c = position == null
				? db().query(table, null, "name=?", new String[]{name}, null, null, null)
				: db().query(table, null, "name=? AND position=?", new String[]{name, "" + position}, null, null, null);
		try {
			// Only the first match is read, and the primary key allows at most one.
			if (!c.moveToFirst()) {
				return null;
			}
			// Skips the key columns, so values[0] is the first data column; for "rfid", values[0]
			// is isdisarming and values[1] is isnotice.
			int key = position == null ? 1 : 2;
			String[] values = new String[c.getColumnCount() - key];
			for (int i = 0; i < values.length; i++) {
				values[i] = c.getString(key + i);
			}
			return values;
		} finally {
			// Closed in finally, so the cursor is also released on the null return.
			c.close();
		}
	}

	/**
	 * Writes a whole row of a name (and slot), adding it when it is not there yet. The values
	 * follow the table's column order.
	 */
	private void put(String table, String name, Integer position, String... values) {
		// Finds the table in TABLES by name; a name that is not listed matches nothing and writes
		// nothing.
		for (String[] t : TABLES) {
			if (t[0].equals(table)) {
				ContentValues v = new ContentValues();
				v.put("name", name);
				int key = 1;
				if (position != null) {
					v.put("position", position);
					key = 2;
				}
				// Values map onto the columns from the first data column onward; any columns left
				// out are absent from the row and take their '' default.
				for (int i = 0; i < values.length; i++) {
					v.put(t[key + i], values[i]);
				}
				// replace deletes any row with the same key and inserts this one, so every column
				// is rewritten, not only those given.
				db().replace(table, null, v);
			}
		}
	}

	/**
	 * Writes the given columns of a user row: column, value, column, value...
	 */
	private void set(UserBean bean, String... columnsAndValues) {
		ContentValues v = new ContentValues();
		// Arguments are read in pairs of column then value, so the count must be even.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			v.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		// Only the named columns change; if the name has no user row, nothing is updated and no
		// row is added.
		db().update("user", v, "name=?", new String[]{bean.getUserString()});
	}

	private void delete(String table, String name) {
		db().delete(table, "name=?", new String[]{name});
	}

	private void delete(String table, int position, String name) {
		db().delete(table, "name=? AND position=?", new String[]{name, "" + position});
	}

	// ---- user ----

	public long addUser(UserBean bean) {
		// Writes only the name, host number and admin password, leaving the other columns as ''.
		// insert returns -1 when the name already exists, because name is the key.
		ContentValues v = new ContentValues();
		v.put("name", bean.getUserString());
		v.put("hostnum", bean.getHostnumString());
		v.put("password", bean.getPasswordString());
		return db().insert("user", null, v);
	}

	/**
	 * Looks the user up by name only.
	 */
	public UserBean selectUser(UserBean bean) {
		String[] r = row("user", bean.getUserString(), null);
		if (r == null) {
			return null;
		}
		// r follows the user columns after name: r[0] hostnum, r[1] password, r[2] userpassword,
		// r[3] cidnum, and so on up to r[19] date and r[20] time.
		UserBean user = new UserBean(bean.getUserString(), r[0], r[1]);
		user.setUserpassworString(r[2]);
		user.setcIDnumString(r[3]);
		user.setSoundvolumeString(r[4]);
		user.setCallvolumeString(r[5]);
		user.setCalltimelengthString(r[6]);
		user.setDelaycallString(r[7]);
		user.setDelayarmString(r[8]);
		user.setVibrateString(r[9]);
		user.setMessreplyBoolean(r[10]);
		user.setNonoticeString(r[11]);
		user.setArmnoticeBoolean(r[12]);
		user.setDisarmimgnoticeBoolean(r[13]);
		user.setStaynoticeBoolean(r[14]);
		user.setUnupdownloadBoolean(r[15]);
		user.setDisarmingBoolean(r[16]);
		user.setArmingBoolean(r[17]);
		user.setStayBoolean(r[18]);
		user.setDateString(r[19]);
		user.setTimeString(r[20]);
		return user;
	}

	public List<UserBean> getAllUser() {
		List<UserBean> users = new ArrayList<UserBean>();
		// Sorted by rowid, and only the name column is read, so each bean carries just the name.
		Cursor c = db().query("user", new String[]{"name"}, null, null, null, null, "rowid");
		while (c.moveToNext()) {
			users.add(new UserBean(c.getString(0)));
		}
		c.close();
		return users;
	}

	public void deleteUser(UserBean bean) {
		// Removes only the user row; the profile's rows in the other tables stay until their own
		// delete methods run.
		delete("user", bean.getUserString());
	}

	public void updatehostnum(UserBean bean) {
		set(bean, "hostnum", bean.getHostnumString());
	}

	public void adduserpassword(UserBean bean) {
		set(bean, "userpassword", bean.getUserpassworString());
	}

	public void addadminpassword(UserBean bean) {
		set(bean, "password", bean.getPasswordString());
	}

	public void addsoundvolume(UserBean bean) {
		set(bean, "soundvolume", bean.getSoundvolumeString());
	}

	public void addcallvolume(UserBean bean) {
		set(bean, "callvolume", bean.getCallvolumeString());
	}

	public void adddelaycall(UserBean bean) {
		set(bean, "delaycall", bean.getDelaycallString());
	}

	public void adddelayarming(UserBean bean) {
		set(bean, "delayarm", bean.getDelayarmString());
	}

	public void updateCid(UserBean bean) {
		set(bean, "cidnum", bean.getcIDnumString());
	}

	public void updatemessreply(UserBean bean) {
		set(bean, "messreply", bean.getMessreplyBoolean());
	}

	public void updatedisarmingmess(UserBean bean) {
		set(bean, "nonotice", bean.getNonoticeString(), "disarmimgnotice", bean.getDisarmimgnoticeBoolean(),
				"armnotice", bean.getArmnoticeBoolean(), "staynotice", bean.getStaynoticeBoolean());
	}

	public void updatedisarmingupload(UserBean bean) {
		set(bean, "unupdownload", bean.getUnupdownloadBoolean(), "disarming", bean.getDisarmingBoolean(),
				"arming", bean.getArmingBoolean(), "stay", bean.getStayBoolean());
	}

	/**
	 * Stores the alarm ringing time, the one value the ringing-time dialog sets on the bean.
	 */
	public void updatesoundvolume(UserBean bean) {
		set(bean, "calltimelength", bean.getCalltimelengthString());
	}

	public void updatevibrate(UserBean bean) {
		set(bean, "vibrate", bean.getVibrateString());
	}

	public void updateSystime(UserBean bean) {
		set(bean, "date", bean.getDateString(), "time", bean.getTimeString());
	}

	// ---- added ----

	public void addAdded(AddedBean add) {
		// The getter order must match the added columns, from illegal_switch through
		// unline_linkable.
		put("added", add.getName(), null, add.getIllegal_switch(), add.getNetwork_point(), add.getNetwork_ip(),
				add.getNetwork_port(), add.getNetwork_account(), add.getNetwork_switch(), add.getUnline_item(),
				add.getUnline_linkable());
	}

	public AddedBean selectAdd(String name) {
		String[] r = row("added", name, null);
		// The name is passed first, then the eight columns in table order.
		return r == null ? null : new AddedBean(name, r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
	}

	/**
	 * The bean carries every field, so the whole row is written again.
	 */
	public void updateAdd(AddedBean add) {
		addAdded(add);
	}

	public void deleteAdd(String name) {
		delete("added", name);
	}

	// ---- alarm phones ----

	public TelephoneBean selectnum(int position, String name) {
		String[] r = row("phone", name, position);
		// r[0] telephone, r[1] calltelephon, r[2] rfidnotice, r[3] callmess, r[4] cid.
		return r == null ? null : new TelephoneBean(r[0], r[1], r[2], r[3], r[4]);
	}

	public void addnum(int position, String telephone, String callTelephon, String rfidNotice, String callMess,
			String cID, String name) {
		// The name is the last parameter but is written as the key, and the values follow the
		// phone column order.
		put("phone", name, position, telephone, callTelephon, rfidNotice, callMess, cID);
	}

	public void updatenum(String telephone, String callTelephon, String rfidNotice, String callMess, String cID,
			String name, int position) {
		// Uses the same replace write as addnum, so updating a slot that has no row creates it.
		addnum(position, telephone, callTelephon, rfidNotice, callMess, cID, name);
	}

	public void deletephone(int position, String name) {
		delete("phone", position, name);
	}

	/**
	 * This and deleteNum both clear every phone slot of a profile; they differ only in taking a
	 * name or a bean.
	 */
	public void delete_allphone(String name) {
		delete("phone", name);
	}

	public void deleteNum(UserBean bean) {
		delete("phone", bean.getUserString());
	}

	// ---- RFID cards ----

	public RFIDMessBean selectrfidmess(int position, String name) {
		String[] r = row("rfidmess", name, position);
		return r == null ? null : new RFIDMessBean(r[0]);
	}

	public void addrfidmess(int position, String mess, String name) {
		put("rfidmess", name, position, mess);
	}

	public void updaterfidmess(int position, String mess, String name) {
		addrfidmess(position, mess, name);
	}

	public void deleterfidMess(UserBean bean) {
		delete("rfidmess", bean.getUserString());
	}

	public RFIDBean selectrfid(int position, String name) {
		String[] r = row("rfid", name, position);
		return r == null ? null : new RFIDBean(r[0], r[1]);
	}

	public void addrfid(int position, String isDisarming, String isNotice, String name) {
		put("rfid", name, position, isDisarming, isNotice);
	}

	public void updaterfid(int position, String isDisarming, String isNotice, String name) {
		addrfid(position, isDisarming, isNotice, name);
	}

	public void deleterfid(UserBean bean) {
		delete("rfid", bean.getUserString());
	}

	// ---- appliance timers ----

	public TimingBean selectTiming(int position, String name) {
		String[] r = row("timing", name, position);
		// r[0] socketnum, r[1] time, then the weekday flags mon to sun in r[2] to r[8], and isopen
		// in r[9].
		return r == null ? null : new TimingBean(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9]);
	}

	public void addTiming(int position, String name, String socketNum, String time, String mon, String tue,
			String wed, String thurs, String fri, String satur, String sun, String isOpen) {
		// Values must follow the timing column order, socket number first and isOpen last.
		put("timing", name, position, socketNum, time, mon, tue, wed, thurs, fri, satur, sun, isOpen);
	}

	public void updateTiming(int position, String name, String socketNum, String time, String mon, String tue,
			String wed, String thurs, String fri, String satur, String sun, String isOpen) {
		addTiming(position, name, socketNum, time, mon, tue, wed, thurs, fri, satur, sun, isOpen);
	}

	public void deletetiming(int position, String name) {
		delete("timing", position, name);
	}

	public void deletealltiming(String name) {
		delete("timing", name);
	}

	// ---- arm/disarm timers ----

	public DisarmTimingBean selectdisarmTiming(int position, String name) {
		String[] r = row("disarmtiming", name, position);
		// r[0] is the disarmtiming column, which holds the time; the weekday flags follow, and
		// isdisarming is r[8].
		return r == null ? null : new DisarmTimingBean(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8]);
	}

	/**
	 * Adds the row on a first save, so the slot needs no default row.
	 */
	public void updatedisarmTiming(int position, String name, String time, String mon, String tue, String wed,
			String thu, String fri, String satur, String sun, String isDisarming) {
		put("disarmtiming", name, position, time, mon, tue, wed, thu, fri, satur, sun, isDisarming);
	}

	public void deletedisarmingtime(int position, String name) {
		delete("disarmtiming", position, name);
	}

	public void deletedisarmTiming(UserBean bean) {
		delete("disarmtiming", bean.getUserString());
	}

	// ---- zones ----

	public DefenceBean selectDefence(int position, String name) {
		String[] r = row("defence", name, position);
		return r == null ? null : new DefenceBean(r[0], r[1], r[2], r[3]);
	}

	/**
	 * Adds the row on a first save, so the zone needs no default row.
	 */
	public void updateDefence(int position, String name, String defenceType, String callType, String nOorNC,
			String isCall) {
		put("defence", name, position, defenceType, callType, nOorNC, isCall);
	}

	public void deleteDefence(UserBean bean) {
		delete("defence", bean.getUserString());
	}

	// ---- zone messages, remotes and sockets: one text per slot ----

	/**
	 * The text of a slot of table "mess", "telecontrol" or "socket", "" when none is stored.
	 */
	public String selectText(String table, int position, String name) {
		String[] r = row(table, name, position);
		// A missing slot reads as "", the same as a stored row whose text was never set, so a
		// caller cannot tell the two apart.
		return r == null ? "" : r[0];
	}

	public void updateText(String table, int position, String text, String name) {
		// Writes the first data column of whichever table is named; for the three text tables,
		// that column is text.
		put(table, name, position, text);
	}

	/**
	 * This delete and the two below each clear all slots of one text table for the profile named
	 * by the bean.
	 */
	public void deleteSocket(UserBean bean) {
		delete("socket", bean.getUserString());
	}

	public void deleteMess(UserBean bean) {
		delete("mess", bean.getUserString());
	}

	public void deleteTelecontrol(UserBean bean) {
		delete("telecontrol", bean.getUserString());
	}
}
