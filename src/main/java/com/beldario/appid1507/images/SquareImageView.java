/*
 * ImageView whose height is forced to equal its measured width, which gives square grid cells.
 */
package com.beldario.appid1507.images;

import android.content.Context;
import android.widget.ImageView;

final class SquareImageView extends ImageView {
	//creates a square image view

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // Measuring normally first sets getMeasuredWidth, which is then reused as the height.
	    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
	
}
