/*
 * Each nested class replaces one Robolectric shadow. TextToast adds a text view to the default
 * toast where the target SDK calls for one. RealTabActivity, RealTabHost and RealTabSpec hand
 * TabActivity and TabHost back to their framework code. HostedActivities supplies the activities
 * that tab content intents start and keeps them by tab id.
 */
package com.torreto.lianxue;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Shadows named in robolectric.properties that make Robolectric behave as a device does for this
 * app. Robolectric's own TabActivity and TabHost shadows keep the tabs in a list and never build the
 * framework's tab layout, so MainTabActivity would find no TabWidget: these let the framework's own
 * code run. Robolectric's text toast also has no view, as one has only in apps that target SDK 30
 * or later; this app targets an older SDK and sets the view's background.
 */
public final class DeviceShadows {

	private DeviceShadows() {
	}

	@Implements(Toast.class)
	public static class TextToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			// Build.VERSION_CODES.R is API 30. Below it, the toast gets a TextView holding the
			// same text, so getView returns a view that can be styled.
			if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
				TextView view = new TextView(context);
				view.setText(text);
				toast.setView(view);
			}
			return toast;
		}
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
		@RealObject
		private TabActivity activity;

		@Implementation
		protected TabHost getTabHost() {
			// The reflector runs TabActivity's own getTabHost rather than a shadowed one.
			return reflector(TabActivityReflector.class, activity).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabActivityReflector.class, activity).getTabWidget();
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/**
	 * Likewise for TabSpec, so the tabs are specified by framework code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Starts each tab's activity in this process, as the framework does for an embedded one. */
	@Implements(LocalActivityManager.class)
	public static class HostedActivities {
		/**
		 * Keyed by tab id: a tab's activity is built once and reused each time that tab's content
		 * is asked for again.
		 */
		private final Map<String, Activity> started = new HashMap<>();

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = started.get(id);
			if (activity == null) {
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				// The lifecycle stops at resume without making the activity visible; only its
				// window is handed back to the caller.
				activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				started.put(id, activity);
			}
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Returns null for an id that no tab has started.
			return started.get(id);
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}
}
