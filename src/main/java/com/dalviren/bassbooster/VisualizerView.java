/*
 * Draws incoming sample bytes as a filled waveform shape. updateVisualizer stores the array and
 * requests a redraw, and onDraw then traces a path from the bottom-left corner through one point
 * per sample to the bottom-right corner and fills it with a vertical gradient.
 */
package com.dalviren.bassbooster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
	private Rect mRect = new Rect();
	private byte[] mBytes;
	private float[] mPoints;
	private Path path = new Path();
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public VisualizerView(Context context) {
		super(context);
		init();
	}

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		mBytes = null;
		setFocusable(false);
		setClickable(false);
		paint.setDither(false);
		paint.setAntiAlias(false);
	}

	public void updateVisualizer(byte[] bytes) {
		mBytes = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBytes == null)
			return;
		// only reallocated on first run or when the byte array size changes
		if (mPoints == null || mPoints.length < mBytes.length * 4) {
			mPoints = new float[mBytes.length * 4];
		}
		int baseX = 0;
		int baseY = 0;
		int height = this.getHeight();
		int width = this.getWidth();

		mRect.set(0, 0, getWidth(), getHeight());

		path.reset();
		path.moveTo(baseX, height);
		// Each vertex pairs the x of index i with the y of index i+1, so the last sample sets the
		// final height and the first sample is not plotted.
		for (int i = 0; i < mBytes.length - 1; i++) {
			path.lineTo(getX(i), getY(i + 1));

		}
		path.lineTo(width, height);

		// CLAMP extends the start color over the whole area above height/2.
		paint.setShader(new LinearGradient(baseX, height / 2, baseX, height,
				0xAAFF0000, 0xAA00FF00, Shader.TileMode.CLAMP));
		canvas.drawPath(path, paint);
	}

	private float getX(int i) {
		// Integer math: a width of 300 and 4 bytes give x = 0, 100 and 200 for i = 0 to 2.
		return mRect.width() * i / (mBytes.length - 1);
	}

	// stores the sample's magnitude back into the buffer and scales it to the view height
	private float getY(int i) {

		mBytes[i] = (byte) Math.abs(mBytes[i]);
		// Louder samples sit higher. With a height of 256, magnitude 0 becomes byte -128 and gives
		// 256 (the bottom), while 127 becomes -1 and gives 2.
		return Math.abs(((byte) (mBytes[i] + 128) * mRect.height() / (128)));

	}
}
