/*
 * Drives the messages and "me" tabs of MainActivity under Robolectric, with one SettingManager
 * used to seed credentials and to read back what the screens store. The first test pushes alarms,
 * opens them through a notification broadcast, and then follows the alarm list and the report
 * tab's unread icon as more alarms arrive. The second test edits the nickname and the voice switch
 * and then signs out. The helpers click a tab and let AppStart settle, read the report tab's icon,
 * and read one list item.
 */
package com.selbenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.gizwifisdk.api.TestCloud;
import com.sahooz.library.GizServiceBean;
import com.selbenix.AppStart;
import com.selbenix.account.LoginActivity;
import com.selbenix.activity.FlushActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.push.PushTest;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.SDKUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesMeTest {

    /**
     * Built on the Robolectric application, so it reads and writes the same settings the
     * activities use during the test.
     */
    private final SettingManager sp = new SettingManager(RuntimeEnvironment.getApplication());

    /**
     * Marks the radio button pressed and then clicks it, as a touch would, and settles so that the
     * tab switch and any reload have run before the caller asserts.
     */
    private static void tab(MainActivity main, int id) {
        RadioButton rb = main.findViewById(id);
        rb.setPressed(true);
        rb.performClick();
        AppStart.settle();
    }

    private static int reportIcon(MainActivity main) {
        // Index 1 of getCompoundDrawables is the top drawable; the shadow reports the resource it
        // was inflated from, which lets the test tell the unread selector from the plain one.
        return shadowOf(((RadioButton) main.findViewById(R.id.rb_report)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private static String row(MainActivity main, int i) {
        // Reads the adapter's item rather than a row view, so no layout pass is needed; the item's
        // toString must contain the alarm text for the checks below.
        return ((ListView) main.findViewById(R.id.lv_message)).getItemAtPosition(i).toString();
    }

    /** A tapped notification opens the messages tab: the stored alarms, newest first. */
    @Test
    public void messagesNewestFirstWithUnreadIcon() throws Exception {
        // Two alarms are stored before the app opens, PushTest.ALARM (the Zone 3 alarm) first, and
        // credentials are saved so the app can sign in on its own.
        TestCloud.account("tester", "123456");
        sp.setService(GizServiceBean.getDefaultCountry().toJson());
        PushTest.push(PushTest.ALARM, null);
        PushTest.push("Zone 4: window(W20)\n2026-01-02 10:01", null);
        sp.setUserName("tester");
        sp.setPassword("123456");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_ALERT, "Zone 4: window(W20)"));
        AppStart.settle();
        // The opened notification must start FlushActivity with page index 2, which is the
        // messages tab.
        Intent flush = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(FlushActivity.class.getName(), flush.getComponent().getClassName());
        assertEquals(2, flush.getIntExtra("OpenPageIndex", 0));
        // The first open runs the FlushActivity just checked; the second yields the MainActivity
        // used below.
        AppStart.open(null);
        MainActivity main = (MainActivity) AppStart.open(null);
        assertTrue(row(main, 0).contains("Zone 4"));
        assertTrue(row(main, 1).contains("Zone 3"));
        // Showing the list records a read time no earlier than the newest alarm's time.
        assertTrue(sp.getLastReadTime() >= sp.getLastAlarmTime());

        // an alarm while the tab is open reloads it
        PushTest.push("Zone 5: gate(W20)\n2026-01-02 10:02", null);
        assertTrue(row(main, 0).contains("Zone 5"));

        // on another tab a new alarm lights the unread icon; the messages tab clears it
        tab(main, R.id.rb_device);
        PushTest.push("Zone 6: hall(W20)\n2026-01-02 10:03", null);
        // A push received while another tab is showing switches the report button to the unread
        // selector resource.
        assertEquals(R.drawable.radiobutton_report_unread_selector, reportIcon(main));
        tab(main, R.id.rb_report);
        assertEquals(R.drawable.radiobutton_report_selector, reportIcon(main));
        assertTrue(row(main, 0).contains("Zone 6"));
    }

    @Test
    public void meSetsNicknameVoiceAndSignsOut() throws Exception {
        TestCloud.account("tester", "123456");
        MainActivity main = DeviceListTest.signedIn();
        tab(main, R.id.rb_set);
        assertEquals("tester", ((TextView) main.findViewById(R.id.tv_account)).getText().toString());

        ((EditText) main.findViewById(R.id.et_nickname)).setText("Mum");
        main.findViewById(R.id.btn_nickname).performClick();
        assertEquals("Mum", sp.getUserNickName());
        assertEquals(main.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        ((CheckBox) main.findViewById(R.id.cb_voice)).performClick();
        // A single click leaves push voice off in the settings.
        assertFalse(sp.getPushVoice());

        main.findViewById(R.id.btn_logout).performClick();
        AppStart.settle();
        // Sign-out success is judged by a log line under the tag "huyu" that contains
        // GIZ_SDK_SUCCESS.
        assertTrue(ShadowLog.getLogsForTag("huyu").stream().anyMatch(l -> l.msg.contains("GIZ_SDK_SUCCESS")));
        // After sign-out, decideLoginWay gives 0 for this activity, the activity finishes, and the
        // next screen AppStart opens is the account login.
        assertEquals(0, SDKUtils.decideLoginWay(main));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class, AppStart.open(null).getClass());
    }
}
