/*
 * Overrides createCircleBitmap to supply an oval mask sized to the view.
 */
package com.torreto.lianxue.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends ShapeImageView {
  public CircularImage(Context context) {
    super(context);
  }

  public CircularImage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CircularImage(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public Bitmap createCircleBitmap() {
    // Needs a laid-out view, since a zero width or height makes createBitmap throw. ARGB_8888
    // leaves everything outside the black oval transparent.
    Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(mask);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.BLACK);
    // The oval fills the whole bounds, so a square view gets a circle and a wider one an ellipse.
    canvas.drawOval(new RectF(0.0F, 0.0F, getWidth(), getHeight()), paint);
    return mask;
  }
}
