/*
 * Shows a waiting dialog with a spinning image at three quarters of the screen width, and the back
 * key can cancel it. Its static helpers build an endless, linear rotation that any view can reuse.
 */
package com.torreto.lianxue.dialog;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.torreto.lianxue.R;

public class WaitingDialog extends BaseDialog {
    private ImageView imageView;

    private static final int DURATION_MS = 1200;

    public WaitingDialog(Activity activity) {
        super(activity, R.layout.dialog_waiting);
        setWidthScale(SCALE_THREE_QUARTER);
        imageView = (ImageView) getContentView().findViewById(R.id.imageDialogWaiting);
        // Started on the image before the dialog is shown, so the image is already turning when
        // show() attaches the content view.
        startRotation(imageView);
        super.setCancelableFlag(true);  // 可以点击返回键取消
    }

    /** 开始旋转动画效果，使用默认参数 */
    public static void startRotation(View rotateView) {
        startRotation(rotateView, true);
    }

    /** 使用不同参数开始旋转 */
    public static void startRotation(View rotateView, boolean clockwise) {
        // Counter-clockwise swaps the angles, so the rotation runs from 360 down to 0.
        float from = 0, to = 360;
        if (!clockwise) {
            from = 360;
            to = 0;
        }
        rotateView.startAnimation(createRotateAnimation(from, to, DURATION_MS, Animation.INFINITE));
    }

    private static RotateAnimation createRotateAnimation(float from, float to, int duration, int repeatCount) {
        // Pivots at 0.5 of the view's own width and height, which is its centre; each full turn
        // takes DURATION_MS, and the linear interpolator keeps the speed constant across turns.
        RotateAnimation ra = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(duration);
        ra.setRepeatCount(repeatCount);
        ra.setInterpolator(new LinearInterpolator());
        return ra;
    }
}
