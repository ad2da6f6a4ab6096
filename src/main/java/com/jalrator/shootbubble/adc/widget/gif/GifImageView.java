/*
 * Decodes a GIF once and redraws about ten times a second, picking the frame from elapsed time so
 * playback loops.
 */
package com.jalrator.shootbubble.adc.widget.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF through the framework's Movie decoder.
 */
public class GifImageView extends View {

	private Movie movie;
	private long startTime = 0;

	public GifImageView(Context context) {
		super(context);
	}

	public void setGifImage(InputStream is) {
		movie = Movie.decodeStream(is);
		// Resetting startTime restarts the animation on the next draw; layout is requested because
		// the view's size follows the movie.
		startTime = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			// Measure specs are ignored here: the size is the movie's plus padding.
			setMeasuredDimension(movie.width() + getPaddingLeft() + getPaddingRight(),
					movie.height() + getPaddingTop() + getPaddingBottom());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = now;
		}
		int duration = movie.duration();
		// Frame time is elapsed time modulo duration, e.g. 2350 ms into a 1000 ms GIF gives 350; a
		// zero duration shows frame 0 and schedules no redraw.
		movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
		movie.draw(canvas, getPaddingLeft(), getPaddingTop());
		if (duration > 0) {
			postInvalidateDelayed(100);
		}
	}
}
