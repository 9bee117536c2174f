package com.welrora.smartwatch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the photo just taken only while its animation runs: visible when the animation starts,
 * hidden again when it ends.
 */
public class AnimImageView extends ImageView {

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		setVisibility(VISIBLE);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		setVisibility(INVISIBLE);
	}
}
