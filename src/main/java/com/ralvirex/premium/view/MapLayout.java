package com.ralvirex.premium.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.util.MapScaleGestureDetector;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

/**
 * Wraps the map so that two-finger gestures are handled here rather than by the map view.
 */
public class MapLayout extends FrameLayout {

	public MapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Action<Boolean> touchOverride = null;
	
	private ScaleGestureDetector mScaleGestureDetector = null;
	private MapScaleGestureDetector mMapGestureDetector = null;
	
	/**
	 * Every event is consumed. The zoom logic runs only after a scale detector has been set.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (mScaleGestureDetector != null) {
			mScaleGestureDetector.onTouchEvent(event);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// A second finger going down starts a new gesture, so the scaled flag is reset
				// before any scaling is seen.
				case MotionEvent.ACTION_POINTER_DOWN:
					if (mMapGestureDetector != null)
						mMapGestureDetector.setHasScaled(false);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					if (mMapGestureDetector != null && !mMapGestureDetector.getHasScaled()) {
						// two-finger tap without scaling zooms out
						GoogleMap map = mMapGestureDetector.getMap();
						map.animateCamera(CameraUpdateFactory.zoomBy(-1.0f), 500, null);
					}
					break;
			}
		}
		
		return true;
	}
	
	/**
	 * touchOverride is told true when a touch starts and false when it ends or a second finger
	 * lands.
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if(touchOverride != null)
					touchOverride.run(true);
				break;
			case MotionEvent.ACTION_UP:
				if(touchOverride != null)
					touchOverride.run(false);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if(touchOverride != null)
					touchOverride.run(false);
				// Returning true takes over the rest of the gesture from the child, so multi-touch
				// reaches onTouchEvent here instead. The intercepted event itself is not passed on
				// to onTouchEvent, so it is handed over here.
				onTouchEvent(event);
				return true;
		} 
		
		return false;
	}
	
	protected Action<Boolean> getTouchOverride() {
		return touchOverride;
	}
	
	public void setTouchOverride(Action<Boolean> value) {
		touchOverride = value;
	}
	
	/**
	 * Both fields must be set together. onTouchEvent feeds the framework detector, which calls
	 * back into mapGestureDetector, and then reads its scaled flag.
	 */
	public void setMapScaleGestureDetector(MapScaleGestureDetector mapGestureDetector) {
		mScaleGestureDetector = new ScaleGestureDetector(this.getContext(), mapGestureDetector);
		mMapGestureDetector = mapGestureDetector;
	}
	
}
