/*
 * Stand-in for AndroidSwipeLayout's base list adapter, which no package registry serves in a form
 * this build can use. A subclass names the row's SwipeLayout id in getSwipeLayoutResourceId,
 * builds a row in generateView and fills it in fillValues. In Mode.Single, opening one row closes
 * the others.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeAdapter extends BaseAdapter {

	private Attributes.Mode mode = Attributes.Mode.Single;
	private final List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();

	/** The id of the row's SwipeLayout. */
	public abstract int getSwipeLayoutResourceId(int position);

	/** Creates a new row view. */
	public abstract View generateView(int position, ViewGroup parent);

	/** Shows the item at position in a row view. */
	public abstract void fillValues(int position, View convertView);

	public void setMode(Attributes.Mode mode) {
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			layouts.add(swipeLayout);
			swipeLayout.setOnOpenListener(new SwipeLayout.OnOpenListener() {

				@Override
				public void onOpen(SwipeLayout layout) {
					if (mode == Attributes.Mode.Single) {
						for (SwipeLayout other : layouts) {
							if (other != layout) {
								other.close();
							}
						}
					}
				}
			});
		} else {
			// A recycled row now shows another item, so it starts closed.
			((SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position))).closeImmediately();
		}
		fillValues(position, v);
		return v;
	}
}
