/*
 * Shows a grid of districts fetched from the server, where tapping one opens its url in
 * WebviewActivity. loadDistricts sends a POST on a worker thread and passes the reply to
 * DistrictsHandler on the main looper as a message: what 1 with the raw reply, or what 9 on an
 * empty reply or exception. The handler reads the "value" field, turns it into DistrictItem
 * objects with parseDistricts, and installs a new DistrictAdapter on the grid. The back key is
 * intercepted, so a back press does not go through the default handling.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.DistrictItem;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDistrictsActivity extends BaseActivity {

	GridView gridView;
	DistrictAdapter districtAdapter;

	WaitingDialog loadingHelper;
	AlertDialog dialog;
	private LayoutInflater inflater;

	private Handler handler;

	List pendingList = new ArrayList();
	List<DistrictItem> districts = new ArrayList<DistrictItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newdistricts);

		loadingHelper = new WaitingDialog(this);

		gridView = (GridView) findViewById(R.id.gridview);

		// Must be assigned before loadDistricts starts its worker, which posts the reply here.
		handler = new DistrictsHandler(Looper.getMainLooper());// 获取Handler

		loadDistricts();
	}

	/**
	 * Turns a JSON array string into DistrictItems; empty input gives an empty list. For
	 * [{"id":1,"name":"A","url":"u"}] it returns one item named A. A malformed entry stops the
	 * loop, and the items read before it are returned.
	 */
	private List<DistrictItem> parseDistricts(String jsonStr) {
		List<DistrictItem> districts = new ArrayList<DistrictItem>();
		if (jsonStr.equals(null) || jsonStr.equals("")) {
			return districts;
		} else {

			try {
				JSONArray result = new JSONArray(jsonStr);
				for (int i = 0; i < result.length(); i++) {
					JSONObject obj = result.getJSONObject(i);
					DistrictItem district = new DistrictItem();
					district.setId(obj.getInt("id"));
					district.setName(obj.getString("name"));
					district.setUrl(obj.getString("url"));

					districts.add(district);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return districts;
		}
	}

	private void loadDistricts() {
		if (Ap.isNetworkAvailable()) {
			loadingHelper.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						String url = getString(R.string.dataservice_post)
								+ getString(R.string.inter_getnewdistricts);
						// The request carries an empty parameter map.
						Map<String, String> params = new HashMap<String, String>();

						String response = Ap.postRequest(url,
								params, false, true);// 使用POST方式

						Log.e("getDistricts", "str======" + response);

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
							// what 1 sends the raw reply to the handler's parsing branch.
							msgs.what = 1;
							msgs.obj = response;
							handler.sendMessage(msgs);
						}

					} catch (Exception e) {
						// Any exception on the worker ends as a what 9 message, the same as an
						// empty reply.
						e.printStackTrace();
						loadingHelper.dismiss();
						Log.e("LGOIN", "异常==" + e.getLocalizedMessage());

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

	private void showMessageDialog(String msg, final boolean isOpenNetSettings) {

		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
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
					Ap.openNetworkSettings(NewDistrictsActivity.this);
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

	class DistrictsHandler extends Handler // 处理消息队列，更新UI
	{
		public DistrictsHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			String jsonStr;
			switch (msg.what) {
			case 1:
				jsonStr = msg.obj.toString();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = Ap.parseJsonToMap(jsonStr);

				try {
					// No result code is checked here; a reply without a value field throws inside
					// the try and shows the error dialog.
					String value = map.get("value").toString();

					districts.clear();
					// The field is replaced by the freshly parsed list, which the new adapter then
					// holds.
					districts = parseDistricts(value);

					districtAdapter = new DistrictAdapter(
							NewDistrictsActivity.this, districts);
					gridView.setAdapter(districtAdapter);

				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(getString(R.string.backdataerror), false);
				}

				break;

			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);

				break;

			}

		}

	}

	/**
	 * Each getView call inflates a new row without reusing convertView, shows the district name,
	 * and gives the row its own click listener that opens the district's url. The position serves
	 * as the item id.
	 */
	public class DistrictAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<DistrictItem> items;

		public DistrictAdapter(Context ctx, List<DistrictItem> items) {
			this.items = items;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View itemView = null;
			// The inflater is always set in the constructor, so a row is inflated on every call.
			if (inflater != null) {
				itemView = inflater.inflate(R.layout.newdis_grid_item, null);
				TextView tv = (TextView) itemView.findViewById(R.id.tv);
				tv.setText(items.get(position).getName());

				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(NewDistrictsActivity.this,
								WebviewActivity.class).putExtra("title",
								items.get(position).getName()).putExtra("url",
								items.get(position).getUrl()));
					}
				});
			}
			return itemView;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Returning false without calling the superclass skips the activity's default back-key
		// handling for this press.
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
