/*
 * Stand-in for the Umeng push SDK's message class, kept under the obfuscated name the app calls
 * (com.umeng.message.a.a_2); no package registry serves the SDK. It is built from the push JSON and
 * holds only the field PushService reads: u, the text of the JSON's "custom" field.
 */
package com.umeng.message.a;

import org.json.JSONObject;

public class a_2 {

	/** The "custom" field as text: PushService parses it as the app's own message JSON. */
	public String u;

	public a_2(JSONObject json) {
		u = json.optString("custom");
	}
}
