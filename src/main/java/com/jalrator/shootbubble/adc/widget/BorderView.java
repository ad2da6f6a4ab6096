/*
 * View that draws a white rounded rectangle with a 6-pixel stroke and 20-pixel corner radius
 * inside its bounds. The paint is set once in the constructor, and onDraw only recomputes the
 * rectangle from the current size.
 */
package com.jalrator.shootbubble.adc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

/**
 * A view with rounded rectangle
 */
public final class BorderView extends View {
	private RectF rect = new RectF();
	private int color = Color.WHITE;
	private int strokeWidth = 6;
	private int radius = 20;
	private Paint paint = new Paint();

	public BorderView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// Insetting by the stroke width keeps the stroke inside the view; a 100x50 view gives
			// the rectangle 6,6 to 94,44.
			rect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth,
					getHeight() - strokeWidth);
			canvas.drawRoundRect(rect, radius, radius, paint);
		} catch (Throwable err) {
		}
	}
}
