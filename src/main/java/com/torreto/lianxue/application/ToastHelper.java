/*
 * Shows long toasts through one shared Toast, so a new message replaces the current one instead of
 * queueing another. The toast is built once with a custom background, and later calls only swap
 * its text and duration.
 */
package com.torreto.lianxue.application;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.torreto.lianxue.R;

public class ToastHelper {

    private static final int DELAY_MS = 2500;
    private static Toast toast;

    public static synchronized void showDelayed(final String message, final int delay) {
        // Handler binds to the calling thread's Looper, so showDelayed must be called from a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                show(message);
            }
        }, delay);
    }

    public static synchronized void show(String message) {
        // Pads the message with one space on each side, so "OK" becomes " OK ".
        String format = String.format(" %1$s ", message);
        if (toast == null) {
            toast = Toast.makeText(Ap.getAppContext(), format, Toast.LENGTH_LONG);

            View view = toast.getView();
            view.setBackgroundResource(R.drawable.public_toast_black);

            toast.setView(view);
        } else {
            toast.setText(format);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

}
