/*
 * Turns each incoming push intent into app broadcasts, a tracking call and a sound. The JSON in
 * the intent's "body" extra is wrapped in a_2, and the string in its u field is saved through
 * UserPrefs and broadcast raw under the "dataforgson" action. It is also parsed into a
 * PushMessage, recorded with UTrack, and after a beep broadcast again under the PUSH action. Any
 * exception stops the sequence and is only logged.
 */
package com.torreto.lianxue.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.model.PushMessage;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.a.a_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends UmengBaseIntentService {
	MediaPlayer player;
	
	@Override
	protected void a(Context context, Intent intent) {
		super.a(context, intent);
		try {
			String message = intent.getStringExtra("body");
			a_2 umengMessage = new a_2(new JSONObject(message));
			Log.e("PushService","推送消息======"+umengMessage.u+" //  是否登陆"+UserPrefs.isLoggedIn());

			PushMessage pushMessage = parseMessage(umengMessage.u);
			UserPrefs.setGson(umengMessage.u);
			Intent rawIntent = new Intent();  
            rawIntent.setAction("dataforgson");  
            rawIntent.putExtra("GS", umengMessage.u);  
            sendBroadcast(rawIntent);  
			// If parseMessage returned null, this call throws and the catch below ends handling
			// after the raw broadcast, so no tracking, beep or PUSH broadcast follows.
			if (pushMessage.isDismiss()) {
				UTrack.getInstance(getApplicationContext()).trackMsgDismissed(umengMessage);
			} else {
				UTrack.getInstance(getApplicationContext()).trackMsgClick(umengMessage);
			}
			playBeep(context);
			Intent msgIntent = new Intent();
			msgIntent.setAction("com.torreto.lianxue.intent.action.PUSH");
			msgIntent.putExtra("EXTRA_PUSH", pushMessage);
			sendBroadcast(msgIntent);
		} catch (Exception e) {
			com.umeng.b.a.a_2.e("", "e===========" + e.getLocalizedMessage());
			com.umeng.b.a.a_2.e("", "e===========" + e.getMessage());
		}
	}

	/**
	 * Returns null on any JSONException, such as a missing content, id, ownerId, title, isDismiss
	 * or type key. Only url is optional, and optString gives an empty string when it is absent.
	 */
	private PushMessage parseMessage(String jsonString) {
		PushMessage pushMessage = null;
		try {
			JSONObject pushJsonObject = new JSONObject(jsonString);
			pushMessage = new PushMessage();
			pushMessage.setContent(pushJsonObject.getString("content"));
			pushMessage.setId(pushJsonObject.getInt("id"));
			pushMessage.setUserId(pushJsonObject.getInt("ownerId"));
			pushMessage.setTitle(pushJsonObject.getString("title"));
			pushMessage.setDismiss(pushJsonObject.getBoolean("isDismiss"));
			pushMessage.setType(pushJsonObject.getInt("type"));
			pushMessage.setUrl(pushJsonObject.optString("url"));
			
		} catch (JSONException e) {
			e.printStackTrace();
			pushMessage = null;
		}
		return pushMessage;
	}

	private void playBeep(Context context) {
		// Each call builds a new player and keeps only the latest one in the field.
		player = MediaPlayer.create(context, R.raw.beep);
		player.setLooping(false);
		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.start();
	}
}
