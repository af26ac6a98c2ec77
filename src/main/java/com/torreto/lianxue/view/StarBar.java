/*
 * Draws starCount stars from left to right, each drawSize square and starDistance apart, and
 * starMark decides how much of each star is covered by the fill. The constructor reads the
 * attributes and picks a first drawSize. onMeasure may replace it with the exact height, and
 * onDraw and onTouchEvent then use the same drawSize and spacing, so the drawn stars and the touch
 * mapping stay in line. drawStar serves both the empty pass and the fill pass; it falls back to a
 * path shape in the pass's paint when that pass's drawable is null. setStarMark is the one place
 * the mark changes, whether from code or from a touch.
 */
package com.torreto.lianxue.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torreto.lianxue.R;

/**
 * A row of stars showing a mark from 0 to the star count; a fractional mark fills part of a star.
 * The attributes come from the RatingBar styleable. starEmpty and starFill are drawables; without
 * them the stars are painted as five-pointed shapes. Without starSize each star is as tall as the
 * view. With canSet a touch sets the mark to the star under the finger.
 */
public class StarBar extends View {

	/**
	 * These colours are used only when starEmpty or starFill is absent and drawStar paints the
	 * path shape.
	 */
	private static final int EMPTY_COLOR = 0xFFDDDDDD;
	private static final int FILL_COLOR = 0xFFFFB400;

	private boolean canSet;
	private int starDistance;
	private int starSize;
	private int starCount;
	private Drawable starEmpty;
	private Drawable starFill;

	private float starMark;
	private int drawSize;

	private Paint emptyPaint;
	private Paint fillPaint;
	private Path starPath;

	public StarBar(Context context) {
		this(context, null);
	}

	public StarBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBar, defStyleAttr, 0);
		canSet = a.getBoolean(R.styleable.RatingBar_canSet, false);
		starDistance = a.getDimensionPixelSize(R.styleable.RatingBar_starDistance, (int) (2 * density));
		starSize = a.getDimensionPixelSize(R.styleable.RatingBar_starSize, 0);
		starCount = a.getInteger(R.styleable.RatingBar_starCount, 5);
		starEmpty = a.getDrawable(R.styleable.RatingBar_starEmpty);
		starFill = a.getDrawable(R.styleable.RatingBar_starFill);
		a.recycle();

		emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		emptyPaint.setColor(EMPTY_COLOR);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(FILL_COLOR);
		starPath = new Path();
		// This is the fallback size until onMeasure runs: 16 dp, for example 32 px at density 2.
		drawSize = starSize > 0 ? starSize : (int) (16 * density);
	}

	/**
	 * Sets the mark, for example 3 for three full stars or 2.5 for two and a half.
	 */
	public void setStarMark(float mark) {
		// The mark is not clamped here. A mark above starCount fills every star and one at or
		// below 0 fills none, because onDraw clamps each star's share.
		starMark = mark;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// An explicit starSize wins. Otherwise an exact height sets the star size: a view 40 px
		// high with 4 px top and bottom padding draws 32 px stars. Under AT_MOST or UNSPECIFIED
		// the last drawSize stays.
		if (starSize > 0) {
			drawSize = starSize;
		} else if (heightMode == MeasureSpec.EXACTLY) {
			drawSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		}
		// Stars plus the gaps between them: 5 stars of 20 px with 2 px gaps give 5*20 + 4*2 = 108
		// px before padding.
		int width = getPaddingLeft() + getPaddingRight() + starCount * drawSize
				+ (starCount - 1) * starDistance;
		int height = getPaddingTop() + getPaddingBottom() + drawSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = getPaddingTop();
		for (int i = 0; i < starCount; i++) {
			int left = getPaddingLeft() + i * (drawSize + starDistance);
			// The empty star is always drawn whole first and the fill goes over it, so a partial
			// fill leaves the empty star showing to its right.
			drawStar(canvas, left, top, starEmpty, emptyPaint);
			// The share of this star that the mark covers: 1 for whole, 0 for none.
			float part = Math.min(1f, Math.max(0f, starMark - i));
			if (part > 0) {
				canvas.save();
				// Clipping to the left share gives the partial star: with mark 2.5, star i = 2 has
				// part 0.5 and only the left half of its fill shows. save and restore keep the
				// clip from reaching the next star.
				canvas.clipRect(left, top, left + drawSize * part, top + drawSize);
				drawStar(canvas, left, top, starFill, fillPaint);
				canvas.restore();
			}
		}
	}

	private void drawStar(Canvas canvas, int left, int top, Drawable drawable, Paint paint) {
		if (drawable != null) {
			drawable.setBounds(left, top, left + drawSize, top + drawSize);
			drawable.draw(canvas);
			return;
		}
		// Five outer points on a circle, each followed by an inner point, starting at the top.
		float cx = left + drawSize / 2f;
		float cy = top + drawSize / 2f;
		float outer = drawSize / 2f;
		// The inner radius at 0.4 of the outer radius sets how deep the notches between the points
		// are.
		float inner = outer * 0.4f;
		starPath.reset();
		for (int p = 0; p < 10; p++) {
			// Points are 36 degrees (PI/5) apart. The -PI/2 offset puts point 0 straight above the
			// centre, since y grows downwards.
			double angle = Math.PI / 5 * p - Math.PI / 2;
			float r = p % 2 == 0 ? outer : inner;
			float x = cx + (float) (r * Math.cos(angle));
			float y = cy + (float) (r * Math.sin(angle));
			if (p == 0) {
				starPath.moveTo(x, y);
			} else {
				starPath.lineTo(x, y);
			}
		}
		starPath.close();
		canvas.drawPath(starPath, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canSet) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The touched star and every star before it are filled.
			int star = (int) ((event.getX() - getPaddingLeft()) / (drawSize + starDistance)) + 1;
			// With 20 px stars, 2 px gaps and no padding, x = 45 gives (int)(45/22) + 1 = 3. The
			// cast truncates toward zero, so a touch just left of the padding still gives 1. The
			// clamp keeps touches past the end at starCount.
			setStarMark(Math.min(starCount, Math.max(0, star)));
			break;
		}
		// Returning true claims the gesture, so the later move events arrive here too.
		return true;
	}
}
