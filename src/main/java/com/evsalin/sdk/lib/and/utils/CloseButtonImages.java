package com.evsalin.sdk.lib.and.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The close button's images, normal and pressed (placeholder art shipped with the SDK).
 */
public enum CloseButtonImages {
	INTERSTITIAL_CLOSE_BUTTON_NORMAL("close_normal.png"), INTERSTITIAL_CLOSE_BUTTON_PRESSED("close_pressed.png");

	private final String file;

	CloseButtonImages(String file) {
		this.file = file;
	}

	public Drawable getDrawable(Context context) {
		return new BitmapDrawable(context.getResources(),
				BitmapFactory.decodeStream(CloseButtonImages.class.getResourceAsStream(file)));
	}
}
