/*
 * Robolectric tests of the app from launch to exit. A stored account takes the launcher to the
 * main screen, which signs in again and lists the bound devices. Pressing back twice leaves the
 * app, stopping the sound service and finishing the screen.
 */
package com.selbenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.gizwits.gizwifisdk.api.TestCloud;
import com.sahooz.library.GizServiceBean;
import com.selbenix.AppStart;
import com.selbenix.MyApplication;
import com.selbenix.sdk.SettingManager;
import com.selbenix.service.MyD3PushSoundService;
import com.selbenix.w183.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartExitTest {

    /** Signed in before: the launcher goes to the main screen, which signs in again and lists the devices. */
    @Test
    public void savedAccountSignsInAgainAndListsDevices() throws Exception {
        // Binds W1 to tester first; the stored name, password and default country then let the
        // launch skip the sign-in screen.
        TestCloud.boundDevice("W1");
        SettingManager sp = new SettingManager(RuntimeEnvironment.getApplication());
        sp.setUserName("tester");
        sp.setPassword("123456");
        sp.setService(GizServiceBean.getDefaultCountry().toJson());

        Activity showing = AppStart.launch();
        assertEquals(MainActivity.class, showing.getClass());
        // The main screen was opened with NeedLogin set, and the new sign-in stored a non-empty
        // token.
        assertTrue(showing.getIntent().getBooleanExtra("NeedLogin", false));
        assertFalse(sp.getToken().isEmpty());
        assertTrue(AppStart.texts(showing.getWindow().getDecorView(), new StringBuilder()).toString().contains("W1"));
    }

    /** Back twice within 3 s goes home, stops the sound service and closes the screens. */
    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Makes the ActivityManager report the sound service as running, so the exit has a running
        // service to stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyD3PushSoundService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Activity showing = AppStart.launch();

        // The first press only warns with a toast and keeps the screen open.
        showing.onBackPressed();
        assertEquals(app.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(showing.isFinishing());
        showing.onBackPressed();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The stopped service is matched by its action string, not by its class.
        assertEquals("com.selbenix.w183.MyD3PushSoundService", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
        assertFalse(MyApplication.isBound);
        assertTrue(showing.isFinishing());
    }
}
