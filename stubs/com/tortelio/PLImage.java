package com.tortelio;

import android.graphics.Bitmap;

/**
 * Plain stand-in for the cube-panorama renderer, which is not served: one face image.
 */
public class PLImage {

	private final Bitmap bitmap;

	public PLImage(Bitmap bitmap, boolean copy) {
		this.bitmap = copy ? bitmap.copy(bitmap.getConfig(), false) : bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
