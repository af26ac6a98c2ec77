/*
 * Shows a paged list of missions fetched from the server, with pull-to-refresh and load-more
 * driven by AutoListView. onRefresh and onLoad call loadMissions with mode 0 or 1, which posts the
 * request on a worker thread. The reply goes to messageHandler with what equal to the mode, or 9
 * on failure. messageHandler parses the reply through parseMissions, then replaces (0) or extends
 * (1) the missions list that MissionAdapter holds by reference, and notifies the adapter. Tapping
 * a row or its button opens Mission_List with the mission's id.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.Lesson;
import com.torreto.lianxue.model.Mission;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mission_Main extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{

	private static Handler staticHandler;
	WaitingDialog loadingDialog;
	AlertDialog dialog;
	ImageButton backButton;
	TextView emptyText;
	
	private AutoListView listView;
	private MissionAdapter adapter;
	/**
	 * The same list instance is handed to the adapter; the handler changes it in place, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	List<Mission> missions=new ArrayList<Mission>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mission_main);

		loadingDialog = new WaitingDialog(this);		
		backButton = (ImageButton) this.findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		emptyText=(TextView) this.findViewById(R.id.nodata_tv);
		
		listView = (AutoListView) this.findViewById(R.id.lstv);
		// The adapter and listeners are attached before onRefresh, so the first reply finds them
		// in place.
		adapter = new MissionAdapter(this,missions);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		onRefresh();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Mission mission = (Mission)listView.getItemAtPosition(position);
				// The tapped mission's id becomes the "id" extra that Mission_List reads.
				startActivity(new Intent(Mission_Main.this, Mission_List.class).putExtra("id", mission.getId()));
			}
		});
	}
	
	// what: 0 = refresh, 1 = load more, 9 = request failed
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// lst stays empty on a non-zero result or any parse error, so a refresh then clears
			// the list and shows the empty text, while a load-more adds nothing.
			List<Mission> lst = new ArrayList<Mission>();
			try {
				Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
				// result must be an Integer; a missing or differently typed value throws, which
				// the catch turns into the data error dialog.
				if (((Integer) map.get("result")).intValue() == 0) {
					lst = parseMissions(map.get("value").toString());
				} else {
					if (map.get("message").toString() != null) {
						showMessageDialog(map.get("message").toString(), false);
					} else {
						showMessageDialog(getString(R.string.backdataerror), false);
					}
				}

			} catch (Exception e) {
				showMessageDialog(getString(R.string.backdataerror), false);
			}

			switch (msg.what) {
			case 0:
				listView.finishRefreshWithTime();
				missions.clear();
				missions.addAll(lst);
				if (missions.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				listView.finishLoadMore();
				missions.addAll(lst);
				break;
			case 9:
				// The empty reply has already shown the data error above. Either kind of request
				// may have failed, so both are finished.
				listView.finishRefreshWithTime();
				listView.finishLoadMore();
				break;
			}
			// Passes the size of this page only, 0 after any failure.
			listView.setResultSize(lst.size());
			adapter.notifyDataSetChanged();
		}
	};
	
	private List<Mission> parseMissions(String jstr) {
		List<Mission> lst = new ArrayList<Mission>();
		// A single object is wrapped into an array, e.g. {"id":3,...} becomes [{"id":3,...}], so
		// one loop handles both shapes.
		if (!jstr.startsWith("[")) {
			jstr = "[" + jstr + "]";
		}
		if (!jstr.equals(null) && !jstr.equals("")) {
			try {
				JSONArray array = new JSONArray(jstr);
				for (int i = 0; i < array.length(); i++) {
					JSONObject missionObject = array.getJSONObject(i);
					Mission mission = new Mission();
					mission.setId(missionObject.getInt("id"));
					mission.setName(missionObject.getString("name"));
					mission.setRating(missionObject.getInt("rating"));
					mission.setFull(missionObject.getInt("full"));
					mission.setClear(missionObject.getBoolean("isClear"));
					mission.setTimes(missionObject.getInt("times"));
					lst.add(mission);
				}
			} catch (Exception ex) {
				ex.getStackTrace();
			}
		}
		return lst;
	}
	
	private void loadMissions(final int mode) {
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						String servicepath = getString(R.string.dataservice_post) + getString(R.string.inter_getgamelist);
						Map<String, String> params = new HashMap<String, String>();
						// Refresh always starts at skip 0, while load-more skips what is already
						// shown; e.g. with 20 missions listed, the next request sends skip=20.
						if (mode == 0) {
							params.put("skip", "0");
						} else {
							params.put("skip", String.valueOf(missions.size()));
						}

						params.put("size", "20");
						String response = Ap.postRequest(servicepath, params, false, true);
						Log.e("getMissions", "str======" + response);
						if ("".equals(response) || response == null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							messageHandler.sendMessage(msg);
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							// what carries the mode, so the handler can tell a refresh reply from
							// a load-more reply.
							msg.what = mode;
							msg.obj = response;
							messageHandler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						loadingDialog.dismiss();
						Log.e("getMissions", "异常==" + ex.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						messageHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	private void showMessageDialog(String message, final boolean isShow) {
		if (isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentTv = (TextView) window.findViewById(R.id.content_tv);
		contentTv.setText(message);
		Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);
		if (isShow) {
			cancleBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText("设置网络");
		} else {
			cancleBtn.setVisibility(View.GONE);
			confirmBtn.setText("确认");
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShow) {
					dialog.dismiss();
					Ap.openNetworkSettings(Mission_Main.this);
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
	
	@Override
	public void onRefresh() {
		loadMissions(0);
	}

	@Override
	public void onLoad() {
		loadMissions(1);
	}

	class MissionAdapter extends BaseAdapter {
		private List<Mission> missions;
		private MissionViewHolder holder;
		private Context context;

		public MissionAdapter(Context context, List<Mission> lst) {
			this.missions = lst;
			this.context = context;
		}

		@Override
		public int getCount() {
			return missions.size();
		}

		@Override
		public Object getItem(int position) {
			return missions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids do not identify missions; the click handler
			// looks the mission up by position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Views are inflated once per recycled row and found again through the tag, so the
			// code below must reset every field and listener it uses.
			if (convertView == null) {
				holder = new MissionViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.mission_main_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv);
				holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
				holder.starView = (ImageView) convertView.findViewById(R.id.star_iv);
				holder.progressText = (TextView) convertView.findViewById(R.id.progress_tv);
				holder.actionButton = (Button) convertView.findViewById(R.id.btn);
				convertView.setTag(holder);
			} else {
				holder = (MissionViewHolder) convertView.getTag();
			}
		
			holder.nameText.setText(missions.get(position).getName());
			// Shows rating over full, e.g. 5 and 9 give "5/9".
			holder.progressText.setText(missions.get(position).getRating()+"/"+missions.get(position).getFull());
			
			if(missions.get(position).isClear()){
				holder.actionButton.setText("已通关");
				// The empty listener replaces any launch listener left on a recycled row, so a
				// cleared mission's button does nothing.
				holder.actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}else{
				// A mission with at least one attempt says continue, and one with none says start;
				// both open Mission_List.
				if(missions.get(position).getTimes()>0){					
					holder.actionButton.setText("继续闯关");
				}else{
					holder.actionButton.setText("开始闯关");
				}
				holder.actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Mission_Main.this, Mission_List.class).putExtra("id", missions.get(position).getId()));
					}
				});
			}
			return convertView;
		}

		private class MissionViewHolder {
			ImageView icon;
			TextView nameText;
			ImageView starView;
			TextView progressText;
			Button actionButton;
		}
	}	
}
