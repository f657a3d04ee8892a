/*
 * Handles JPush broadcasts by action. It stores the registration ID, sets a JPush alias until one
 * attempt succeeds, turns received notifications and custom messages into custom sounds, alarm
 * entries and spoken alerts, and brings the app forward when a notification is tapped. A new
 * SettingManager is made on every broadcast and shared by the helper methods and the alias
 * callback. Notifications reach receiveMessage with isNotify true, so they only drive the sound,
 * while custom messages also run the alarm and voice steps. Playback and speech go through
 * MyApplication.sMyD3PushSoundService, which each use checks for null.
 */
package com.selbenix.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.selbenix.MyApplication;
import com.selbenix.activity.FlushActivity;
import com.selbenix.sdk.SettingManager;
import com.utils.LogUtils;
import com.utils.StringUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MyPushMessageReceiver_JPush extends BroadcastReceiver {
    public static final String TAG = "TAG_Jpush推送";

    private SettingManager sp;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Assigned before any branch because receiveMessage and the alias callback both read this
        // field.
        sp = new SettingManager(context);
        // Only the notification, message and opened branches read this bundle.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = JPushInterface.getRegistrationID(context);
            // An empty ID is not stored, so the connection-change branch can still fill it in
            // later.
            if (!StringUtils.isEmpty(regId)) {
                sp.setJPushCID(regId);
            }
            LogUtils.i(TAG, "JPush首次注册成功，id为" + regId);
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            String regId = JPushInterface.getRegistrationID(context);
            LogUtils.i("devlog", "mid: " + MiPushClient.getRegId(context));
            // Only fills a missing stored ID; an existing one is never overwritten.
            if (StringUtils.isEmpty(sp.getJPushCID())) {
                sp.setJPushCID(regId);
            }
            // The alias is the registration ID itself. It is requested on every connect until a
            // callback reports code 0, which sets the stored status and stops further attempts.
            if (connected && !sp.getJPushAliasStatus()) {
                JPushInterface.setAlias(context, regId, new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        if (code == 0) {
                            LogUtils.i("devlog", "极光设置alias: 成功");
                            sp.setJPushAliasStatus(true);
                        } else {
                            LogUtils.i("devlog", "极光设置alias: 失败");
                        }
                    }
                });
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            //接收通知
            String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtils.d(TAG, ">>通知<<" +
                    "\n手机型号：" + Build.BRAND + "--" + Build.MODEL +
                    "\nAction : " + intent.getAction() +
                    "\nmessage : " + (msg == null ? "null" : msg) +
                    "\nextras = " + (extras == null ? "null" : extras));
            // Delegates with isNotify true, so only the custom-sound part of receiveMessage runs
            // for notifications.
            receivingNotification(context, msg, extras);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            //接收透传
            String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtils.d(TAG, ">>自定义消息<<" +
                    "\n手机型号：" + Build.BRAND + "--" + Build.MODEL +
                    "\nAction : " + intent.getAction() +
                    "\nmessage : " + (msg == null ? "null" : msg) +
                    "\nextras = " + (extras == null ? "null" : extras));
            // isNotify false lets a custom message also be stored as an alarm and spoken.
            receiveMessage(context, false, msg, extras);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            JPushInterface.clearAllNotifications(context);
            // The service is bound asynchronously, so it is still null when a tap starts the app.
            if (MyApplication.sMyD3PushSoundService != null) {
                MyApplication.sMyD3PushSoundService.pausePlayCustomSound();
            }
            // The bundle of the tapped notification is passed on as the extras of the launched
            // activity.
            openNotification(context, bundle);
        } else {
            LogUtils.i(TAG, "未知的intent - " + intent.getAction());
        }
    }

    private void receivingNotification(Context context, String msg, String extras) {
        receiveMessage(context, true, msg, extras);
    }

    /**
     * The inner catch isolates the sound part; the outer one covers the alarm and speech part.
     */
    private void receiveMessage(Context context, boolean isNotify, String msg, String extras) {
        try {
            // 处理自定义声音
            try {
            if (!StringUtils.isEmpty(extras)) {
                // Bad JSON, a non-numeric "sound" or a missing key throws into the catch below,
                // which still lets the spoken-alert part run.
                JSONObject json = new JSONObject(extras);
                // Both keys are required; "sound" must be a numeric string and "times" an integer.
                if (json.has("sound") && json.has("times")) {
                    int soundId = Integer.parseInt(json.getString("sound"));

                    // == 处理特殊的声音ID =========================================================
                    if (json.has("deviceType")) {
                        // 处理WCD18 的声音
                        String deviceType = json.getString("deviceType");
                        // Example: WCD18 with sound "5" becomes 8, while sounds 0 and 1 stay as
                        // they are; device types other than WCD18 and N9 keep the ID unchanged.
                        if (deviceType.equals("WCD18")) {
                            if (soundId > 1) {
                                soundId = soundId + 3;
                            }
                        } else if (deviceType.equals("N9")) {
                            // 处理N9 的声音
                            if (soundId == 17) {
                                // "language" is needed only for N9 sound 17: 0 maps to 27 and any
                                // other value to 28. Any other N9 sound is shifted by 10, so 3
                                // becomes 13.
                                final int language = Integer.parseInt(json.getString("language"));
                                if (language == 0) {
                                    soundId = 27;
                                } else {
                                    soundId = 28;
                                }
                            } else {
                                soundId = soundId + 10;
                            }
                        }
                    }

                    int times = json.getInt("times");
                    // IDs of 0 or below are never played, so sound "0" without the N9 shift stays
                    // silent.
                    if (soundId > 0 && MyApplication.sMyD3PushSoundService != null) {
                        MyApplication.sMyD3PushSoundService.playCustomSound(soundId, times);
                    }
                } else {
                    LogUtils.w(TAG, "D3 extra has no config sound");
                }
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
            /*推送声音处理*/
            if (!isNotify && msg != null && msg.contains("\n") && msg.contains(":") && msg.contains("(") && msg.contains(")")) {
                // The alarm is stored (and the last-alarm time set) before the list is told to reload.
                sp.addAlarm(msg);
                // The intent carries no extras, so listeners must read the new alarm from storage.
                context.sendBroadcast(new Intent("com.selbenix.w183.ACTION_REFRESH_ALARM_LIST"));
                if (sp.getPushVoice()) {
                    // The alarm has already been stored by now, so only the speech is skipped
                    // here.
                    if (MyApplication.isGooglePlay()) {
                        // Google Play 版本不做语音播报
                    } else {
                        // index is never -1 because the message was checked for a newline; the
                        // substring keeps the first line including its newline.
                        int index = msg.indexOf("\n");
                        String speakMsg = msg.substring(0, index + 1);
                        // Example: a first line "A:B(C)\n" is spoken as "A。B(C)\n", and the
                        // "10-99" replacement then applies to that result.
                        speakMsg = speakMsg.replace(":", "。");
                        if (speakMsg.contains("10-99")) {
                            speakMsg = speakMsg.replace("10-99", "十");
                        }
                        if (MyApplication.sMyD3PushSoundService != null) {
                            MyApplication.sMyD3PushSoundService.synthetizeInSilence(speakMsg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openNotification(Context context, Bundle bundle) {
        // The app is brought forward only when another package's activity is on top; otherwise the
        // tap does nothing beyond the clearing already done in onReceive.
        if (!isTopActivity(context)) {
            Intent intent = new Intent(context, FlushActivity.class);
            // The index is added to the notification's own bundle before that bundle is copied
            // into the intent.
            bundle.putInt("OpenPageIndex", 2);
            intent.putExtras(bundle);
            // NEW_TASK is required to start an activity from a receiver's non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            LogUtils.e("devlog_MyPushMessageReceiver_JPush_openNotification", "后台--OpenPageIndex = 2");
        } else {
            LogUtils.e("devlog_MyPushMessageReceiver_JPush_openNotification", "前台无动作");
        }
    }

    /** 判断app是否处于栈顶 */
    protected static boolean isTopActivity(Context context) {
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first running task is inspected; with no ActivityManager or no task the result
        // is false.
        List<ActivityManager.RunningTaskInfo> taskInfos = am != null ? am.getRunningTasks(1) : null;
        return taskInfos != null && taskInfos.size() > 0 && packageName.equals(taskInfos.get(0).topActivity.getPackageName());
    }

    /**
     * Submits the given alias rather than the registration ID, with its own result callback.
     */
    public void tryAgain(Context context, String alias) {
        JPushInterface.setAlias(context, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                if (code == 0) {
                    SettingManager manager = sp;
                }
            }
        });
    }
}
