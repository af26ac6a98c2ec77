package com.torreto.lianxue.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Supplies ShapeImageView with an oval mask the size of the view.
 */
public class CircularImage extends ShapeImageView {
  public CircularImage(Context paramContext) {
    super(paramContext);
  }

  public CircularImage(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
  }

  public CircularImage(Context paramContext, AttributeSet paramAttributeSet,
      int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
  }

  @Override
  public Bitmap createCircleBitmap() {
    // Needs the view laid out. A width or height of 0 makes createBitmap throw.
    Bitmap localBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    Paint localPaint = new Paint(1);
    localPaint.setColor(-16777216);
    float f1 = getWidth();
    float f2 = getHeight();
    // The oval fills the whole bounds, so a non-square view gets an ellipse.
    localCanvas.drawOval(new RectF(0.0F, 0.0F, f1, f2), localPaint);
    return localBitmap;
  }
}
