/*
 * Plays numbered alert sounds through a SoundPool and speaks text through TextToSpeech for
 * components that bind to this service. On creation a background thread loads 27 raw audio
 * resources and keeps each returned sample id in a numbered slot field. playCustomSound pauses
 * every stream recorded in soundMap and maps the caller's sound number to a slot. If that slot
 * already holds an id it plays at once; otherwise loadSound starts the load and marks it in
 * pendingLoadId, and playPendingSound plays it when the load-complete callback arrives. Speech
 * requests are held until TextToSpeech has initialized, and clients reach the instance through
 * MyBinder.
 */
package com.selbenix.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import com.selbenix.w183.R;
import com.utils.LogUtils;

public class MyD3PushSoundService extends Service {
	private SoundPool soundPool;
	/**
	 * Keyed by the caller's sound number as passed to playCustomSound (so 11..28, not slot
	 * 10..27), valued by the last stream id that play returned for it.
	 */
	private SparseIntArray soundMap;
	private TextToSpeech tts;
	/**
	 * Sample ids for slots 1..27; the code treats 0 as not loaded yet and loads the slot on demand
	 * in that case.
	 */
	private int loadId_sound1, loadId_sound2, loadId_sound3, loadId_sound4,
			loadId_sound5, loadId_sound6, loadId_sound7, loadId_sound8,
			loadId_sound9, loadId_sound10, loadId_sound11, loadId_sound12,
			loadId_sound13, loadId_sound14, loadId_sound15, loadId_sound16,
			loadId_sound17, loadId_sound18, loadId_sound19, loadId_sound20,
			loadId_sound21, loadId_sound22, loadId_sound23, loadId_sound24,
			loadId_sound25, loadId_sound26, loadId_sound27;
	/**
	 * Strings requested while TextToSpeech is still initializing, spoken in arrival order once
	 * init succeeds.
	 */
	private final List<String> pendingSpeech = new ArrayList<String>();
	private boolean ttsReady;
	/**
	 * pendingLoadId is the sample whose load completion should start playback, with 0 meaning
	 * nothing is pending; pendingSoundId and pendingLoop carry the soundMap key and loop count to
	 * use at that point.
	 */
	private int pendingLoadId, pendingSoundId, pendingLoop;

	@Override
	public void onCreate() {
		super.onCreate();
		soundMap = new SparseIntArray(9);
		// Up to three streams play at once on the ring stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_RING, 100);
		// Loading runs off the calling thread so onCreate returns without waiting for 27 files to
		// be decoded.
		Thread thread = new Thread("LoadPushSoundThread") {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				loadId_sound1 = soundPool.load(MyD3PushSoundService.this,
						R.raw.sound001, 1);
				loadId_sound2 = soundPool.load(MyD3PushSoundService.this,
						R.raw.sound002, 1);
				loadId_sound3 = soundPool.load(MyD3PushSoundService.this,
						R.raw.sound003, 1);
				loadId_sound4 = soundPool.load(MyD3PushSoundService.this,
						R.raw.sound004, 1);
				loadId_sound5 = soundPool.load(MyD3PushSoundService.this,
						R.raw.sound005, 1);
				loadId_sound6 = soundPool.load(MyD3PushSoundService.this,
						R.raw.sound006, 1);
				loadId_sound7 = soundPool.load(MyD3PushSoundService.this,
						R.raw.sound007, 1);
				loadId_sound8 = soundPool.load(MyD3PushSoundService.this,
						R.raw.sound008, 1);
				loadId_sound9 = soundPool.load(MyD3PushSoundService.this,
						R.raw.sound009, 1);

				// n9
				loadId_sound10 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound001, 1);
				loadId_sound11 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound002, 1);
				loadId_sound12 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound003, 1);
				loadId_sound13 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound004, 1);
				loadId_sound14 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound005, 1);
				loadId_sound15 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound006, 1);
				loadId_sound16 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound007, 1);
				loadId_sound17 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound008, 1);
				loadId_sound18 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound009, 1);
				loadId_sound19 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound010, 1);
				loadId_sound20 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound011, 1);
				loadId_sound21 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound012, 1);
				loadId_sound22 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound013, 1);
				loadId_sound23 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound014, 1);
				loadId_sound24 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound015, 1);
				loadId_sound25 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound016, 1);
				loadId_sound26 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound017_c, 1);
				loadId_sound27 = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound017_e, 1);

				// Completion events go to playPendingSound, which ignores every sample except the
				// one marked pending.
				soundPool
						.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

							@Override
							public void onLoadComplete(SoundPool soundpool, int sampleid,
									int status) {
								playPendingSound(soundpool, sampleid, status);
								
							}
						});
			}
		};
		thread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a fresh binder, and every one of them hands back this same service
		// instance.
		return new MyBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.i("TAG SERVICE", "onStartCommand");
		// Only logs and then keeps the default start behaviour.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pauses and releases the sound pool before speech is shut down.
		stopPlayCustomSound();
		if (tts != null) {
			tts.shutdown();
		}
	}

	@SuppressWarnings("deprecation")
	private int loadSound(int soundId) {
		int value = 0;
		switch (soundId) {
		case 1:
			value = soundPool.load(this, R.raw.sound001, 1);
			loadId_sound1 = value;
			break;
		case 2:
			value = soundPool.load(this, R.raw.sound002, 1);
			loadId_sound2 = value;
			break;
		case 3:
			value = soundPool.load(this, R.raw.sound003, 1);
			loadId_sound3 = value;
			break;
		case 4:
			value = soundPool.load(this, R.raw.sound004, 1);
			loadId_sound4 = value;
			break;
		case 5:
			value = soundPool.load(this, R.raw.sound005, 1);
			loadId_sound5 = value;
			break;
		case 6:
			value = soundPool.load(this, R.raw.sound006, 1);
			loadId_sound6 = value;
			break;
		case 7:
			value = soundPool.load(this, R.raw.sound007, 1);
			loadId_sound7 = value;
			break;
		case 8:
			value = soundPool.load(this, R.raw.sound008, 1);
			loadId_sound8 = value;
			break;
		case 9:
			value = soundPool.load(this, R.raw.sound009, 1);
			loadId_sound9 = value;
			break;
		case 10:
			value = soundPool.load(this, R.raw.n9_sound001, 1);
			loadId_sound10 = value;
			break;
		case 11:
			value = soundPool.load(this, R.raw.n9_sound002, 1);
			loadId_sound11 = value;
			break;
		case 12:
			value = soundPool.load(this, R.raw.n9_sound003, 1);
			loadId_sound12 = value;
			break;
		case 13:
			value = soundPool.load(this, R.raw.n9_sound004, 1);
			loadId_sound13 = value;
			break;
		case 14:
			value = soundPool.load(this, R.raw.n9_sound005, 1);
			loadId_sound14 = value;
			break;
		case 15:
			value = soundPool.load(this, R.raw.n9_sound006, 1);
			loadId_sound15 = value;
			break;
		case 16:
			value = soundPool.load(this, R.raw.n9_sound007, 1);
			loadId_sound16 = value;
			break;
		case 17:
			value = soundPool.load(this, R.raw.n9_sound008, 1);
			loadId_sound17 = value;
			break;
		case 18:
			value = soundPool.load(this, R.raw.n9_sound009, 1);
			loadId_sound18 = value;
			break;
		case 19:
			value = soundPool.load(this, R.raw.n9_sound010, 1);
			loadId_sound19 = value;
			break;
		case 20:
			value = soundPool.load(this, R.raw.n9_sound011, 1);
			loadId_sound20 = value;
			break;
		case 21:
			value = soundPool.load(this, R.raw.n9_sound012, 1);
			loadId_sound21 = value;
			break;
		case 22:
			value = soundPool.load(this, R.raw.n9_sound013, 1);
			loadId_sound22 = value;
			break;
		case 23:
			value = soundPool.load(this, R.raw.n9_sound014, 1);
			loadId_sound23 = value;
			break;
		case 24:
			value = soundPool.load(this, R.raw.n9_sound015, 1);
			loadId_sound24 = value;
			break;
		case 25:
			value = soundPool.load(this, R.raw.n9_sound016, 1);
			loadId_sound25 = value;
			break;
		case 26:
			value = soundPool.load(this, R.raw.n9_sound017_c, 1);
			loadId_sound26 = value;
			break;
		case 27:
			value = soundPool.load(this, R.raw.n9_sound017_e, 1);
			loadId_sound27 = value;
			break;
		}
		// Marking the new load as pending is what lets playCustomSound tell that playback must
		// wait for the completion callback.
		pendingLoadId = value;
		return value;
	}

	private void playPendingSound(SoundPool pool, int sampleId, int status) {
		// Status 0 means the load succeeded; the id and pool checks drop callbacks for other
		// samples or for a pool that has since been replaced.
		if (status == 0 && sampleId == pendingLoadId && pool == soundPool) {
			pendingLoadId = 0;
			soundMap.put(pendingSoundId, pool.play(sampleId, 1, 1, 0, pendingLoop, 1));
		}
	}

	// 语音播报（第一次调用时初始化TextToSpeech，初始化完成后播报）
	public void synthetizeInSilence(final String str) {
		// Once the engine exists, later calls either queue the text or speak it directly, and
		// never create a second engine.
		if (tts != null) {
			if (!ttsReady) {
				pendingSpeech.add(str);
				return;
			}
			// QUEUE_ADD appends, so successive announcements play one after another instead of
			// cutting each other off.
			tts.speak(str, TextToSpeech.QUEUE_ADD, null, null);
			return;
		}
		// The text of this first call is captured by the listener and spoken before anything
		// queued while init was running.
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					// Set only on success; after a failed init, later calls keep adding to
					// pendingSpeech.
					ttsReady = true;
					tts.speak(str, TextToSpeech.QUEUE_ADD, null, null);
					for (String s : pendingSpeech) {
						tts.speak(s, TextToSpeech.QUEUE_ADD, null, null);
					}
					pendingSpeech.clear();
				}
			}
		});
	}

	// 播放提示音
	@SuppressWarnings("deprecation")
	public void playCustomSound(int soundId, int repeat) {
		// 暂停正在播放的声音
		if (soundPool != null) {
			for (int i = 0; i < soundMap.size(); i++) { // 使用SparseIntArray要遍历键值的方法
				soundPool.pause(soundMap.valueAt(i)); // 注意是valueAt(i)而不是keyAt(i)
			}
		}

		// Cancels an earlier deferred request, so a slow load finishing later cannot start a sound
		// the caller has since replaced or muted.
		pendingLoadId = 0;
		// 0 and 10 mean mute
		if (soundId == 0 || soundId == 10) {
			// Muting works through the pause loop above, then ends here without playing anything.
			return;
		}

		try {
			// The pool is null after stopPlayCustomSound; it is rebuilt with the same settings
			// used in onCreate.
			if (soundPool == null) {
				soundPool = new SoundPool(3, AudioManager.STREAM_RING, 100);
			}

			int loop;
			// Values below 5 play once; otherwise each 5 of repeat adds a play, e.g. repeat 12
			// gives 12/5-1 = 1 extra loop (two plays), and repeat 5 gives 0.
			if (repeat < 5) {
				loop = 0;
			} else {
				loop = repeat / 5 - 1;
			}

			int loadId = 0;
			// n9 sounds 11..28 map to loaded slots 10..27
			switch (soundId) {
			case 1:
				// A zero slot means its id is not stored yet, so loadSound loads it now and marks
				// it pending.
				if (loadId_sound1 == 0) {
					loadId = loadSound(1);
				} else {
					loadId = loadId_sound1;
				}
				break;
			case 2:
				if (loadId_sound2 == 0) {
					loadId = loadSound(2);
				} else {
					loadId = loadId_sound2;
				}
				break;
			case 3:
				if (loadId_sound3 == 0) {
					loadId = loadSound(3);
				} else {
					loadId = loadId_sound3;
				}
				break;
			case 4:
				if (loadId_sound4 == 0) {
					loadId = loadSound(4);
				} else {
					loadId = loadId_sound4;
				}
				break;
			case 5:
				if (loadId_sound5 == 0) {
					loadId = loadSound(5);
				} else {
					loadId = loadId_sound5;
				}
				break;
			case 6:
				if (loadId_sound6 == 0) {
					loadId = loadSound(6);
				} else {
					loadId = loadId_sound6;
				}
				break;
			case 7:
				if (loadId_sound7 == 0) {
					loadId = loadSound(7);
				} else {
					loadId = loadId_sound7;
				}
				break;
			case 8:
				if (loadId_sound8 == 0) {
					loadId = loadSound(8);
				} else {
					loadId = loadId_sound8;
				}
				break;
			case 9:
				if (loadId_sound9 == 0) {
					loadId = loadSound(9);
				} else {
					loadId = loadId_sound9;
				}
				break;
			case 11:
				if (loadId_sound10 == 0) {
					loadId = loadSound(10);
				} else {
					loadId = loadId_sound10;
				}
				break;
			case 12:
				if (loadId_sound11 == 0) {
					loadId = loadSound(11);
				} else {
					loadId = loadId_sound11;
				}
				break;
			case 13:
				if (loadId_sound12 == 0) {
					loadId = loadSound(12);
				} else {
					loadId = loadId_sound12;
				}
				break;
			case 14:
				if (loadId_sound13 == 0) {
					loadId = loadSound(13);
				} else {
					loadId = loadId_sound13;
				}
				break;
			case 15:
				if (loadId_sound14 == 0) {
					loadId = loadSound(14);
				} else {
					loadId = loadId_sound14;
				}
				break;
			case 16:
				if (loadId_sound15 == 0) {
					loadId = loadSound(15);
				} else {
					loadId = loadId_sound15;
				}
				break;
			case 17:
				if (loadId_sound16 == 0) {
					loadId = loadSound(16);
				} else {
					loadId = loadId_sound16;
				}
				break;
			case 18:
				if (loadId_sound17 == 0) {
					loadId = loadSound(17);
				} else {
					loadId = loadId_sound17;
				}
				break;
			case 19:
				if (loadId_sound18 == 0) {
					loadId = loadSound(18);
				} else {
					loadId = loadId_sound18;
				}
				break;
			case 20:
				if (loadId_sound19 == 0) {
					loadId = loadSound(19);
				} else {
					loadId = loadId_sound19;
				}
				break;
			case 21:
				if (loadId_sound20 == 0) {
					loadId = loadSound(20);
				} else {
					loadId = loadId_sound20;
				}
				break;
			case 22:
				if (loadId_sound21 == 0) {
					loadId = loadSound(21);
				} else {
					loadId = loadId_sound21;
				}
				break;
			case 23:
				if (loadId_sound22 == 0) {
					loadId = loadSound(22);
				} else {
					loadId = loadId_sound22;
				}
				break;
			case 24:
				if (loadId_sound23 == 0) {
					loadId = loadSound(23);
				} else {
					loadId = loadId_sound23;
				}
				break;
			case 25:
				if (loadId_sound24 == 0) {
					loadId = loadSound(24);
				} else {
					loadId = loadId_sound24;
				}
				break;
			case 26:
				if (loadId_sound25 == 0) {
					loadId = loadSound(25);
				} else {
					loadId = loadId_sound25;
				}
				break;
			case 27:
				if (loadId_sound26 == 0) {
					loadId = loadSound(26);
				} else {
					loadId = loadId_sound26;
				}
				break;
			case 28:
				if (loadId_sound27 == 0) {
					loadId = loadSound(27);
				} else {
					loadId = loadId_sound27;
				}
				break;
			// Any other number, negative or above 28, returns after only pausing current sounds.
			default:
				return;
			}
			// This is true only when loadSound ran during this call, because pendingLoadId was
			// reset to 0 above. A sample that has just been queued cannot play until it is
			// decoded, so playback waits for the callback.
			if (loadId != 0 && loadId == pendingLoadId) {
				pendingSoundId = soundId;
				pendingLoop = loop;
				// Installed here as well because a rebuilt pool has no listener from onCreate.
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool pool, int sampleid, int status) {
						playPendingSound(pool, sampleid, status);
					}
				});
				return;
			}
			// Full left and right volume, priority 0, normal rate; SoundPool returns 0 as the
			// stream id if playback fails.
			int soundValue = soundPool.play(loadId, 1, 1, 0, loop, 1);

			// 记录每个键值对应sound位置
			soundMap.put(soundId, soundValue);
		} catch (Exception e) {
			// Failures are printed and swallowed, so callers never see an exception.
			e.printStackTrace();
		}
	}

	// 暂停播放所有声音
	public void pausePlayCustomSound() {
		// Entries stay in soundMap, so later pause and stop calls still reach these streams.
		if (soundPool != null) {
			for (int i = 0; i < soundMap.size(); i++) { // 使用SparseIntArray要遍历键值的方法
				soundPool.pause(soundMap.valueAt(i)); // 注意是valueAt(i)而不是keyAt(i)
			}
		}
	}

	// 停止播放所有声音
	public void stopPlayCustomSound() {
		if (soundPool != null) {
			for (int i = 0; i < soundMap.size(); i++) { // 使用SparseIntArray要遍历键值的方法
				soundPool.pause(soundMap.valueAt(i)); // 注意是valueAt(i)而不是keyAt(i)
			}
			// Frees every loaded sample; the next playCustomSound call builds a new pool.
			soundPool.release();
			// A null pool makes the pause paths skip their loops until playCustomSound recreates
			// it.
			soundPool = null;
		}
	}

	// 通过Binder可以返回Service实例
	public class MyBinder extends Binder {
		/**
		 * Lets a caller in the same process that binds to the service call its public methods
		 * directly.
		 */
		public MyD3PushSoundService getService() {
			return MyD3PushSoundService.this;
		}
	}
}
