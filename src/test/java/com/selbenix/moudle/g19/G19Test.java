/*
 * Exercises the G19 screens the way a user would: profiles are added to the g19 database or
 * registered, the control page is opened from the profile chooser, and each job taps rows, fills
 * fields and confirms. Each check reads the last SMS recorded by Robolectric's SmsManager shadow,
 * whose text is a password prefix followed by a command, and then reads back what DBUtil stored.
 * next() starts each screen from the intent the previous screen issued, so navigation follows the
 * app's own intents. setUp clears the recorded SMS, and tearDown waits for the screens' worker
 * threads before the next test.
 */
package com.selbenix.moudle.g19;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selbenix.account.LoginActivity;
import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.AddedBean;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.moudle.g19.g19.DelayDisarmingActivity;
import com.selbenix.moudle.g19.g19.MainPageActivity;
import com.selbenix.moudle.g19.g19.RegisterActivity;
import com.selbenix.moudle.g19.g19.loginActivity;
import com.selbenix.w183.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The G19 SMS host screens, reached from the profile chooser: each job checks the SMS sent to the
 * host number and what the g19 database keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class G19Test {
	/**
	 * The profile password; assertSms(String) puts it in front of every expected command, so
	 * assertSms("1") expects "1234561".
	 */
	private static final String PWD = "123456";
	/**
	 * The host number that addProfile stores, and the default destination for every expected SMS.
	 */
	private static final String HOST = "5550100";
	private DBUtil db;

	@Before
	public void setUp() {
		// A fresh DBUtil on the Robolectric application for each test, used both to seed profiles
		// and to read back what the screens saved.
		db = new DBUtil(RuntimeEnvironment.getApplication());
		// Clears the last sent SMS so that assertSms waits for a message sent by this test.
		sms().clearLastSentTextMessageParams();
	}

	/** Lets the screens' 3 s "sending" threads end and close their dialogs within the test. */
	@After
	public void tearDown() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches on the thread's own class, so only Thread subclasses declared in the g19
			// package are joined; a plain Thread running a Runnable is not.
			if (t.getClass().getName().startsWith("com.selbenix.moudle.g19")) {
				t.join();
			}
		}
		// Runs whatever the joined threads posted to the main looper, such as closing their
		// dialogs.
		idle();
	}

	// ---- helpers ----

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Waits for the SMS a screen sends, also from its worker threads, and checks text and number. */
	private static void assertSms(String text, String number) {
		// Polls for up to 3000 ms, because screens may send from worker threads after the click
		// has returned.
		long end = System.currentTimeMillis() + 3000;
		while (sms().getLastSentTextMessageParams() == null && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		ShadowSmsManager.TextSmsParams p = sms().getLastSentTextMessageParams();
		// The null guard makes a missing SMS fail on the text comparison instead of throwing.
		assertEquals(text, p == null ? null : p.getText());
		assertEquals(number, p.getDestinationAddress());
		// Cleared after each check so that the next call waits for a new message rather than
		// seeing this one again.
		sms().clearLastSentTextMessageParams();
	}

	private static void assertSms(String text) {
		// For commands sent to HOST with the profile password prefix; checks that expect another
		// password or number use the two-argument form.
		assertSms(PWD + text, HOST);
	}

	private static void idle() {
		// Runs all pending main-looper work, including startActivity calls, dialog shows and list
		// refreshes posted by click handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen the given one has just started, with the intent it used. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) throws Exception {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component, hence the unchecked cast to the caller's
		// type; a mismatch shows up as a ClassCastException at the call site.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume, so its views and
		// adapters are ready for the caller.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Handles what the click handler posted, such as a started activity or a shown dialog.
		idle();
	}

	/**
	 * Sets the text only; nothing is idled, because typing alone triggers nothing the tests wait
	 * for.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void tapRow(ListView list, int position) {
		// Builds a fresh row from the adapter with no convertView, because the ListView has laid
		// out no children here; the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The text of one row built by the list's adapter. */
	private static String rowText(ListView list, int position) {
		StringBuilder sb = new StringBuilder();
		collect(list.getAdapter().getView(position, null, list), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// EditTexts and Buttons are TextViews too, so their texts are collected as well; for
		// example, a row whose only TextView reads "Home" yields "Home|".
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Sets the number pickers of the DateTimePick now showing and confirms. */
	private static void pick(int... values) {
		// The latest AlertDialog's view must be a ViewGroup whose first children are NumberPickers
		// in the order the values are given; pick(8, 30) sets the first to 8 and the second to 30.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup row = (ViewGroup) shadowOf(d).getView();
		for (int i = 0; i < values.length; i++) {
			((NumberPicker) row.getChildAt(i)).setValue(values[i]);
		}
		// The positive button is what hands the values to the screen, and idle then runs the
		// screen's update.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void addProfile(String name) {
		// A profile needs both a user row and an added row; the name, HOST and PWD here are what
		// the jobs below expect.
		db.addUser(new UserBean(name, HOST, PWD));
		db.addAdded(new AddedBean(name, "0", "", "", "", "", "0", "1", "1"));
	}

	/** The control page of profile "Home", opened from the profile chooser. */
	private MainPageActivity openMain() throws Exception {
		// With only one profile stored, the chooser's row 0 is Home.
		addProfile("Home");
		loginActivity login = Robolectric.setupActivity(loginActivity.class);
		tapRow((ListView) login.findViewById(R.id.userloginlist), 0);
		return next(login);
	}

	private static ListView page(MainPageActivity main, int tab, int list) {
		// Clicks the tab title first, so the list returned is the one that page shows.
		click(main, tab);
		return (ListView) main.findViewById(list);
	}

	// ---- jobs ----

	@Test
	public void registerProfileFromTheChooser() throws Exception {
		loginActivity login = Robolectric.setupActivity(loginActivity.class);
		// A mismatched confirmation must be refused with a toast before the matching one succeeds.
		click(login, R.id.chooseuser);
		RegisterActivity reg = next(login);
		type(reg, R.id.username, "Home");
		type(reg, R.id.telephoneNum, HOST);
		type(reg, R.id.password, PWD);
		type(reg, R.id.ensurepassword, "654321");
		click(reg, R.id.registsure);
		assertEquals(reg.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.ensurepassword, PWD);
		click(reg, R.id.registsure);
		assertEquals(reg.getString(R.string.regist_succ), ShadowToast.getTextOfLatestToast());
		// After registering, the screen returns to the chooser, whose only row shows the new name.
		loginActivity back = next(reg);
		assertEquals("Home|", rowText((ListView) back.findViewById(R.id.userloginlist), 0));
		// Registration stores the host number in the user row and "1" as unline_item in the added
		// row.
		assertEquals(HOST, db.selectUser(new UserBean("Home")).getHostnumString());
		assertEquals("1", db.selectAdd("Home").getUnline_item());
	}

	@Test
	public void chooserOpensDeletesAndLeavesProfiles() throws Exception {
		LoginActivity account = Robolectric.setupActivity(LoginActivity.class);
		// The account login's SMS button leads to the profile chooser.
		account.findViewById(R.id.btnSms).performClick();
		assertEquals(loginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

		addProfile("Home");
		// Timing and disarm-timing rows for slot 0 are stored so the delete below can be shown to
		// remove them along with the profile.
		db.addTiming(0, "Home", "1", "08:00", "1", "1", "1", "1", "1", "1", "1", "1");
		db.updatedisarmTiming(0, "Home", "07:00", "1", "1", "1", "1", "1", "1", "1", "1");
		loginActivity login = Robolectric.setupActivity(loginActivity.class);
		ListView list = (ListView) login.findViewById(R.id.userloginlist);
		tapRow(list, 0);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(HOST, main.getBundleExtra("bd").getString("hostnum"));

		login = Robolectric.setupActivity(loginActivity.class);
		list = (ListView) login.findViewById(R.id.userloginlist);
		// Calls the long-click listener directly with a null view, then confirms the dialog it
		// shows.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting the only profile empties the adapter and removes the user, timing and
		// disarm-timing rows.
		assertEquals(0, list.getAdapter().getCount());
		assertNull(db.selectUser(new UserBean("Home")));
		assertNull(db.selectTiming(0, "Home"));
		assertNull(db.selectdisarmTiming(0, "Home"));

		// Pressing Back on the chooser returns to the account login.
		login.onBackPressed();
		assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void controlPageSendsItsCommands() throws Exception {
		MainPageActivity main = openMain();
		// The header shows the host_number string followed by the number.
		assertEquals(main.getString(R.string.host_number) + HOST, text(main, R.id.hostnu_broad));
		click(main, R.id.mainpagearm);
		assertSms("1");
		click(main, R.id.mainpagedisarm);
		assertSms("0");
		click(main, R.id.mainpagestay);
		assertSms("2");
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview);
		// Codes for grid positions 0 to 4; position 2 is skipped because it starts
		// DelayDisarmingActivity instead of sending, as volumeAndDelaysAreSet shows.
		String[] codes = {"3", "6", null, "4", "5"};
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] != null) {
				grid.performItemClick(null, i, i);
				assertSms(codes[i]);
			}
		}
	}

	@Test
	public void changedHostNumberIsUsedAtOnce() throws Exception {
		MainPageActivity main = openMain();
		// The new number is entered in a child screen; the checks show that main, still open,
		// sends to it and displays it at once.
		click(main, R.id.changehostnum);
		Activity change = next(main);
		type(change, R.id.changehostnumber, "5550199");
		click(change, R.id.hostnusure);
		click(main, R.id.mainpagearm);
		assertSms(PWD + "1", "5550199");
		assertEquals(main.getString(R.string.host_number) + "5550199", text(main, R.id.hostnu_broad));
	}

	@Test
	public void alarmNumberIsSetListedAndDeleted() throws Exception {
		MainPageActivity main = openMain();
		// Row 0 of the second tab opens the phone list, and row 2 there opens the editor for slot
		// 2.
		tapRow(page(main, R.id.tv_title2, R.id.frequentlyList), 0);
		Activity list = next(main);
		ListView phones = (ListView) list.findViewById(R.id.phonelist);
		tapRow(phones, 2);
		Activity number = next(list);
		type(number, R.id.editNum, "5550123");
		// CallMess is toggled before saving, so the full expected text is "12345610035550123,12".
		click(number, R.id.CallMess);
		click(number, R.id.setnumSure);
		assertSms("10035550123,12");
		// rowText rebuilds the row from the adapter, so it shows the saved number without
		// reopening the list.
		assertTrue(rowText(phones, 2).contains("5550123"));
		// The delete button in the row's view sends a shorter command and clears slot 2 in the
		// database.
		phones.getAdapter().getView(2, null, phones).findViewById(R.id.phonedelect).performClick();
		assertSms("1003");
		assertNull(db.selectnum(2, "Home"));
	}

	@Test
	public void rfidCardMessageAndOptions() throws Exception {
		MainPageActivity main = openMain();
		// Row 2 of the second tab opens the card list, and row 0 there edits card slot 0.
		tapRow(page(main, R.id.tv_title2, R.id.frequentlyList), 2);
		Activity list = next(main);
		ListView cards = (ListView) list.findViewById(R.id.rfidmesslist);
		tapRow(cards, 0);
		Activity card = next(list);
		type(card, R.id.RFIDContent, "Door");
		click(card, R.id.RFIDSure);
		assertSms("3001Door");
		assertTrue(rowText(cards, 0).contains("Door"));

		// Reopens the same card to change its options: the second child of the chooserfid group is
		// chosen and isNotice is clicked before saving.
		tapRow(cards, 0);
		card = next(list);
		((ViewGroup) card.findViewById(R.id.chooserfid)).getChildAt(1).performClick();
		idle();
		click(card, R.id.isNotice);
		click(card, R.id.RFIDSure);
		assertSms("290101");
		// After that click, the stored notice flag for slot 0 is "0".
		assertEquals("0", db.selectrfid(0, "Home").getIsNoticeBoolean());
	}

	@Test
	public void applianceTimerIsSetFromItsList() throws Exception {
		MainPageActivity main = openMain();
		// Row 4 of the third tab lists 40 timer slots, and slot 2 is edited.
		tapRow(page(main, R.id.tv_title3, R.id.specificList), 4);
		Activity list = next(main);
		ListView timers = (ListView) list.findViewById(R.id.jiadiandingshilist);
		assertEquals(40, timers.getAdapter().getCount());
		tapRow(timers, 2);
		Activity timing = next(list);
		click(timing, R.id.socketSpinner);
		pick(5);
		click(timing, R.id.settiming);
		// The socket picker took 5 and the time picker takes 8 and 30; the row then shows the time
		// zero-padded as "08:30".
		pick(8, 30);
		click(timing, R.id.Tuesday);
		click(timing, R.id.timingSure);
		assertSms("15030510830134567");
		assertTrue(rowText(timers, 2).contains("08:30"));
	}

	@Test
	public void armDisarmTimerFirstSaveIsKept() throws Exception {
		MainPageActivity main = openMain();
		((AdapterView<?>) main.findViewById(R.id.gridview)).performItemClick(null, 5, 5);
		// Grid position 5, clicked above, opens the arm and disarm timer list.
		Activity list = next(main);
		ListView timers = (ListView) list.findViewById(R.id.setlist);
		tapRow(timers, 0);
		Activity timing = next(list);
		click(timing, R.id.disarmsettiming);
		// Sets a disarm time of 7:15 on slot 0, where nothing was saved before; it must read
		// "07:15" both in the database and in the list row.
		pick(7, 15);
		click(timing, R.id.disarmtimingSure);
		assertSms("180110715" + "1234567");
		assertEquals("07:15", db.selectdisarmTiming(0, "Home").getDisarmTimingString());
		assertTrue(rowText(timers, 0).contains("07:15 " + main.getString(R.string.arming)));
	}

	@Test
	public void zoneAttributeFirstSaveIsKept() throws Exception {
		MainPageActivity main = openMain();
		// Row 5 of the third tab lists 52 zone slots, and slot 50 is edited.
		tapRow(page(main, R.id.tv_title3, R.id.specificList), 5);
		Activity list = next(main);
		ListView zones = (ListView) list.findViewById(R.id.setlist);
		assertEquals(52, zones.getAdapter().getCount());
		tapRow(zones, 50);
		Activity zone = next(list);
		click(zone, R.id.defTypeButton);
		// clickOnItem picks by index in the dialog's list: item 2 for the defence type, then item
		// 0 for the call type.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		click(zone, R.id.callTypeButton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(zone, R.id.no);
		click(zone, R.id.defenceSure);
		assertSms("12511331");
		// The regex drops everything up to and including the first '|', and the rest of the row is
		// compared with the two strings as the row joins them.
		assertEquals(main.getString(R.string.intelligence) + " | " + main.getString(R.string.defencesound) + "|",
				rowText(zones, 50).replaceFirst("^[^|]*\\|", ""));
	}

	@Test
	public void passwordsAreSetAndTheControlPageUsesTheNewOne() throws Exception {
		MainPageActivity main = openMain();
		// Row 0 of the third tab opens the password screen.
		tapRow(page(main, R.id.tv_title3, R.id.specificList), 0);
		Activity pwd = next(main);
		type(pwd, R.id.userpasswordedit, "4321");
		click(pwd, R.id.userpasswordset);
		// The user password 4321 is sent with the old prefix, as "1234562414321".
		assertSms("2414321");
		type(pwd, R.id.adminpasswordedit, "654321");
		click(pwd, R.id.adminpasswordset);
		assertSms("242654321");
		click(pwd, R.id.adminpasswordsearch);
		// Once the admin password has changed, the search command carries 654321 as its prefix, so
		// the two-argument form is needed.
		assertSms("654321242", HOST);
		// the phone's Back key, not the screen's arrow
		pwd.onBackPressed();
		idle();
		// Leaving through Back keeps the user password in the database, and main's next arm
		// command uses the new admin password as its prefix.
		assertEquals("4321", db.selectUser(new UserBean("Home")).getUserpassworString());
		click(main, R.id.mainpagearm);
		assertSms("6543211", HOST);
	}

	@Test
	public void volumeAndDelaysAreSet() throws Exception {
		MainPageActivity main = openMain();
		// Row 3 of the third tab opens the volume screen, where volume 5 is picked.
		tapRow(page(main, R.id.tv_title3, R.id.specificList), 3);
		Activity volume = next(main);
		click(volume, R.id.volumeSpinner);
		pick(5);
		click(volume, R.id.sysvolumeset);
		assertSms("2115");
		// Returns to the first tab so that the grid is showing before position 2 is clicked.
		click(main, R.id.tv_title1);
		((AdapterView<?>) main.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		DelayDisarmingActivity delay = next(main);
		type(delay, R.id.delaycalledit, "30");
		click(delay, R.id.delaycallset);
		assertSms("17130");
		// Both values end up in the profile's user row.
		UserBean user = db.selectUser(new UserBean("Home"));
		assertEquals("5", user.getSoundvolumeString());
		assertEquals("30", user.getDelaycallString());
	}

	@Test
	public void networkIllegalArmAndLinkage() throws Exception {
		MainPageActivity main = openMain();
		// Rows 4, 5 and 6 of the second tab open the network, illegal-arm and linkage screens in
		// turn.
		ListView rows = page(main, R.id.tv_title2, R.id.frequentlyList);
		tapRow(rows, 4);
		Activity net = next(main);
		type(net, R.id.access_point, "apn");
		type(net, R.id.IP, "host.example");
		type(net, R.id.port, "8080");
		type(net, R.id.account_num, "000001");
		click(net, R.id.illegal_check);
		click(net, R.id.networksure);
		// Fields left empty appear as empty segments between the commas.
		assertSms("321,apn,,,host.example,8080,000001");
		tapRow(rows, 5);
		Activity illegal = next(main);
		click(illegal, R.id.illegal_switch_check);
		click(illegal, R.id.illegalsure);
		assertSms("331");
		tapRow(rows, 6);
		Activity link = next(main);
		click(link, R.id.linkablesure);
		assertSms("3411");
		// The three screens store their switches in the profile's added row.
		AddedBean add = db.selectAdd("Home");
		assertEquals("1", add.getNetwork_switch());
		assertEquals("1", add.getIllegal_switch());
		assertEquals("10", add.getUnline_linkable());
	}

	@Test
	public void settingDialogsSendAndStore() throws Exception {
		MainPageActivity main = openMain();
		// These rows show dialogs over the control page instead of new screens, so each dialog is
		// read with ShadowDialog.getLatestDialog.
		tapRow(page(main, R.id.tv_title2, R.id.frequentlyList), 3);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.cidnum)).setText("1234");
		d.findViewById(R.id.cidSure).performClick();
		assertSms("251234");

		ListView rows = page(main, R.id.tv_title3, R.id.specificList);
		tapRow(rows, 2);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.soundTime).performClick();
		pick(7);
		d.findViewById(R.id.soundSure).performClick();
		assertSms("2207");
		// opened again, the dialog starts at the stored length
		tapRow(rows, 2);
		assertEquals("7", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.soundTime)).getText().toString());
		tapRow(rows, 7);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.vibrateTime).performClick();
		pick(12);
		d.findViewById(R.id.vibrateSure).performClick();
		assertSms("2312");
		tapRow(rows, 8);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.replyMess).performClick();
		d.findViewById(R.id.disarmReplySure).performClick();
		assertSms("311");
		tapRow(rows, 9);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.armingupload).performClick();
		d.findViewById(R.id.disarmSure).performClick();
		assertSms("262");
		tapRow(rows, 10);
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.disarmingMess).performClick();
		d.findViewById(R.id.disarmMessSure).performClick();
		assertSms("282");
		tapRow(rows, 1);
		d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.sysdate)).setText("03/04/2025");
		((TextView) d.findViewById(R.id.systime)).setText("09:07:03");
		// The date and time written into the fields above are reordered into the command, and the
		// date is stored in year-month-day form, as the checks show.
		d.findViewById(R.id.systimeSure).performClick();
		assertSms("2020250304090703");

		// Every dialog saved its value in the same user row.
		UserBean user = db.selectUser(new UserBean("Home"));
		assertEquals("1234", user.getcIDnumString());
		assertEquals("7", user.getCalltimelengthString());
		assertEquals("12", user.getVibrateString());
		assertEquals("1", user.getMessreplyBoolean());
		assertEquals("1", user.getArmingBoolean());
		assertEquals("1", user.getDisarmimgnoticeBoolean());
		assertEquals("2025-03-04", user.getDateString());
	}

	@Test
	public void zoneMessageIsEditedAndKept() throws Exception {
		MainPageActivity main = openMain();
		// Row 1 of the second tab opens the zone message list, and tapping row 0 shows an
		// AlertDialog whose view is an EditText.
		tapRow(page(main, R.id.tv_title2, R.id.frequentlyList), 1);
		Activity list = next(main);
		ListView zones = (ListView) list.findViewById(R.id.setlist);
		tapRow(zones, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("Front door");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The text is read back through selectText with the key "mess" and slot 0.
		assertEquals("Front door", db.selectText("mess", 0, "Home"));
		assertTrue(rowText(zones, 0).contains("Front door"));
	}

	// ---- the store the jobs rest on ----

	@Test
	public void storeReadsBackByNameAndSlot() {
		// Two profiles, so that reads by name and per-profile deletes can be told apart.
		addProfile("Home");
		addProfile("Shop");
		assertNull(db.selectUser(new UserBean("None")));
		// A second addUser for a name that already exists returns -1.
		assertEquals(-1, db.addUser(new UserBean("Home", HOST, PWD)));
		// The lookup goes by name only: the host and password passed here are ignored, and fields
		// never set read as "".
		UserBean home = db.selectUser(new UserBean("Home", "other", "other"));
		assertEquals(HOST, home.getHostnumString());
		assertEquals("", home.getVibrateString());

		UserBean ring = new UserBean("Home");
		ring.setCalltimelengthString("9");
		UserBean volume = new UserBean("Home");
		volume.setSoundvolumeString("4");
		// Volume and call-time length are written by separate calls, and each call keeps the
		// other's value and the password.
		db.addsoundvolume(volume);
		db.updatesoundvolume(ring);
		home = db.selectUser(new UserBean("Home"));
		assertEquals("4", home.getSoundvolumeString());
		assertEquals("9", home.getCalltimelengthString());
		assertEquals(PWD, home.getPasswordString());

		db.addnum(1, "5550101", "1", "0", "0", "0", "Home");
		// updatenum takes the number first and the slot last, unlike addnum; it replaces Home's
		// slot 1 entry.
		db.updatenum("5550102", "0", "1", "1", "0", "Home", 1);
		db.addnum(1, "5550103", "1", "0", "0", "0", "Shop");
		assertEquals("5550102", db.selectnum(1, "Home").getTelephoneString());
		assertEquals("1", db.selectnum(1, "Home").getCallMessBoolean());
		assertNull(db.selectnum(0, "Home"));
		// delete_allphone removes only Home's numbers, so Shop's slot 1 remains.
		db.delete_allphone("Home");
		assertNull(db.selectnum(1, "Home"));
		assertEquals("5550103", db.selectnum(1, "Shop").getTelephoneString());

		// After updateDefence on slot 4, selectDefence reads that slot back with isCall "0".
		db.updateDefence(4, "Home", "2", "3", "", "0");
		assertEquals("0", db.selectDefence(4, "Home").getIsCallBoolean());
		// Two profiles give two user rows, since the duplicate add was refused.
		assertEquals(2, db.getAllUser().size());
	}
}
