/*
 * Stand-in for the push SDK's registration lookup, kept under the obfuscated name the app calls
 * (org.android.agoo.b.d); no package registry serves the SDK. The SDK gets the device's push id
 * from its server; this one makes a random id once and keeps it in SharedPreferences, so the id
 * stays the same across starts and nothing leaves the device.
 */
package org.android.agoo.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class d {

	private static final String PREFS = "push_registration";
	private static final String KEY_ID = "registration_id";

	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
