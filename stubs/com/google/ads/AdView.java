/*
 * Stand-in for the AdMob ad view (com.google.ads.AdView), which can't be had here. It holds the
 * ad's place in a layout and shows no ad; stopLoading() stops it loading and it stays stopped.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private boolean mLoading = true;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void stopLoading() {
		mLoading = false;
	}
}
