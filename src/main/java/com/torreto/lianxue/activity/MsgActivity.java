/*
 * Shows a summary of the three message categories fetched from the data service, and opens
 * MsgInnerlist for the tapped category. onCreate wires the views and starts the first fetch.
 * loadPage POSTs from a worker thread and sends the raw reply to handler on the main thread.
 * handler parses the reply with parseMessages into msgList, which MessageAdapter holds by
 * reference, and then notifies the adapter. The refresh and load callbacks both call loadPage
 * again, and the handler ends whichever spinner the list view is showing.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.MsgItem;
import com.torreto.lianxue.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MsgActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	
	ImageButton backButton;
	private AutoListView listView;
	private MessageAdapter adapter;
	ImageView emptyView;
	/**
	 * Shared by reference with MessageAdapter, so it is changed in place with clear and addAll and
	 * never reassigned. Only the main-thread handler changes it.
	 */
	List<MsgItem> msgList = new ArrayList<MsgItem>();
	/**
	 * Holds the latest dialog so its button listeners can dismiss it. Each showDialog call
	 * replaces it.
	 */
	AlertDialog dialog;
	
	/**
	 * This handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views and msgList. Codes: 0 replaces the list, 1
	 * appends to it, 9 ends the refresh or load and shows the error dialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			List<MsgItem> tempList = null;
			try{
				// The reply envelope carries an Integer "result". When result is 0, the string
				// form of "value" is the overview JSON. A non-zero result leaves tempList as the
				// empty list created below.
				Map<String, Object> map=Ap.parseJsonToMap(msg.obj.toString());
		
					tempList = new ArrayList<MsgItem>();
					if(((Integer)(map.get("result")))==0) {
						String jsonStr = map.get("value").toString();
						tempList = parseMessages(jsonStr);	
					}
			}catch(Exception e){
				e.printStackTrace();
			}
			// msg.what decides how tempList is applied. loadPage in this class posts 0 on every
			// successful reply, whether it was started with mode 0 or 1.
			switch (msg.what) {
			case 0:
				listView.finishRefreshWithTime();
				msgList.clear();
				msgList.addAll(tempList);
				// An overview with none of the three keys produces no items, so the list is hidden
				// and emptyView is shown.
				if(msgList.size()>0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else{
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				listView.finishLoadMore();
				msgList.addAll(tempList);
				break;
			case 9:
				listView.finishRefreshWithTime();
				listView.finishLoadMore();
				showDialog(getString(R.string.backdataerror), false);
				break;
			}
			// Reports how many items this reply produced to the list view, then redraws the rows
			// from msgList.
			listView.setResultSize(tempList.size());		
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgactivity);

		backButton = (ImageButton)findViewById(R.id.im_titlebar_left);	
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MsgActivity.this.finish();
			}
		});
		
		
		emptyView = (ImageView)findViewById(R.id.nodata_iv);
		listView = (AutoListView) findViewById(R.id.lstv);
		// The adapter gets the same list instance that the handler fills.
		adapter = new MessageAdapter(MsgActivity.this, msgList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		loadInitial();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				// The item's title and type travel as extras. MsgInnerlist reads them in
				// readArguments, and type picks which category endpoint it loads.
				MsgItem item = (MsgItem) listView.getItemAtPosition(position);
				startActivity(new Intent(MsgActivity.this, MsgInnerlist.class).putExtra("title", item.getTitle()).putExtra("type", item.getType()));
			}
			
		});
	}
	
	private void loadInitial() {
		loadPage(0);
	}
	
	@Override
	public void onRefresh() {
		loadPage(0);
	}

	@Override
	public void onLoad() {		
		loadPage(1);
	}
	
	/**
	 * Builds at most three items from the overview object, in the fixed order warning, notice,
	 * system, with types 0, 1 and 2 matching the icons in MessageAdapter. A key that is missing or
	 * JSON null is skipped, so {"warning":{...},"system":{...}} gives two items of types 0 and 2.
	 * Items are added as each block completes, so a JSON error returns the items built before it.
	 */
	private List<MsgItem> parseMessages(String jsonStr) {
		List<MsgItem> tempList = new ArrayList<MsgItem>();
		//解析json包
		if(jsonStr.equals(null) || jsonStr.equals(""))
			;
		else {
			try {
				JSONObject overview = new JSONObject(jsonStr);
				if(!overview.isNull("warning")) {
					JSONObject jObj = overview.getJSONObject("warning");
					MsgItem item = new MsgItem();
					item.setTitle("学习预警");
					item.setContent(jObj.getString("content"));
					// Count is fixed at 0, and the adapter does not display it.
					item.setCount(0);
					item.setDate(jObj.getString("date"));
					item.setType(0);
					tempList.add(item);
				}
				if(!overview.isNull("notice")) {
					JSONObject jObj = overview.getJSONObject("notice");
					MsgItem item = new MsgItem();
					item.setTitle("用户通知");
					item.setContent(jObj.getString("content"));
					item.setCount(0);
					item.setDate(jObj.getString("date"));
					item.setType(1);
					tempList.add(item);
				}
				if(!overview.isNull("system")) {
					JSONObject jObj = overview.getJSONObject("system");
					MsgItem item = new MsgItem();
					item.setTitle("系统消息");
					item.setContent(jObj.getString("content"));
					item.setCount(0);
					item.setDate(jObj.getString("date"));
					item.setType(2);
					tempList.add(item);
				}
				
				
				
			}catch (Exception e) {
				e.getStackTrace();
			}
		}
		return tempList;
	}
	
	/**
	 * Fetches the overview on a worker thread and posts the reply to handler. With no network,
	 * the refresh or load is ended, a toast is shown and nothing is posted.
	 */
	private void loadPage(final int mode) {
		if(Ap.isNetworkAvailable())	{	
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The URL is the data-service base string plus the overview method name.
						// params stays empty, so no paging values are sent and mode does not
						// change the request.
						String urlStr = getString(R.string.dataservice_post)
								+ getString(R.string.inter_getmsgoverview);
						Map<String, String> params = new HashMap<String, String>();						
						String response = Ap.postRequest(urlStr, params, false, true);
						Log.e("getMessages", "str======" + response);
						// Putting "".equals first keeps a null response from throwing. Any reply
						// that does not start with "{" counts as a failure and posts code 9 with
						// an empty obj.
						if ("".equals(response) || response == null || !response.startsWith("{")) {
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Any exception from the request becomes the same code-9 message, so the
						// spinner is still ended on the main thread.
						e.printStackTrace();
						Log.e("MYMESSAGE", "getMessages 异常==" + e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			// Both finish calls run because the caller may be either a refresh or a load.
			listView.finishRefreshWithTime();
			listView.finishLoadMore();
			Toast.makeText(MsgActivity.this, getString(R.string.plzchecknet), Toast.LENGTH_SHORT).show();				
		}
	}
	
	/**
	 * Shows a message dialog; when hasNetwork is set, the confirm button opens the network settings.
	 */
	private void showDialog(String message, final boolean hasNetwork) {
		// show() runs before the window's content is set, so the messagedialog layout replaces the
		// dialog's default content.
		dialog = new AlertDialog.Builder(MsgActivity.this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView textMessage = (TextView) window.findViewById(R.id.content_tv);
		textMessage.setText(message);
		Button btnConfirm = (Button) window.findViewById(R.id.confirm_btn);
		Button btnCancle = (Button) window.findViewById(R.id.cancle_btn);
		// The only call in this class passes false, which gives a single confirm button that just
		// dismisses.
		if (hasNetwork) {
			btnCancle.setVisibility(View.VISIBLE);
			btnConfirm.setText("设置网络");
		} else {
			btnCancle.setVisibility(View.GONE);
			btnConfirm.setText("确认");
		}
		btnConfirm.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (hasNetwork) {
					dialog.dismiss();
					Ap.openNetworkSettings(MsgActivity.this);
				} else {
					dialog.dismiss();
				}
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
	}
	
	/**
	 * Reads directly from msgList, so changes appear only after the handler calls
	 * notifyDataSetChanged. getItemId returns 0 for every row.
	 */
	class MessageAdapter extends BaseAdapter {
		private List<MsgItem> items;
		/**
		 * One holder field is reused across getView calls. Each call rebinds it to the current
		 * row's tag before writing to it.
		 */
		private ViewHolder holder;
		private Context context;
		
		public MessageAdapter(Context context ,List<MsgItem> items) {
			super();
			this.items = items;
			this.context = context;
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
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates msglist_item and caches its child views in the tag. A recycled
			// row reuses those cached views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.msglist_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Type 0, 1 and 2 pick the bell, horn and mail icons. Any other type keeps whatever
			// icon the recycled row last had.
			if (items.get(position).getType() == 0) {
				holder.icon.setImageResource(R.drawable.msg_bell_icon);
			} else if (items.get(position).getType() == 1) {
				holder.icon.setImageResource(R.drawable.msg_horn_icon);
			} else if (items.get(position).getType() == 2) {
				holder.icon.setImageResource(R.drawable.msg_mail_icon);
			}
			
			holder.title.setText(items.get(position).getTitle());
			holder.content.setText(items.get(position).getContent());
			holder.title.setText(items.get(position).getTitle());
			holder.date.setText(items.get(position).getDate());
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView title;
			TextView content;
			TextView count;
			TextView date;
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			// The back key sets the result code to the KEYCODE_BACK value and finishes. The event
			// is still passed to super.
			setResult(keyCode);
			MsgActivity.this.finish();			
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
	
}
