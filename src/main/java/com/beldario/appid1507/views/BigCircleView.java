/*
 * Paints an ImageView as a round button. A StateListDrawable shows an oval in the pressed colour
 * while pressed and a grey oval otherwise. The constructor centres the icon without scaling and
 * starts with dark grey as the pressed colour.
 */
package com.beldario.appid1507.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round button with an icon: grey circle, the given colour while pressed.
 */
public class BigCircleView extends ImageView {

	public BigCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER);
		setPressedBackground(Color.DKGRAY);
	}

	public void setPressedBackground(int color) {
		StateListDrawable background = new StateListDrawable();
		// The pressed entry must come first: the empty state set below matches every state, and
		// the first matching entry wins.
		background.addState(new int[] { android.R.attr.state_pressed }, circle(color));
		background.addState(new int[] {}, circle(Color.GRAY));
		setBackgroundDrawable(background);
	}

	private static ShapeDrawable circle(int color) {
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(color);
		return circle;
	}
}
