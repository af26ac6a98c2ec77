/*
 * Reads colours, ring width, text size, max, the text flag and the style once in the constructor,
 * then redraws from them and the current progress on every onDraw. setMax and setProgress only
 * store the value and call invalidate, so the ring changes on the next draw pass. Progress divided
 * by max is clamped to 0..1 before it becomes an angle, so values out of range never draw past a
 * full ring.
 */
package com.torreto.lianxue.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torreto.lianxue.R;

/**
 * A ring that fills clockwise from the top in proportion to progress / max. The attributes come
 * from the RoundProgressBar styleable: style STROKE draws the progress as an arc on the ring,
 * FILL as a pie slice. With textIsDisplayable the percentage is written in the middle; it is off
 * by default because answerfinish lays its own text over the ring.
 */
public class RoundProgressBar extends View {

	/**
	 * These match the style attribute's integer values; any other value goes to the STROKE branch
	 * in onDraw.
	 */
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private boolean textIsDisplayable;
	private int style;

	/**
	 * A double, so a rate can be passed in directly. It is not clamped when stored, only when
	 * drawn.
	 */
	private double progress;

	private Paint paint;
	private RectF oval;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// density turns the 8 dp default ring width into pixels. The text default uses
		// scaledDensity, so 18 sp follows the user's font scale.
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyleAttr, 0);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFE6E6E6);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFFD9303E);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 8 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFFD9303E);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize,
				18 * getResources().getDisplayMetrics().scaledDensity);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		// Must come after the last attribute read; the TypedArray must not be used after recycle.
		a.recycle();

		// Created once and reused by every onDraw, so drawing allocates no objects.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		oval = new RectF();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/**
	 * Progress against max; with max 1 a rate such as 0.75 fills three quarters of the ring.
	 */
	public void setProgress(double progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Inset by half the stroke width so the ring's outer edge touches the shorter side: a 200
		// x 160 px view with a 16 px ring gives centre (100, 80) and radius 80 - 8 = 72.
		float radius = Math.min(centerX, centerY) - roundWidth / 2;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centerX, centerY, radius, paint);

		// Max 1 and progress 0.75 give 0.75 and a 270° sweep; progress above max fills the whole
		// ring, negative progress draws nothing, and max 0 or less gives an empty ring.
		double fraction = max > 0 ? Math.min(1, Math.max(0, progress / max)) : 0;
		oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		paint.setColor(roundProgressColor);
		// -90 starts the sweep at twelve o'clock, because canvas angles start at three o'clock and
		// run clockwise. useCenter true closes a pie slice; false leaves an arc drawn with the
		// ring's stroke width.
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, -90, (float) (360 * fraction), true, paint);
		} else {
			canvas.drawArc(oval, -90, (float) (360 * fraction), false, paint);
		}

		if (textIsDisplayable) {
			// Fill style and zero stroke width stop the stroke settings used for the ring from
			// outlining the glyphs.
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// Rounds half up: a fraction of 0.125 gives "13%", and 0.75 gives "75%".
			String percent = Math.round(fraction * 100) + "%";
			// Centres the text vertically on the baseline offset of the font.
			float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(percent, centerX, baseline, paint);
		}
	}
}
