/*
 * Keeps one title color, cached in memory and backed by an integer preference. It also offers
 * static helpers that build ARGB colors from an alpha and either black or a JSON array of RGB
 * values.
 */
package com.beldario.appid1507.helper;

import android.content.Context;
import android.graphics.Color;

import org.json.simple.JSONArray;

public class ColorsManager {
	
	static final String LOG_TAG = "ColorsManager";
	/**
	 * 0 means not loaded yet, so getTitleColor goes to preferences while it holds 0.
	 */
	int titleColor = 0;
	Context context; 
	
	public ColorsManager(Context context){
		this.context = context;
	}

	public int getTitleColor() {	
		if (titleColor != 0){
			return titleColor;
		}
		else{
			titleColor = new MyPreferencesManager(context).loadIntPreferences("titleColor");
			// A loaded 0 counts as unset, so blue is returned but not cached and the next call
			// reads preferences again. A saved color of 0 therefore always comes back as blue.
			if (titleColor == 0){
				return Color.BLUE;
			}
			return titleColor;
		}
	}

	public void setTitleColor(int color) {
		this.titleColor = color;
		new MyPreferencesManager(context).saveIntPreferences("titleColor", titleColor);
	}
	
	public static int getDarkColorWithAlpha(int alpha){		
		return Color.argb(alpha, 0, 0, 0);	
	}
	
	public static int getColorByArray(Object object, int alpha){
		JSONArray rgb = (JSONArray) object;
		// Expects at least three entries whose string forms parse as integers, taken as red, green
		// and blue in that order.
		return Color.argb(alpha, Integer.valueOf(rgb.get(0).toString()), Integer.valueOf(rgb.get(1).toString()),
				Integer.valueOf(rgb.get(2).toString()));
				
	}
}
