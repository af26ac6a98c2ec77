/*
 * Stand-in for AndroidSwipeLayout's base list adapter, kept under the obfuscated name the app
 * extends (com.daimajia.swipe.a.b_2); no package registry serves the library in a form this build
 * can use. A subclass names the row's SwipeLayout id in d(position), builds a row in
 * a(position, parent) and fills it in a(position, view). In Mode.Single, opening one row closes
 * the others.
 */
package com.daimajia.swipe.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

public abstract class b_2 extends BaseAdapter {

	private Attributes.Mode mode = Attributes.Mode.Single;
	private final List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();

	/** The id of the row's SwipeLayout. */
	public abstract int d(int position);

	/** Creates a new row view. */
	public abstract View a(int position, ViewGroup parent);

	/** Shows the item at position in a row view. */
	public abstract void a(int position, View convertView);

	public void setMode(Attributes.Mode mode) {
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = a(position, parent);
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(d(position));
			layouts.add(swipeLayout);
			swipeLayout.setOnOpenListener(new SwipeLayout.OnOpenListener() {

				@Override
				public void onOpen(SwipeLayout layout) {
					if (mode == Attributes.Mode.Single) {
						for (SwipeLayout other : layouts) {
							if (other != layout) {
								other.k();
							}
						}
					}
				}
			});
		} else {
			// A recycled row now shows another item, so it starts closed.
			((SwipeLayout) v.findViewById(d(position))).closeImmediately();
		}
		a(position, v);
		return v;
	}
}
