/*
 * Draws ChartSlice values as a pie with a covered centre and grows the slices in over one second.
 * setData or setDataWithMode sums the values and gives each slice a color, percent, start and
 * sweep angle, then starts SliceAnimation. The animation rescales the sweeps on every frame and
 * redraws. onDraw centres the canvas, paints each slice according to mode and covers the middle
 * with a smaller disc.
 */
package com.torreto.lianxue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.torreto.lianxue.model.ChartSlice;

import java.util.List;

public class PieChart extends View {

	public static final int MODE_FIXED = 0, MODE_ACCUMULATE = 1;

	private static final long ANIMATION_DURATION = 1000;

	/**
	 * Cycled by slice index; with 20 entries, the 21st slice reuses the first color.
	 */
	private static int[] SLICE_COLORS = { -4675952, -6180768, -3109258, -16776961, -3166124, -2454902, -3629118,
			-7679022, -8539189, -8877666, -10310248, -16777011, -5192482, -12799119, -10496, -983056, -657956,
			-24454, -65536, -8388694 };

	private Paint paint;

	private List<ChartSlice> slices;

	private float startAngle = 0;

	private int width, height;

	private SliceAnimation sliceAnimation;

	private int mode = MODE_FIXED;

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);

		sliceAnimation = new SliceAnimation();
		sliceAnimation.setDuration(ANIMATION_DURATION);
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
		invalidate();
	}

	public void setData(List<ChartSlice> slices) {
		setSlices(slices);
	}

	public void setDataWithMode(List<ChartSlice> slices, int mode) {
		setSlices(slices);
		this.mode = mode;
	}

	float totalValue = 0f;

	private void setSlices(List<ChartSlice> slices) {
		// Reset here because computeAngles only adds to it, so a second data set would otherwise
		// be divided by the old total as well.
		totalValue = 0;
		this.slices = slices;
		computeAngles(slices);
		startAnimation(sliceAnimation);
		invalidate();
	}

	private void computeAngles(List<ChartSlice> slices) {
		if (slices == null || slices.size() == 0)
			return;
		for (int i = 0; i < slices.size(); i++) {
			ChartSlice slice = slices.get(i);
			totalValue += slice.getValue();
			slice.setColor(SLICE_COLORS[i % SLICE_COLORS.length]);
		}
		float tmpStart = startAngle;
		for (int i = 0; i < slices.size(); i++) {
			ChartSlice slice = slices.get(i);
			slice.setStartAngle(tmpStart);
			// With values 1 and 3 and a start angle of 0, the total is 4. That gives percents 0.25
			// and 0.75, sweeps of 90 and 270, and starts of 0 and 90.
			float percent = slice.getValue() / totalValue;
			float angle = 360 * percent;
			slice.setPercent(percent);
			slice.setSweepAngle(angle);
			tmpStart += angle;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (slices == null)
			return;
		// Moves the origin to the centre so the bounding rectangles can be built around zero.
		canvas.translate(width / 2, height / 2);
		float currentStart = startAngle;
		// The halving is integer division before the 0.95 factor, so a 301 x 400 view gives 150 *
		// 0.95 = 142.5.
		float radius = (float) (Math.min(width, height) / 2 * 0.95);

		RectF rectF = new RectF(-radius, -radius, radius, radius);
		RectF rectHT = new RectF(-(radius / 2), -(radius / 2), (radius / 2), (radius / 2));
		RectF rectProgress = new RectF(-(radius / 1.8f), -(radius / 1.8f), (radius / 1.8f), (radius / 1.8f));

		for (int i = 0; i < slices.size(); i++) {
			ChartSlice slice = slices.get(i);
			paint.setColor(slice.getColor());
			// FIXED draws each slice from its stored start, so during the animation every slice
			// grows in its own place. ACCUMULATE chains from startAngle, so the slices stay joined
			// and the whole pie opens together. A mode matching neither draws no slices.
			if (mode == MODE_FIXED) {
				canvas.drawArc(rectF, slice.getStartAngle(), slice.getSweepAngle(), true, paint);
			} else if (mode == MODE_ACCUMULATE) {
				canvas.drawArc(rectF, currentStart, slice.getSweepAngle(), true, paint);
				currentStart += slice.getSweepAngle();
			}
		}
		paint.setColor(0xEEFFFFFF);
		// A full disc of half the radius covers the centre, turning the pie into a ring.
		canvas.drawArc(rectHT, currentStart, 360f, true, paint);
	}

	public class SliceAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			if (slices == null)
				return;
			// Before the end, each sweep is the final one scaled by progress; for example, value 1
			// of total 4 at time 0.5 is 45 degrees. The last frame sets exact sweeps and percents.
			if (interpolatedTime < 1.0f) {
				for (int i = 0; i < slices.size(); i++) {
					ChartSlice slice = slices.get(i);
					float angle = (slice.getValue() / totalValue) * 360 * interpolatedTime;
					slice.setSweepAngle(angle);
				}
			} else {
				for (int i = 0; i < slices.size(); i++) {
					ChartSlice slice = slices.get(i);
					float percent = slice.getValue() / totalValue;
					float angle = percent * 360;
					slice.setPercent(percent);
					slice.setSweepAngle(angle);
				}
			}
			invalidate();
		}

	}

}
