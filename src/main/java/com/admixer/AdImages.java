/*
 * Lazily decodes the interstitial's PNG images from class resources by name and caches each Bitmap
 * in a static map, so every getter after the first call returns the same Bitmap.
 */
package com.admixer;

import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The interstitial dialog's images, decoded once from the PNGs beside this class.
 */
public class AdImages {
	static final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	/**
	 * Looks up the cache first, and only on a miss decodes and stores; the name gets .png appended
	 * and is resolved relative to this class's package.
	 */
	static Bitmap load(String name) {
		Bitmap bitmap = bitmaps.get(name);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeStream(AdImages.class.getResourceAsStream(name + ".png"));
			bitmaps.put(name, bitmap);
		}
		return bitmap;
	}

	public static Bitmap getSeparatorBitmap() {
		return load("separator");
	}

	public static Bitmap getCloseBitmap() {
		return load("close");
	}

	public static Bitmap getSmallCloseBitmap() {
		return load("small_close");
	}

	public static Bitmap getNextBitmap() {
		return load("next");
	}

	public static Bitmap getSmallNextBitmap() {
		return load("small_next");
	}

	public static Bitmap getTitleLeftBitmap() {
		return load("title_left");
	}

	public static Bitmap getTitleCenterBitmap() {
		return load("title_center");
	}

	public static Bitmap getTitleRightBitmap() {
		return load("title_right");
	}

	public static Bitmap getTitleIconBitmap() {
		return load("title_icon");
	}
}
