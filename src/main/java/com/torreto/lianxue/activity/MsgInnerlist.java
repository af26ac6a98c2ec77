/*
 * Lists the messages of one category, chosen by the "type" and "title" extras that MsgActivity
 * sends, ten at a time. onCreate reads the extras first, sets the title, page size and listeners,
 * and loads the first page. loadPage picks the endpoint by type, POSTs skip and size from a worker
 * thread, and posts the reply to handler with msg.what set to the mode. The handler parses the
 * array into InnerMsgItem rows and either replaces or extends msgList, which InnerMessageAdapter
 * reads directly.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import com.torreto.lianxue.model.InnerMsgItem;
import com.torreto.lianxue.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgInnerlist extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	
	ImageButton backButton;
	private AutoListView listView;
	private InnerMessageAdapter adapter;
	ImageView emptyView;
	TextView titleView;
	AlertDialog dialog;

	/**
	 * Shared by reference with the adapter. Its size is the skip offset for the next page.
	 */
	List<InnerMsgItem> msgList = new ArrayList<InnerMsgItem>();
	private String title = "";
	/**
	 * Any value other than 0 or 1 is treated as the system category for the endpoint, row title
	 * and icon.
	 */
	private int type = 0; // 0-预警,1-通知,2-系统

	/**
	 * Runs on the main thread. msg.what is the mode passed to loadPage: 0 replaces the list,
	 * 1 appends a page, 9 ends the refresh or load and shows the error dialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// tempList starts as an empty list, so every path below, including a parse failure on
			// a code-9 message, has a list to add and count.
			List<InnerMsgItem> tempList = new ArrayList<InnerMsgItem>();
			try {
				Map<String, Object> map=Ap.parseJsonToMap(msg.obj.toString());
				tempList = new ArrayList<InnerMsgItem>();
				if(((Integer)(map.get("result")))==0) {
					String jsonStr = map.get("value").toString();
					tempList = parseMessages(jsonStr);	
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			// For example, onLoad passes mode 1, so the parsed page is appended to the rows
			// already shown.
			switch (msg.what) {
			case 0:
				listView.finishRefreshWithTime();
				msgList.clear();
				msgList.addAll(tempList);
				if(msgList.size()>0){
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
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
			// The reported size lets the list view compare this page against the page size of 10.
			listView.setResultSize(tempList.size());		
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// readArguments runs before super.onCreate. getIntent is already available at that point,
		// and title and type must be set before titleView and loadPage use them.
		readArguments();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msginnerlist);        

		backButton = (ImageButton)findViewById(R.id.im_titlebar_left);	
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MsgInnerlist.this.finish();
			}
		});
		
		titleView = (TextView)findViewById(R.id.title_tv);
		titleView.setText(title);
		emptyView = (ImageView)findViewById(R.id.nodata_iv);
		listView = (AutoListView) findViewById(R.id.lstv);
		// Matches the "size" of 10 sent with each request.
		listView.setPageSize(10);
		adapter = new InnerMessageAdapter(MsgInnerlist.this, msgList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		loadInitial();
		
		// Tapping a row has no effect.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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
	 * Expects a JSON array of objects that each have "content" and "date". The row title comes
	 * from type, not from the reply, so type 1 with two elements gives two rows titled 用户通知. On a
	 * JSON error it returns the rows parsed before the failing element.
	 */
	private List<InnerMsgItem> parseMessages(String jsonStr) {
		List<InnerMsgItem> tempList = new ArrayList<InnerMsgItem>();
		//解析json包
		if(jsonStr.equals(null) || jsonStr.equals(""))
			;
		else {
			try {
				JSONArray messages = new JSONArray(jsonStr);
				for(int i=0;i<messages.length();i++) {
					JSONObject jObj = messages.getJSONObject(i);
					InnerMsgItem item = new InnerMsgItem();
					if(type==0)
						item.setTitle("学习预警");
					else if(type==1)
						item.setTitle("用户通知");
					else 
						item.setTitle("系统消息");
					item.setContent(jObj.getString("content"));
					item.setDate(jObj.getString("date"));						
					tempList.add(item);
				}
				
			}catch (Exception e) {
				e.getStackTrace();
			}
		}
		return tempList;
	}
	
	/**
	 * mode 0 loads the first page, and any other value loads the page after the current items.
	 */
	private void loadPage(final int mode) {
		if(Ap.isNetworkAvailable())	{	
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String methodName = "";
						if(type==0)
							methodName = getString(R.string.inter_getmsgwarning);
						else if(type==1)
							methodName = getString(R.string.inter_getmsgnotice);
						else
							methodName = getString(R.string.inter_getmsgsystem);
						String urlStr = getString(R.string.dataservice_post)+methodName;
						Map<String, String> params = new HashMap<String, String>();
						// Mode 0 sends skip "0". Otherwise skip is the current row count, so with
						// 20 rows loaded onLoad sends skip=20 and size=10 to fetch rows 21 to 30.
						if(mode==0)
							params.put("skip", "0");
						else 
							params.put("skip", String.valueOf(msgList.size()));
						params.put("size", "10");
						String response = Ap.postRequest(urlStr, params, false, true);
						Log.e("getMessages", "str======" + response);
						// A null, empty or non-object reply posts code 9 instead of the mode.
						if ("".equals(response) || response == null || !response.startsWith("{")) {
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							// The mode passes through unchanged as msg.what, so the handler
							// replaces the list on 0 and appends on 1.
							msg.what = mode;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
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
			listView.finishRefreshWithTime();
			listView.finishLoadMore();
			Toast.makeText(MsgInnerlist.this, getString(R.string.plzchecknet), Toast.LENGTH_SHORT).show();				
		}
	}
	
	/**
	 * Shows a message dialog; when hasNetwork is set, the confirm button opens the network settings.
	 */
	private void showDialog(String message, final boolean hasNetwork) {
		// show() runs before the window's content is set, so the messagedialog layout replaces the
		// dialog's default content. The only call in this class passes false.
		dialog = new AlertDialog.Builder(MsgInnerlist.this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView textMessage = (TextView) window.findViewById(R.id.content_tv);
		textMessage.setText(message);
		Button btnConfirm = (Button) window.findViewById(R.id.confirm_btn);
		Button btnCancle = (Button) window.findViewById(R.id.cancle_btn);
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
					Ap.openNetworkSettings(MsgInnerlist.this);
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
	 * Reads msgList by reference. getItemId returns 0 for every row.
	 */
	class InnerMessageAdapter extends BaseAdapter {
		private List<InnerMsgItem> items;
		private ViewHolder holder;
		private Context context;
		
		public InnerMessageAdapter(Context context ,List<InnerMsgItem> items) {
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.msginnerlist_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon comes from the activity's type, not from the item, so every row shows the
			// same icon.
			if (type == 0) {
				holder.icon.setImageResource(R.drawable.msg_bell_icon);
			} else if (type == 1) {
				holder.icon.setImageResource(R.drawable.msg_horn_icon);
			} else{
				holder.icon.setImageResource(R.drawable.msg_mail_icon);
			}
			
			holder.title.setText(items.get(position).getTitle());
			holder.content.setText(items.get(position).getContent());
			holder.date.setText(items.get(position).getDate());
			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView title;
			TextView content;
			TextView date;
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			// The back key sets the result code to the KEYCODE_BACK value and finishes. The event
			// still reaches super.
			setResult(keyCode);
			MsgInnerlist.this.finish();			
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
	
	/**
	 * title is null when the extra is absent, and type falls back to 0.
	 */
	private void readArguments() {
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type",0);
	}
	
}
