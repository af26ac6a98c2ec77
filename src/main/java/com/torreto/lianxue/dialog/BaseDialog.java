/*
 * Wraps an AlertDialog whose content is a layout inflated at construction and placed into the
 * dialog window only after it is shown, sized to a fraction of the screen width. setup() creates
 * the builder, the dialog and the content view together. After that, show(), dismiss() and the
 * dismiss listener maintain a readyToShow flag that blocks a second show() while one is pending or
 * visible. Subclasses use the content view to wire up their widgets, and release() drops the
 * dialog, builder and view, after which canShow() is false.
 */
package com.torreto.lianxue.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.torreto.lianxue.R;

public class BaseDialog {

    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private View contentView;
    private Activity activity;
    private boolean readyToShow;
    private boolean cancelable;
    /**
     * Fraction of the screen width given to the dialog window; it is read each time show() runs,
     * so a change applies from the next show.
     */
    private float widthScale = SCALE_DEFAULT;

    public static final float SCALE_FULL = 1f;
    public static final float SCALE_THREE_QUARTER = 0.75f;
    public static final float SCALE_DEFAULT = 0.8f;
    public static final float SCALE_TWO_THIRDS = 0.66f;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected BaseDialog(Activity activity, int layoutResId) {
        setup(activity, layoutResId, false, AlertDialog.THEME_HOLO_LIGHT);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected BaseDialog(Activity activity, int layoutResId, boolean cancelable) {
        setup(activity, layoutResId, cancelable, AlertDialog.THEME_HOLO_LIGHT);
    }

    protected BaseDialog(Activity activity, int layoutResId, boolean cancelable, int themeResId) {
        setup(activity, layoutResId, cancelable, themeResId);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setup(Activity activity, int layoutResId, boolean cancelable, int themeResId) {
        this.activity = activity;
        // The themed Builder constructor needs API 11, so older devices get the default theme and
        // themeResId is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {  // 3.0 以下
            builder = new AlertDialog.Builder(activity);
        } else {  // 3.0 及更高
            builder = new AlertDialog.Builder(activity, themeResId);
        }
        builder.setCancelable(cancelable);
        this.cancelable = cancelable;
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated with no parent, so the root's layout parameters are not applied; the view is
        // attached to the window later, in show().
        contentView = layoutInflater.inflate(layoutResId, null);
        dialog = builder.create();
        readyToShow = true;
        // Installs the wrapper that resets readyToShow on every dismissal, including back-key
        // cancels and dismissals not made through dismiss().
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                readyToShow = true;
            }
        });
    }

    protected boolean canShow() {
        // Requires that release() has not run, that the dialog is not visible and that readyToShow
        // is still true.
        return builder != null && !isShowing() && readyToShow;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
    public void show() {
        try {
            if (canShow()) {
                // Cleared before dialog.show(), so a second call made while this one runs is
                // refused.
                readyToShow = false;
                dialog.show();
                
                //修改对话框宽度
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

                // Width is scaled from the activity's display; for example, 1080 px at the default
                // 0.8 gives 864 px, and at 0.75 gives 810 px.
                DisplayMetrics metrics = getScreenMetrics(activity);
                params.width = (int) (metrics.widthPixels * widthScale);
                dialog.getWindow().setAttributes(params);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.no);
                // Set after show() so it replaces whatever content the AlertDialog placed in its
                // window while showing.
                dialog.getWindow().setContentView(contentView);
                
                // Applies the flag kept in the field, which is how setCancelableFlag takes effect
                // on a dialog the builder has already created.
                dialog.setCancelable(cancelable);
            }
        }catch(Exception ex) {
            // Any exception is swallowed here; restoring the flag lets a later call try again.
            readyToShow = true;
        }
    }

    public void dismiss() {
        // Set even when nothing is showing, so a dialog whose show() failed becomes showable
        // again.
        readyToShow = true;
        if (isShowing()) dialog.dismiss();
    }

    public boolean isReady() {
        return readyToShow;
    }

    protected View getContentView() {
        return contentView;
    }

    protected Activity getActivity() {
        return activity;
    }

    /** 是否可以点击返回键取消 */
    protected void setCancelableFlag(boolean flag) {
        builder.setCancelable(flag);
        cancelable = flag;
    }

    /** 设置宽度为屏幕的比例 */
    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setTitleRes(int titleResId) {
        builder.setTitle(titleResId);
    }

    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        // Always wraps the given listener, so replacing it never loses the readyToShow reset; null
        // is allowed and then only resets the flag.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                readyToShow = true;
                if (listener != null) listener.onDismiss(dialog);
            }
        });
    }

    /**
     * After this, isShowing() and canShow() are both false, so show() does nothing; methods that
     * use builder or dialog directly must not be called.
     */
    protected void release() {
        contentView = null;
        dialog = null;
        builder = null;
    }

    public static void dismissDialog(BaseDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static DisplayMetrics getScreenMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }


}
