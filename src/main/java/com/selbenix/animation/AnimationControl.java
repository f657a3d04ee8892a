/*
 * Factories for three animations: a press pulse, an endless ripple and an endless spin. Each call
 * builds a new, unstarted object, so the caller attaches it to a view and starts and stops it.
 */
package com.selbenix.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationControl {
	
	/** 按键缩放：放大一下再还原 */
	public static ScaleAnimation stratAnimation() {
		ScaleAnimation scale = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(150);
		// One repeat in REVERSE mode grows the view to 1.2 times its size about its centre over
		// 150 ms, then shrinks it back, for 300 ms in all.
		scale.setRepeatCount(1);
		scale.setRepeatMode(Animation.REVERSE);
		return scale;
	}
	
	/** 配网（报警）波纹：一直放大并淡出，直到clearAnimation */
	public static AnimationSet stratAnimation_configWifi() {
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		// Both parts share the 1.5 s duration and the infinite repeat, so each cycle reaches twice
		// the size just as the view becomes fully transparent, then starts over.
		for (Animation a : new Animation[] { scale, alpha }) {
			a.setDuration(1500);
			a.setRepeatCount(Animation.INFINITE);
			set.addAnimation(a);
		}
		return set;
	}
	
	/** 风扇一直旋转，由调用者start/end */
	public static ObjectAnimator startViewRoateAnimator(View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		// Linear timing keeps the speed constant through the 0-to-360 degree wrap, giving one even
		// turn per second.
		animator.setInterpolator(new LinearInterpolator());
		return animator;
	}
}
