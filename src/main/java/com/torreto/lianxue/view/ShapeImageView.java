/*
 * The mask is built lazily on the first draw that has a drawable and a nonzero size, then cached
 * and reused on every later draw until the size changes. Each masked draw paints the image into a
 * layer, lays the mask over it and merges the layer back onto the canvas.
 */
package com.torreto.lianxue.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable through a mask. Subclasses return the mask from
 * createCircleBitmap(); only the pixels the mask covers stay visible (DST_IN). The mask is made
 * again whenever the view's size changes.
 */
public class ShapeImageView extends ImageView {

	private Paint maskPaint;
	private Bitmap mask;

	public ShapeImageView(Context context) {
		super(context);
		init();
	}

	public ShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// FILTER_BITMAP smooths the mask when it is drawn, and ANTI_ALIAS softens the edges of the
		// shape.
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	/**
	 * The mask, as large as the view. Here it covers the whole view, so nothing is cut away.
	 */
	public Bitmap createCircleBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// DST_IN uses only the mask's alpha, so the colour does not matter. Opaque pixels keep the
		// image, and a subclass mask must leave pixels outside its shape transparent.
		bitmap.eraseColor(0xFF000000);
		return bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mask = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws without a mask when there is no drawable or no size, because Bitmap.createBitmap
		// throws IllegalArgumentException for a zero width or height.
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		if (mask == null) {
			mask = createCircleBitmap();
		}
		// The drawable goes to an offscreen layer first, so DST_IN cuts only the image and not
		// whatever is already drawn behind the view.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		// Restoring the layer composites the masked image onto the canvas; without this step
		// nothing drawn in the layer would appear.
		canvas.restoreToCount(layer);
	}
}
