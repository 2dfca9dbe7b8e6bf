package com.evsalin.sdk.lib.and;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The video activity's layout: the surface, caption, controls and spinner.
 */
class VideoContainer extends RelativeLayout {

	final EvsalinVideoActivity activity;

	VideoContainer(EvsalinVideoActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}
}
