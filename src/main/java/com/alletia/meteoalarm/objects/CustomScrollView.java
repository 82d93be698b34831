/*
 * A ScrollView whose scrolling can be switched off at runtime through setScrollingEnabled, and
 * which starts enabled. While disabled it neither takes touches away from its children nor starts
 * a scroll gesture itself.
 */
package com.alletia.meteoalarm.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private boolean scrollable;

	public CustomScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScrollingEnabled(true);
	}
	
	public void setScrollingEnabled(boolean enabled) {
		scrollable = enabled;
	}
 
	public boolean isScrollable() {
		return scrollable;
	}
 
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    // When scrolling is disabled, ACTION_DOWN is reported as unhandled (false), so no gesture
	    // begins here; every other action still goes to the superclass.
	    boolean ret = false;
	    switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	if (scrollable) {
	 
	                // if we can scroll pass the event to the superclass
	                ret = super.onTouchEvent(ev);
	            }
	            break;
	        default:
	        	ret = super.onTouchEvent(ev);
	        	break;
	    }
	    return ret;
	}
 
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	 
	    // Returning false leaves touch events with the child views instead of claiming them for a
	    // scroll.
	    if (!scrollable)
	    	return false;
	 
	    return super.onInterceptTouchEvent(ev);
	}
}
