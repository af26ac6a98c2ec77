/*
 * Shows the user's saved news items in a swipe list and lets one be removed. loadFavors and
 * removeFavor each send a POST on a new worker thread, then pass the reply to FavorsHandler on the
 * main looper as a message: what 1 carries the list reply, what 2 the removal reply, and what 9 a
 * failure. The handler parses the list into favors and builds a new adapter, or calls loadFavors
 * again after a successful removal. The favors list is shared by the handler and the item click
 * listener, and the shared flag Ap.isFavorChanged decides in onResume whether the list is fetched
 * again.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.torreto.lianxue.R;
import com.torreto.lianxue.adapter.FavorListAdapter;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.NewsItem;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Myfavors extends BaseActivity {

	ImageButton backButton;
	WaitingDialog loadingHelper;
	AlertDialog dialog;
	FavorListAdapter adapter;
	private ListView listView;
	/**
	 * Filled only by the list-load branch of the handler, which clears it first; item clicks index
	 * into it by list position.
	 */
	List<NewsItem> favors = new ArrayList<NewsItem>();
	private int selectedPosition = 0;

	/**
	 * Bound to the main looper so handleMessage can change views and show dialogs while replies
	 * arrive from worker threads.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myfavors);

		loadingHelper = new WaitingDialog(this);

		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.lv_myswipe);

		// Must be assigned before loadFavors starts a worker, because that worker posts its result
		// here.
		handler = new FavorsHandler(Looper.getMainLooper());// 获取Handler

		loadFavors();
	}

	/**
	 * Asks the server to delete the favorite with the given id; on success the handler reloads the
	 * whole list rather than dropping the row at position locally.
	 */
	public void removeFavor(int favorId, int position) {
		// Copy of the id for use inside the anonymous Runnable.
		final int id = favorId;
		// Without a network no thread is started, and the dialog offers to open network settings
		// instead.
		if (Ap.isNetworkAvailable()) {
			loadingHelper.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						selectedPosition = position;
						String url = getString(R.string.dataservice_post)
								+ getString(R.string.inter_newsremovefavor);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(id));

						// The request blocks, which is why it runs on this worker thread and not
						// on the main thread.
						String response = Ap.postRequest(url, params, false, true);// 使用POST方式

						Log.e("removeFavor", "str======" + response);

						// A null or empty reply counts as a failure. The equals call is on the
						// literal, so a null reply reaches the null test without throwing.
						if ("".equals(response) || response == null) {
							// 获取服务器数据失败
							loadingHelper.dismiss();
							Message msgs = Message.obtain();
							// what 9 makes the handler show the generic back-data error dialog.
							msgs.what = 9;
							msgs.obj = "";
							handler.sendMessage(msgs);
						} else {
							loadingHelper.dismiss();
							Message msgs = Message.obtain();
							// what 2 sends the raw reply to the removal branch of the handler.
							msgs.what = 2;
							msgs.obj = response;
							handler.sendMessage(msgs);
						}

					} catch (Exception e) {
						// Any exception on the worker ends the same way as an empty reply, with a
						// what 9 message.
						e.printStackTrace();
						loadingHelper.dismiss();
						Log.e("removeFavor", "异常==" + e.getLocalizedMessage());

						Message msgs = Message.obtain();
						msgs.what = 9;
						msgs.obj = "";
						handler.sendMessage(msgs);
					}
				}
			}).start();

		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	private void loadFavors() {
		if (Ap.isNetworkAvailable()) {
			loadingHelper.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						String url_getFavors = getString(R.string.dataservice_post)
								+ getString(R.string.inter_getfavors);
						Map<String, String> params = new HashMap<String, String>();
						// Requests at most 100 favorites starting at offset 0, so any past the
						// hundredth are not shown.
						params.put("skip", "0");
						params.put("size", "100");

						String response = Ap.postRequest(url_getFavors,
								params, false, true);// 使用POST方式

						Log.e("getFavors", "str======" + response);

						if ("".equals(response) || response == null) {
							// 获取服务器数据失败
							loadingHelper.dismiss();
							Message msgs = Message.obtain();
							msgs.what = 9;
							msgs.obj = "";
							handler.sendMessage(msgs);
						} else {
							loadingHelper.dismiss();
							Message msgs = Message.obtain();
							// what 1 sends the raw reply to the list-building branch of the
							// handler.
							msgs.what = 1;
							msgs.obj = response;
							handler.sendMessage(msgs);
						}

					} catch (Exception e) {
						e.printStackTrace();
						loadingHelper.dismiss();
						Log.e("getFavors", "异常==" + e.getLocalizedMessage());

						Message msgs = Message.obtain();
						msgs.what = 9;
						msgs.obj = "";
						handler.sendMessage(msgs);
					}
				}
			}).start();

		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * With isOpenNetSettings true the dialog has two buttons and confirm opens network settings;
	 * with false it has one button that only closes it.
	 */
	private void showMessageDialog(String msg, final boolean isOpenNetSettings) {

		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// The custom layout is set after show(), so it replaces the content the AlertDialog
		// installs when it is shown.
		window.setContentView(R.layout.messagedialog);
		TextView contentTextView = (TextView) window
				.findViewById(R.id.content_tv);
		contentTextView.setText(msg);

		Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);

		if (isOpenNetSettings) {
			cancleBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText("设置网络");
		} else {
			cancleBtn.setVisibility(View.GONE);
			confirmBtn.setText("确认");
		}

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isOpenNetSettings) {
					dialog.dismiss();
					Ap.openNetworkSettings(Myfavors.this);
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

	class FavorsHandler extends Handler // 处理消息队列，更新UI
	{
		public FavorsHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			String jsonStr;
			switch (msg.what) {
			case 1:

				try {
					jsonStr = msg.obj.toString();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = Ap.parseJsonToMap(jsonStr);
					// A result of 0 marks success; any other value shows the server's message. A
					// missing or non-integer result throws and ends in the catch below.
					if ((Integer) map.get("result") == 0) {
						favors.clear();
						// value holds the favorites as a JSON array string, for example
						// [{"id":5,"title":"T",...}], which gives one NewsItem with id 5.
						String value = map.get("value").toString();

						JSONArray result = new JSONArray(value);
						for (int j = 0; j < result.length(); j++) {
							JSONObject obj = result.getJSONObject(j);
							NewsItem favor = new NewsItem();
							favor.setId(obj.getInt("id"));
							favor.setTitle(obj.getString("title"));
							favor.setThumb(obj.getString("thumb"));
							favor.setSource(obj.getString("source"));
							favor.setDate(obj.getString("date"));
							favors.add(favor);
						}

						// A new adapter is built on every load over the same favors list object.
						adapter = new FavorListAdapter(Myfavors.this, favors);
						listView.setAdapter(adapter);
						// Single mode lets only one row be swiped open at a time.
						adapter.setMode(Attributes.Mode.Single);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Opens the item in WebviewActivity as news, passing its title and
								// id.
								startActivity(new Intent(Myfavors.this,
										WebviewActivity.class)
										.putExtra("title",
												favors.get(position).getTitle())
										.putExtra("isNews", true)
										.putExtra("id",
												favors.get(position).getId()));
							}
						});

						Ap.isFavorChanged = false; // 设置成false，防止重复加载

					} else {

						if (map.get("message").toString() != null) {
							showMessageDialog(map.get("message").toString(),
									false);
						} else {
							showMessageDialog(
									getString(R.string.backdataerror), false);
						}

						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}

				break;
			case 2:

				try {
					jsonStr = msg.obj.toString();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = Ap.parseJsonToMap(jsonStr);
					if ((Integer) map.get("result") == 0) {
						// The removed row disappears only once this fresh load completes.
						loadFavors(); // 重新加载
					} else {

						if (map.get("message").toString() != null) {
							showMessageDialog(map.get("message").toString(),
									false);
						} else {
							showMessageDialog(
									getString(R.string.backdataerror), false);
						}

						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}

				break;

			case 9:

				// Reached for an empty reply or any exception on the worker thread.
				showMessageDialog(getString(R.string.backdataerror), false);

				break;

			}

		}

	}

	/**
	 * Reloads only while Ap.isFavorChanged is true. A successful list load clears it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Ap.isFavorChanged)
		{
			loadFavors();
		}
	}
}
