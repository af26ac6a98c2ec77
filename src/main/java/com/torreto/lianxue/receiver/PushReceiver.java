/*
 * Receives the app's push broadcast, reads a PushMessage from its extras and, when the message's
 * user id matches the stored user id and a user is logged in, posts a status-bar notification
 * whose tap opens a screen chosen by the message type. onReceive stores the message and the SDK
 * level in instance fields, and showNotification and startTargetActivity read them back, so both
 * must run after onReceive on the same instance. showMessageDialog is a dialog-based route that
 * ends in startTargetActivity, which starts the same destinations directly instead of through a
 * PendingIntent. isAppInForeground compares the package of the top running task's top activity
 * with this app's package.
 */
package com.torreto.lianxue.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.activity.LessonDetail;
import com.torreto.lianxue.activity.LessonsList;
import com.torreto.lianxue.activity.LoginActivity;
import com.torreto.lianxue.activity.MainTabActivity;
import com.torreto.lianxue.activity.MsgInnerlist;
import com.torreto.lianxue.activity.WebviewActivity;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.model.PushMessage;

import java.util.Random;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * A sender must use this action and put a serializable PushMessage under PUSH_EXTRA_KEY;
	 * onReceive reads nothing else from the intent.
	 */
	public static final String PUSH_ACTION = "com.torreto.lianxue.intent.action.PUSH";
	public static final String PUSH_EXTRA_KEY = "EXTRA_PUSH";
	/**
	 * Overwritten on every onReceive; read later by showNotification and startTargetActivity for
	 * the message id and content, and null until onReceive has run.
	 */
	private PushMessage pushMessage;
	/**
	 * Holds the most recent dialog so the button listeners can dismiss it; each showMessageDialog
	 * call replaces it.
	 */
	AlertDialog dialog;
	/**
	 * Set only in onReceive; if showNotification ran before that, the value would be 0 and the
	 * pre-Jelly Bean path would be taken.
	 */
	private int sdkVersion;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cached so showNotification can pick between getNotification() and build() without
		// reading Build again.
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		// Yields null when the extra is absent, and the null check below then drops the broadcast;
		// an extra of another serializable type fails this cast with a ClassCastException.
		pushMessage = (PushMessage) intent.getSerializableExtra(PUSH_EXTRA_KEY);

		// Stays 0 if the lookup below throws, so only messages addressed to user id 0 could then
		// pass the check.
		int userId = 0;

		// Any exception from UserPrefs is swallowed here, leaving userId at its default instead of
		// aborting the broadcast.
		try {
			Log.e("CW", "equal======" + userId + " " + UserPrefs.getUserId());
			if (!"".equals(UserPrefs.getUserId())) {
				Log.wtf("CW", "parseInt    " + userId);
				// The assignment shows that UserPrefs.getUserId() yields an int, which is compared
				// directly with the message's user id below.
				userId = UserPrefs.getUserId();
			}
		} catch (Exception e) {
		}

		// Logs both ids side by side, or null for the message id when no message arrived, to show
		// why a push was kept or dropped.
		Log.e("CW", "getOwnerId=====" + userId + "/" + (pushMessage == null ? null : pushMessage.getUserId()));

		// All three conditions must hold: with stored id 42, a message for user 42 while logged in
		// is dispatched, while a message for user 7, or any message after logout, is dropped
		// without a trace.
		if (pushMessage != null && pushMessage.getUserId() == userId && UserPrefs.isLoggedIn()) {
			Log.e("CW", "getType=====" + pushMessage.getType());
			// Every listed type forwards the same number to showNotification, and any other type
			// is ignored. Because of that, showNotification's final else branch is reached only if
			// a new case here forwards a type that has no branch of its own there.
			switch (pushMessage.getType()) {
			case 1:
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 1);
				break;
			case 10:// 系统消息，通知
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 10);
				break;
			case 20:// 用户提醒，通知
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 20);
				break;
			case 30:
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 30);
				break;
			case 100:// 新闻消息，通知
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 100);
				break;
			case 200:
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 200);
				break;
			case 201:
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 201);
				break;
			case 202:
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 202);
				break;
			case 203:
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 203);
				break;
			case 204:
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 204);
				break;
			case 205:
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 205);
				break;
			case 206:
				showNotification(context, pushMessage.getContent(), pushMessage.getUrl(), 206);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows a floating dialog with the messagedialog layout. Confirm dismisses it and calls
	 * startTargetActivity with the same type, message and url, and cancel only dismisses it.
	 * isCancle decides whether the cancel button is visible, and isConfirm decides whether the
	 * confirm label is replaced.
	 */
	private void showMessageDialog(final Context context, final String message, final String url, final int type,
			boolean isCancle, boolean isConfirm) {
		// 先得到构造器
		dialog = new AlertDialog.Builder(context).create();
		// A system-alert window lets the dialog appear from a receiver context that has no
		// activity window; showing it needs the SYSTEM_ALERT_WINDOW permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Transparent so that only the layout's own background is drawn, not the default dialog
		// frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Types 0 and 10 make the dialog non-cancelable, so back or an outside touch cannot close
		// it and only a button can; every other type keeps the default.
		if (type == 0) {
			dialog.setCancelable(false);
		} else if (type == 10) {
			dialog.setCancelable(false);
		}
		dialog.show();
		// The content is set on this window, so the views below must be looked up on the window
		// and not through the dialog's default content.
		Window window = dialog.getWindow();
		// 设置窗口里的内容,这个方法必须放在show方法之后
		window.setContentView(R.layout.messagedialog);
		// These ids must exist in messagedialog, otherwise findViewById returns null and the
		// setText or setOnClickListener calls throw.
		TextView tv = (TextView) window.findViewById(R.id.content_tv);
		tv.setText(message);
		Button btnOk = (Button) window.findViewById(R.id.confirm_btn);
		Button btnCancle = (Button) window.findViewById(R.id.cancle_btn);
		// Type 0 gets the confirm label and every other type gets the view label; when isConfirm
		// is false, the text from the layout is kept.
		if (isConfirm) {
			if (type == 0) {
				btnOk.setText("确认");
			} else {
				btnOk.setText("查看");
			}
		}
		// GONE rather than INVISIBLE, so a hidden cancel button also gives up its space in the
		// layout.
		if (!isCancle) {
			btnCancle.setVisibility(View.GONE);
		} else {
			btnCancle.setVisibility(View.VISIBLE);
		}
		// Dismisses before navigating, through the shared dialog field, which points at whichever
		// dialog showMessageDialog created last.
		btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						startTargetActivity(context, type, message, url);
					}
				});
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Maps a push type to an activity launch; types 204, 205 and 206 and unknown types fall
	 * through every branch and start nothing.
	 */
	private void startTargetActivity(Context context, int type, String message, String url) {
		if (type == 1) {
			// Type 1 hands the raw url to whichever app handles ACTION_VIEW for it.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else if (type == 10) { // 系统信息列表
			Intent intent = new Intent(context, MsgInnerlist.class);
			// The numeric "type" extra selects the list MsgInnerlist shows: push type 10 sends 2,
			// 20 sends 1, and 201 or 202 send 0.
			intent.putExtra("title", "系统消息").putExtra("type", 2);
			// NEW_TASK is added because the context here is not an activity, and starting an
			// activity from a non-activity context requires that flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (type == 20) { // 用户通知列表
			Intent intent = new Intent(context, MsgInnerlist.class);
			intent.putExtra("title", "用户通知").putExtra("type", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (type == 30) {
			Intent intent = new Intent(context, WebviewActivity.class);
			// Type 30 uses the push text as the page title and loads the given url.
			intent.putExtra("title", message).putExtra("url", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (type == 100) {
			Intent intent = new Intent(context, WebviewActivity.class);
			// Type 100 reads id and content from the pushMessage field rather than from the
			// parameters, so it depends on onReceive having stored the same message.
			intent.putExtra("title", pushMessage.getContent()).putExtra("isNews", true).putExtra("id", pushMessage.getId());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (type == 200) {
			Intent intent = new Intent(context, LessonDetail.class);
			// Opens the lesson whose id the message carries, passing 1 as the "type" extra.
			intent.putExtra("id", pushMessage.getId()).putExtra("type", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (type == 201 || type == 202) {
			Intent intent = new Intent(context, MsgInnerlist.class);
			intent.putExtra("title", "学习预警").putExtra("type", 0);
			// setFlags replaces all flags, unlike addFlags, but this new intent has none yet, so
			// the result is the same.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (type == 203) {
			// Type 203 opens the main tab activity without extras.
			context.startActivity(new Intent(context, MainTabActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * NewApi is suppressed because build() exists only from Jelly Bean (API 16); each branch below
	 * calls it only when sdkVersion is at least that level and otherwise uses getNotification().
	 * The method checks login, picks a target intent by type, wraps it in a PendingIntent and
	 * posts one notification.
	 */
	@SuppressLint("NewApi")
	private void showNotification(Context context, String message, String url, int type) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Set the icon, scrolling text and timestamp
		String tickerText = context.getString(R.string.app_name) + ":" + message;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.push_logo, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Re-checks login, so a user who logged out between the check in onReceive and this point
		// gets no notification.
		if (UserPrefs.isLoggedIn()) {
			Notification notification2 = null;
			// One random number from 0 to 999 serves as both the notification id and the
			// PendingIntent request code. Distinct request codes stop FLAG_UPDATE_CURRENT from
			// overwriting the extras of an earlier pending notification with the same target, and
			// distinct ids keep earlier notifications on screen; two pushes that draw the same
			// number (about 1 in 1000) replace each other.
			int id = new Random().nextInt(1000);
			if (type == 1) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));

				// With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code
				// and target gets its extras replaced by this intent's extras.
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// Close the notification after it has been selected
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					// Before Jelly Bean, getNotification() is used and the notification is also
					// marked ongoing, which stops a swipe from removing it, while auto-cancel
					// still removes it when tapped.
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					// From Jelly Bean on, build() is used and the notification is not ongoing, so
					// it can be swiped away or removed by tapping.
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else if (type == 10) { // 系统信息列表
				// Same destination and extras as type 10 in startTargetActivity, but without
				// NEW_TASK, because the PendingIntent launches it.
				Intent intent = new Intent(context, MsgInnerlist.class);
				intent.putExtra("title", "系统消息").putExtra("type", 2);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else if (type == 20) { // 用户通知列表
				Intent intent = new Intent(context, MsgInnerlist.class);
				// Type 20 opens the same list screen as type 10, but passes 1 as the "type" extra.
				intent.putExtra("title", "用户通知").putExtra("type", 1);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected

				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else if (type == 30) {
				Intent intent = new Intent(context, WebviewActivity.class);
				// Type 30 passes the push text as the title and the url for the web view to load.
				intent.putExtra("title", message).putExtra("url", url);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected

				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else if (type == 100) {
				Intent intent = new Intent(context, WebviewActivity.class);
				// Like startTargetActivity, this reads the pushMessage field, so the title comes
				// from the stored message and not from the message parameter.
				intent.putExtra("title", pushMessage.getContent()).putExtra("isNews", true).putExtra("id", pushMessage.getId());
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected

				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else if (type == 200) {
				Intent intent = new Intent(context, LessonDetail.class);
				// Same lesson target as type 200 in startTargetActivity: the message id plus 1 as
				// the "type" extra.
				intent.putExtra("id", pushMessage.getId()).putExtra("type", 1);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else if (type == 201 || type == 202) {
				Intent intent = new Intent(context, MsgInnerlist.class);
				// Types 201 and 202 share this target; 204 and 205 below build the same intent
				// separately.
				intent.putExtra("title", "学习预警").putExtra("type", 0);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected

				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else if (type == 203) {
				// Type 203 opens the main tab activity with no extras.
				Intent intent = new Intent(context, MainTabActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else if (type == 204) {
				Intent intent = new Intent(context, MsgInnerlist.class);
				intent.putExtra("title", "学习预警").putExtra("type", 0);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else if (type == 205) {
				Intent intent = new Intent(context, MsgInnerlist.class);
				intent.putExtra("title", "学习预警").putExtra("type", 0);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else if (type == 206) {
				// Type 206 opens the lesson list without extras; startTargetActivity has no branch
				// for this type.
				Intent intent = new Intent(context, LessonsList.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			} else {
				// Any type without its own branch opens the login screen on tap.
				Intent intent = new Intent(context, LoginActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Close the notification after it has been selected
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis())
							.setOngoing(true).getNotification();
					notificationManager.notify(id, notification2);
				} else {
					notification2 = new Notification.Builder(context)
							.setAutoCancel(true).setContentTitle("廉学宝: 您有一条新的消息。")
							.setContentText(message)
							.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.push_logo)
							.setWhen(System.currentTimeMillis()).build();
					notificationManager.notify(id, notification2);
				}
			}
		}
	}

	/**
	 * 判断本应用是否处于任务栈顶
	 */
	private boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// get(0) assumes at least one running task; the top activity's package of that task is
		// what gets compared.
		String runningActivity = am.getRunningTasks(1).get(0).topActivity.getPackageName();
		// The emptiness check comes before equals, so an empty package name returns false instead
		// of being compared.
		return (!TextUtils.isEmpty(runningActivity)) && runningActivity.equals(context.getPackageName());
	}
}
