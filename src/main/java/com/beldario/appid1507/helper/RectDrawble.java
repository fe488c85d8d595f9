/*
 * ShapeDrawable whose paint is set to the given color.
 */
package com.beldario.appid1507.helper;

import android.graphics.drawable.ShapeDrawable;

public class RectDrawble extends ShapeDrawable{
	public RectDrawble(int color) {
		super();
		getPaint().setColor(color);
	}
}
