package com.selbenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selbenix.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as the launcher does: the manifest's launcher activity, then each screen it opens,
 * and prints the screen now showing with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Lets the main looper run for a while, giving threads the app starts time to answer. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts the activity the intent names, or the next one the app asked for; null if none. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // Intents with no component (the permission prompt, the home screen) open no app screen.
        while (intent == null || intent.getComponent() == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                return null;
            }
        }
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the launcher activity and follows the screens it opens; returns the one showing. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity showing = open(intent);
        for (Activity next = open(null); next != null; next = open(null)) {
            showing = next;
        }
        return showing;
    }

    /** The texts (or, for empty fields, the hints) of the views shown. */
    public static StringBuilder texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? "[" + tv.getHint() + "]" : tv.getText();
            if (text.length() > 0) {
                out.append("  ").append(text.toString().replace("\n", " / ")).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void start() throws Exception {
        Activity showing = launch();
        System.out.println("Showing: " + showing.getClass().getName() + "\n"
                + texts(showing.getWindow().getDecorView(), new StringBuilder()));
        // A first run has no stored account, so it ends on the sign-in screen.
        assertEquals(LoginActivity.class, showing.getClass());
    }
}
