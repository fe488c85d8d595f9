package com.beldario.appid1507.helper;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * Solid rectangle with all four corners rounded by the given radius in pixels.
 */
public class RoundedDrawble extends ShapeDrawable {
	public RoundedDrawble(float radius, int color) {
		super();
		float[] radii = new float[8];
		Arrays.fill(radii, radius);
		setShape(new RoundRectShape(radii, null, null));
		getPaint().setColor(color);
	}
}
