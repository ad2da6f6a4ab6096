/*
 * Gallery whose flings travel less far: onFling passes the horizontal velocity divided by six, so
 * a 1200 px/s fling scrolls like a 200 px/s one, while vertical velocity is unchanged.
 */
package com.jalrator.shootbubble.adc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AutoAdGallery extends Gallery {

	public AutoAdGallery(Context context) {
		super(context);
	}

	public AutoAdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoAdGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return super.onFling(e1, e2, velocityX / 6, velocityY);
	}

}
