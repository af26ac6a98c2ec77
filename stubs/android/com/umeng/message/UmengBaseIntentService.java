/*
 * Stand-in for the Umeng push SDK's message service, which no package registry serves. It keeps
 * only what service/PushService uses: each intent handed to the service goes to a(Context, Intent).
 */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		a(this, intent);
	}

	/**
	 * Receives one push intent; the message JSON is in the "body" extra. Subclasses override it
	 * and may call it first, as PushService does; here it does nothing.
	 */
	protected void a(Context context, Intent intent) {
	}
}
