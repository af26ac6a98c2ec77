/*
 * A GridView that measures every row, so its full height can show inside a scrolling parent.
 */
package com.torreto.lianxue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class GridViewInScroll extends GridView {
  public GridViewInScroll(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GridViewInScroll(Context context) {
    super(context);
  }

  public GridViewInScroll(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Integer.MAX_VALUE >> 2 is the largest size the spec's 30-bit size field holds, so AT_MOST
    // lets the grid grow to fit all its rows.
    super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
  }
}
