/*
 * Measures how long this app stays on top and reports it to a server about once a minute. A
 * main-thread runnable adds one to Ap.courseDuration each second while this app's task is on top.
 * A background thread sleeps sixty seconds, posts Ap.courseId with the count, and hands any
 * JSON-looking reply to the handler, which zeroes the count when the reply's result is 0.
 * onDestroy stops the runnable first, then ends the thread.
 */
package com.torreto.lianxue.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;

import java.util.HashMap;
import java.util.Map;

public class PostDurationService extends Service {
	private PostDurationThread durationThread;
	/**
	 * Read by the posting thread on every loop pass and cleared only in onDestroy.
	 */
	private boolean running = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("POSTDURTION", "onStartCommand===========================onStartCommand");
		// A start while counting (the lesson detail reloaded) keeps the one ticker and poster.
		if (durationThread != null) return super.onStartCommand(intent, flags, startId);
		// The first start clears the counter before the per-second ticker begins.
		Ap.courseDuration = 0;
		// Runs the first tick at once on the calling thread; each tick then schedules the next one
		// a second later through handler.
		durationRunnable.run();
		durationThread = new PostDurationThread();
		durationThread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	// True when the top activity of the running task belongs to this app.
	private boolean isForeground(Context context)
	{
	    String topPackage = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();
	    if ((!TextUtils.isEmpty(topPackage)) && (topPackage.equals(context.getPackageName())))
	      return true;
	    return false;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(durationRunnable);
		// Cleared before the interrupt. The interrupt wakes the thread's sleep, the exception is
		// caught, and the next loop check then sees false and the thread ends.
		running = false;
		durationThread.interrupt();
		durationThread = null;
		super.onDestroy();
	}

	public class PostDurationThread extends Thread {
		@Override
		public void run() {
			// The loop ends when running is cleared by onDestroy.
			while (running) {
				if (durationThread != null) {
					try {
						// The count sent is whatever seconds have built up since the last zeroing.
						long sleep = 1000 * 60;
						Thread.sleep(sleep);
						String posturl = getString(R.string.dataservice_post) + getString(R.string.inter_postduration);
						Map<String, String> kvs = new HashMap<String, String>();
						kvs.put("id", String.valueOf(Ap.courseId));
						kvs.put("duration", String.valueOf(Ap.courseDuration));
						String result = Ap.postRequest(posturl, kvs, false, true);
						// Only a reply starting with '{' reaches the handler. A null, empty or
						// other reply leaves the counter untouched, so its seconds carry into the
						// next post.
						if (!"".equals(result) && result != null && result.startsWith("{")) {
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("POSTDURATIONSERVICE", "PostDurThread 异常====="+e.getLocalizedMessage());
					}
				}
			}
		}
	}

	/**
	 * Created with the service on the main thread, so handleMessage and the ticker both run there
	 * and share the counter without crossing threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
					// A missing or non-integer result throws and is caught below, which leaves the
					// counter as it was.
					int result = (Integer) map.get("result");
					if (result == 0) {
						Log.e("POSTDURTION", "POSTDURTION===========================" + Ap.courseDuration);
						Ap.courseDuration = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	Runnable durationRunnable = new Runnable() {
		@Override
		public void run() {
			if(isForeground(getApplicationContext())){
				Ap.courseDuration++;
			}
			handler.postDelayed(this, 1000);
		}

		public void stopPosting() {
			handler.removeCallbacks(durationRunnable);
		}
	};
}
