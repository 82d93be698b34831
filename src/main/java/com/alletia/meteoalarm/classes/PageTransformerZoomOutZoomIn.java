/*
 * Fades ViewPager pages by their distance from the centre.
 */
package com.alletia.meteoalarm.classes;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageTransformerZoomOutZoomIn implements ViewPager.PageTransformer {
	
	public void transformPage(View view, float position) {
		float pagePosition = Math.abs(position);
		// Alpha is ||position| - 1|: 0 gives 1, ±0.5 gives 0.5, ±1 gives 0.
		float transformPos = Math.abs(pagePosition - 1.0f);
		view.setAlpha(transformPos);
	}
}
