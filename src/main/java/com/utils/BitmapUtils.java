/*
 * Draws the activity's whole window into a bitmap and saves it as a PNG in a cache folder,
 * returning the file path.
 */
package com.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

	// saves what the activity shows as a PNG; returns its path, or null when that fails
	public static String screenshot(Activity activity) {
		try {
			View view = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			// The external cache can be unavailable, and then the app's internal cache is used.
			File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
			// The name is fixed, so each screenshot overwrites the last one.
			File file = new File(dir, "screenshot.png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
