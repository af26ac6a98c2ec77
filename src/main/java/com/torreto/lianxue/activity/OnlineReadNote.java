/*
 * Lets the user write a note on a passage passed in the launching Intent, then either adds it as a
 * new mark or updates an existing one, chosen by the isEdit extra. readIntentExtras fills the
 * fields before any view is built. The save button validates the note and starts a background
 * thread that calls Ap.postRequest and posts the raw response to MarkHandler on the main looper.
 * Message codes 1, 2 and 3 carry add, update and remove responses, and 9 stands for an empty
 * response or an exception. On a result of 0 the handler sets activity result 1, 2 or 3 with a
 * MarkModel or the mark id and finishes; otherwise it shows a message dialog.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.ToastHelper;
import com.torreto.lianxue.model.MarkModel;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OnlineReadNote extends BaseActivity{
	WaitingDialog loadingHelper;
	ImageButton backButton;

	TextView originalText;
	EditText noteEdit;
	TextView saveButton;
	
	private Handler handler;
	
	/**
	 * Source id from the Intent, sent as "id" only when adding a new mark.
	 */
	private int sourceId=0;
	private String text="";
	/**
	 * Sent through String.valueOf, so 12.5 becomes "12.5" and the default 0 becomes "0.0".
	 */
	private double position=0;
	private String expression="";
	private String note="";
	/**
	 * Read only in edit mode and sent as "id" on update and delete; it stays 0 when adding.
	 */
	private int markId=0;
	private boolean isEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that text, note and isEdit are set before the views below
		// are filled.
		readIntentExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinereadnote);

		loadingHelper = new WaitingDialog(OnlineReadNote.this);
		
		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		originalText = (TextView) findViewById(R.id.text_tv);
		noteEdit = (EditText) findViewById(R.id.note_et);
		saveButton = (TextView) findViewById(R.id.save_btn);

		originalText.setText(text);
		// Only edit mode prefills the earlier note; in add mode the field starts empty.
		if(isEdit==true) noteEdit.setText(note);
		
		saveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Nothing is sent while the note is empty; isEdit then decides between an update
				// keyed by markId and an add keyed by sourceId.
				if(isNoteValid() == true){
					if(isEdit){
						updateNote();
					}else{
						addNote();
					}
				}
			}
		});

		// Built on the main looper so the replies posted from the worker threads can touch views,
		// show dialogs and finish the activity.
		handler = new MarkHandler(Looper.getMainLooper());
	}
	
	/**
	 * Sends the mark id and the note text as it stands when the thread runs; a non-empty reply is
	 * posted as code 2.
	 */
	private void updateNote() {
		if(Ap.isNetworkAvailable()){
			loadingHelper.show();
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						String apiUrl =getString(R.string.dataservice_post)+getString(R.string.inter_updatereadmarks);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(markId));
						params.put("note", noteEdit.getText().toString());
						
						String response = Ap.postRequest(apiUrl, params, false, true);
						Log.e("updateMark", "str======" + response);

						// A null or empty reply becomes code 9, which the handler shows as the
						// generic data error. Any other reply is passed on unparsed, so the result
						// check happens on the main thread.
						if ("".equals(response) || response == null) {
							loadingHelper.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						} else {
							loadingHelper.dismiss();
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Any exception, including one thrown by the request, is reported the same
						// way as an empty reply.
						e.printStackTrace();
						loadingHelper.dismiss();
						Log.e("updateMark", "异常==" + e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else{
			// With no network, no thread starts; passing true gives the dialog a button that calls
			// Ap.openNetworkSettings.
			showMessage(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Sends only the mark id; a non-empty reply is posted as code 3. Its caller is the confirm
	 * button of showDeleteConfirm.
	 */
	private void deleteNote() {
		if(Ap.isNetworkAvailable()){
			loadingHelper.show();
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						String apiUrl =getString(R.string.dataservice_post)+getString(R.string.inter_removereadmarks);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(markId));
						
						String response = Ap.postRequest(apiUrl, params, false, true);
						Log.e("delMark", "str======" + response);

						if ("".equals(response) || response == null) {
							loadingHelper.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						} else {
							loadingHelper.dismiss();
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingHelper.dismiss();
						Log.e("delMark", "异常==" + e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else{
			showMessage(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Sends sourceId as "id" with the passage text, position and expression from the Intent and
	 * the typed note; a non-empty reply is posted as code 1.
	 */
	private void addNote() {
		if(Ap.isNetworkAvailable()){
			loadingHelper.show();
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						String apiUrl =getString(R.string.dataservice_post)+getString(R.string.inter_addreadmarks);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(sourceId));
						params.put("text", text);
						params.put("note", noteEdit.getText().toString());
						params.put("position", String.valueOf(position));
						params.put("expression", expression);
						
						String response = Ap.postRequest(apiUrl, params, false, true);
						Log.e("addMark", "str======" + response);

						if ("".equals(response) || response == null) {
							loadingHelper.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						} else {
							loadingHelper.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingHelper.dismiss();
						Log.e("addMark", "异常==" + e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		}else{
			showMessage(getString(R.string.plzchecknet), true);
		}
	}
	
	private boolean isNoteValid(){
		boolean isValid = true;
		// Checks character count only, so a note of spaces passes. An empty note triggers Ap.shake
		// and a toast and returns false.
		if (noteEdit.length() == 0) {
			Ap.shake(noteEdit);
			ToastHelper.show("请输入笔记内容。");
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * Shared by both dialog builders. Each call replaces it, and the click listeners read the
	 * field when clicked, so they dismiss the dialog created last.
	 */
	AlertDialog dialog;
	
	@SuppressWarnings("unused")
	private void showDeleteConfirm() {
		dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set after show() so that it replaces the content the dialog
		// installs when first shown.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content = (TextView) window.findViewById(R.id.content_tv);
		content.setText(getString(R.string.confirm_delreadmark));
		Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog is closed before deleteNote opens the loading dialog.
				dialog.dismiss();
				deleteNote();
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void showMessage(String msg, final boolean needSetNetwork) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content = (TextView) window.findViewById(R.id.content_tv);
		content.setText(msg);
		Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);

		// In network mode both buttons show and confirm opens the settings; otherwise cancel is
		// hidden and confirm only dismisses.
		if (needSetNetwork) {
			cancleBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText("设置网络");
		} else {
			cancleBtn.setVisibility(View.GONE);
			confirmBtn.setText("确认");
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needSetNetwork) {
					dialog.dismiss();
					Ap.openNetworkSettings(OnlineReadNote.this);
				} else {
					dialog.dismiss();
				}
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@SuppressWarnings("incomplete-switch")
	class MarkHandler extends Handler {

		public MarkHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// A code with no case is ignored.
			switch (msg.what) {
				case 1://addMark
					try {
						Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
						// A result of 0 counts as success. A missing or non-Integer result makes
						// the cast or unboxing throw, which ends in the catch and the generic
						// error dialog.
						if((Integer)map.get("result") == 0){
							// "value" holds the saved mark as JSON; a missing key makes a getter
							// throw and lands in the catch.
							JSONObject markObject = new JSONObject(map.get("value").toString());
							MarkModel mark = new MarkModel();
							mark.setId(markObject.getInt("id"));
							mark.setText(markObject.getString("text"));
							mark.setNote(markObject.getString("note"));
							mark.setPosition(markObject.getDouble("position"));
							mark.setExpression(markObject.getString("expression"));
							mark.setDate(markObject.getString("date"));
							// Returns result code 1 with the new mark under "markmodel" on the
							// launching Intent.
							setResult(1,getIntent().putExtra("markmodel",mark));
							finish();
						}
						else{
							if (map.get("message").toString()!= null)
								showMessage(map.get("message").toString(), false);
							else
								showMessage(getString(R.string.backdataerror), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showMessage(getString(R.string.backdataerror), false);
					}
					break;
				case 2://updateMark
					try {
						Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
						if((Integer)map.get("result") == 0){
							JSONObject markObject = new JSONObject(map.get("value").toString());
							MarkModel mark = new MarkModel();
							mark.setId(markObject.getInt("id"));
							mark.setText(markObject.getString("text"));
							mark.setNote(markObject.getString("note"));
							mark.setPosition(markObject.getDouble("position"));
							mark.setExpression(markObject.getString("expression"));
							mark.setDate(markObject.getString("date"));
							// Same parsing as the add case, but returns result code 2 so the
							// caller can replace the mark it already has.
							setResult(2,getIntent().putExtra("markmodel",mark));
							finish();
						}
						else{
							if (map.get("message").toString()!= null)
								showMessage(map.get("message").toString(), false);
							else
								showMessage(getString(R.string.backdataerror), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showMessage(getString(R.string.backdataerror), false);
					}
					break;
				case 3://removeMark
					try {
						Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
						if((Integer)map.get("result") == 0){
							// Removal carries no mark body, so only the stored markId is returned,
							// under "markid" with result code 3.
							setResult(3,getIntent().putExtra("markid",markId));
							finish();
						}
						else{
							if (map.get("message").toString()!= null)
								showMessage(map.get("message").toString(), false);
							else
								showMessage(getString(R.string.backdataerror), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showMessage(getString(R.string.backdataerror), false);
					}
					break;
				case 9://接口接到非数据
					// Code 9 comes from the worker threads after an empty reply or an exception.
					showMessage(getString(R.string.backdataerror), false);
					break;
			}
		}
	}

	private void readIntentExtras(){
		// getStringExtra gives null for an absent key, so text and expression can end up null
		// despite their "" defaults.
		sourceId=getIntent().getIntExtra("id", 0);
		text=getIntent().getStringExtra("text");
		position=getIntent().getDoubleExtra("position", 0);
		expression=getIntent().getStringExtra("expression");
		isEdit=getIntent().getBooleanExtra("isEdit", false);
		// The note and mark id are read only in edit mode; in add mode they keep "" and 0.
		if(isEdit){
			note=getIntent().getStringExtra("note");
			markId=getIntent().getIntExtra("markid", 0);
		}
	}
	
}
