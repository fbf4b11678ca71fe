/*
 * Draws the scan overlay on each onDraw: four translucent bands around a centred square, then a
 * green outline of that square.
 */
package com.mining.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// A centred square frame over the preview, the outside dimmed.
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The square is 5/8 of the shorter side. On a 1080x1920 view the side is 675, left is 202
		// and top is 622.
		int side = Math.min(w, h) * 5 / 8;
		int left = (w - side) / 2;
		int top = (h - side) / 2;
		int right = left + side;
		int bottom = top + side;
		paint.setStyle(Paint.Style.FILL);
		// Alpha 0x60 is 96 of 255, about 38% black.
		paint.setColor(0x60000000);
		// The four bands cover the top strip, the left and right of the square, and the bottom
		// strip, without overlapping.
		canvas.drawRect(0, 0, w, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, w, bottom, paint);
		canvas.drawRect(0, bottom, w, h, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xff00ff00);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	/**
	 * invalidate schedules onDraw to repaint the overlay.
	 */
	public void drawViewfinder() {
		invalidate();
	}
}
