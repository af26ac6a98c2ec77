/*
 * Shows a message in a toast centred vertically on screen, using a custom layout whose content_tv
 * view holds the text; each call inflates a fresh view and builds a new Toast from the application
 * context.
 */
package com.torreto.lianxue.application;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.lianxue.R;

public class CenterToast {
	private static TextView textView;
	public static void show(String text){
		LayoutInflater inflater = LayoutInflater.from(Ap.getAppContext());
		View view = inflater.inflate(R.layout.centertoast, null);
		textView = (TextView) view.findViewById(R.id.content_tv);
		textView.setText(text);
		Toast toast = new Toast(Ap.getAppContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);	
		toast.setDuration(500);
		toast.setView(view);
		toast.show();
	}
}
