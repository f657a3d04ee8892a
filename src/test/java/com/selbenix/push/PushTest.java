/*
 * Checks how the app handles JPush broadcasts. A registration broadcast copies the JPush
 * registration id into SettingManager. Pass-through messages are stored as alarms, played by
 * MyD3PushSoundService and, when voice is on, spoken by TextToSpeech. Tests send the intents
 * through push, set MyApplication.sMyD3PushSoundService by hand and clear it after each test.
 */
package com.selbenix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;

import cn.jpush.android.api.JPushInterface;

import com.selbenix.AppStart;
import com.selbenix.MyApplication;
import com.selbenix.sdk.SettingManager;
import com.selbenix.service.MyD3PushSoundService;
import com.selbenix.w183.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The test expects the first line to be spoken as "Zone 3。 front door(W20)\n": the colon
     * becomes 。 and the second line is dropped.
     */
    public static final String ALARM = "Zone 3: front door(W20)\n2026-01-02 10:00";

    /**
     * Both fields come from the application Robolectric creates for each test, so every test works
     * on its own preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingManager sp = new SettingManager(app);

    /** What JPush broadcasts for a pass-through message. */
    public static void push(String message, String extras) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        AppStart.settle();
    }

    @After
    public void unbindSound() {
        // Clears the static service that tests set by hand, so a service built in one test does
        // not reach the next.
        MyApplication.sMyD3PushSoundService = null;
    }

    @Test
    public void alarmIsStoredPlayedAndSpoken() {
        // An empty registration broadcast is enough: the id compared is the one JPushInterface
        // itself holds.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID));
        AppStart.settle();
        assertEquals(JPushInterface.getRegistrationID(app), sp.getJPushCID());

        // the service MyApplication binds (Robolectric binds it with no binder)
        MyD3PushSoundService sound = MyApplication.sMyD3PushSoundService = Robolectric.buildService(MyD3PushSoundService.class).create().get();
        // The extras carry sound "2", which the test expects to play R.raw.sound002.
        push(ALARM, "{\"sound\":\"2\",\"times\":5}");
        // soundPool is a private field of the service, read by reflection so its shadow can tell
        // which resource was played.
        SoundPool pool = ReflectionHelpers.getField(sound, "soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound002));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the speech engine is the host's: it reports that it is ready
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Spoken text is checked only after onInit reports success.
        assertEquals("Zone 3。 front door(W20)\n", shadowOf(tts).getLastSpokenText());

        // Each stored alarm is a JSON array of [time, text], and the last alarm time equals that
        // stored time.
        JSONArray alarms = sp.getAlarms();
        assertEquals(1, alarms.length());
        assertEquals(ALARM, alarms.optJSONArray(0).optString(1));
        assertEquals(alarms.optJSONArray(0).optLong(0), sp.getLastAlarmTime());
        assertTrue(sp.getLastAlarmTime() > 0);
    }

    /** The store keeps every alarm in arrival order with its time; with voice off nothing is spoken. */
    @Test
    public void everyAlarmIsKeptAndVoiceFollowsTheSetting() {
        MyApplication.sMyD3PushSoundService = Robolectric.buildService(MyD3PushSoundService.class).create().get();
        // With voice off no TextToSpeech is created at all, so the last instance stays null.
        sp.setPushVoice(false);
        push(ALARM, null);
        push("Zone 4: window(W20)\n2026-01-02 10:01", null);
        // A message that is not in the alarm form is not stored, so three pushes leave two alarms.
        push("no alarm text", null);
        assertEquals(null, ShadowTextToSpeech.getLastTextToSpeechInstance());
        JSONArray alarms = sp.getAlarms();
        assertEquals(2, alarms.length());
        assertEquals(ALARM, alarms.optJSONArray(0).optString(1));
        // The check uses >= because two pushes can fall in the same millisecond.
        assertTrue(alarms.optJSONArray(1).optLong(0) >= alarms.optJSONArray(0).optLong(0));
        assertEquals(alarms.optJSONArray(1).optLong(0), sp.getLastAlarmTime());
    }
}
