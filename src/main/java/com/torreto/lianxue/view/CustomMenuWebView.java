/*
 * A WebView whose text-selection action menu is replaced by titles the caller supplies, each
 * reporting the selected text to a listener. Both startActionMode overloads pass the new mode to
 * attachActionMode, which rebuilds the menu from actionList. A click injects a script that reads
 * the page selection and calls back through the object that addJsInterface registers. JsCallback
 * then forwards the title and text to the listener, so without addJsInterface the listener hears
 * nothing.
 */
package com.torreto.lianxue.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CustomMenuWebView extends WebView {

	public interface OnActionSelectListener {
		void onActionSelected(String title, String selectedText);
	}

	ActionMode actionMode;
	OnActionSelectListener selectListener;
	List<String> actionList = new ArrayList<String>();

	public CustomMenuWebView(Context context) {
		super(context);
	}

	public CustomMenuWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomMenuWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Accepts null; a null mode is stored and returned unchanged. Clearing first drops the
	 * WebView's own items before the caller's titles are added.
	 */
	private ActionMode attachActionMode(ActionMode actionMode) {
		if (actionMode != null) {
			Menu menu = actionMode.getMenu();
			this.actionMode = actionMode;
			menu.clear();
			for (int i = 0; i < actionList.size(); i++) {
				menu.add(actionList.get(i));
			}
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						String title = (String) menuItem.getTitle();
						evaluateSelectedText(title);
						// Returning true consumes the click, and the mode stays open until
						// dismissActionMode.
						return true;
					}
				});

			}
		}
		this.actionMode = actionMode;
		return actionMode;
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		ActionMode actionMode = super.startActionMode(callback);
		return attachActionMode(actionMode);
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		ActionMode actionMode = super.startActionMode(callback, type);
		return attachActionMode(actionMode);
	}

	private void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	private void evaluateSelectedText(String title) {
		String content = "(function getSelectedText() {var txt;";
		// JSONObject.quote escapes the title into a valid JavaScript string literal, so quotes in
		// a title cannot break the script.
		content += "var title = " + JSONObject.quote(title) + ";";
		content += "if (window.getSelection) {txt = window.getSelection().toString();} else if (window.document.getSelection) {";
		content += "txt = window.document.getSelection().toString();} ";
		content += "else if (window.document.selection) {txt = window.document.selection.createRange().text;}";
		content += "JSInterface.callback(txt,title);})()";
		// evaluateJavascript exists from KitKat on; older versions run the script through a
		// javascript: URL.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			this.evaluateJavascript("javascript:" + content, null);
		} else {

			this.loadUrl("javascript:" + content);
		}
	}

	private class JsCallback {

		CustomMenuWebView owner;

		JsCallback(CustomMenuWebView owner) {
			this.owner = owner;
		}

		/**
		 * Called from page script on a WebView background thread, not the main thread, so a
		 * listener that touches views must post to the UI thread.
		 */
		@JavascriptInterface
		public void callback(String text, String title) {
			if(selectListener!=null){
				selectListener.onActionSelected(title,text);
			}
		}
	}

	public void addJsInterface() {
		this.addJavascriptInterface(new JsCallback(this), "JSInterface");
	}

	public void setActionList(List<String> actionList) {
		this.actionList = actionList;
	}

	public void setActionSelectListener(OnActionSelectListener listener) {
		this.selectListener = listener;
	}

	public void dismissActionMode() {
		finishActionMode();
	}

}
