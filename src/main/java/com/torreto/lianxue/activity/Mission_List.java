/*
 * Loads one mission's stages from the server on a background thread and shows them as a grid of
 * tiles that start a stage when tapped. loadStages and startStage each post a request on a new
 * Thread and pass the raw reply to StageHandler on the main looper. StageHandler parses the JSON
 * and then either fills the grid or opens WebviewActivity. A failed or empty reply arrives as what
 * 9 and shows the data error dialog. Both requests need missionId and uiHandler to be set first,
 * and onCreate sets them before its first load.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.Mission;
import com.torreto.lianxue.model.Stage;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.GridViewInScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the stages of one mission, whose id comes from the "id" intent extra. It loads the stage
 * list in onCreate, and again in onResume once Ap.isMissionChanged has been set.
 */
public class Mission_List extends BaseActivity {

	/**
	 * Spinner shown while a request runs; the worker thread dismisses it on the success,
	 * empty-reply and exception paths alike.
	 */
	WaitingDialog loadingDialog;
	AlertDialog dialog;
	ImageButton backButton;
	TextView titleText;
	List<Stage> stages=new ArrayList<Stage>();
	GridViewInScroll gridView;
	StageAdapter adapter;
	
	/**
	 * Stays 0 when the intent has no "id" extra; sent as the "id" parameter of the stage list
	 * request.
	 */
	private int missionId = 0;
	/**
	 * Bound to the main looper so handleMessage can touch views even though every message is sent
	 * from a worker thread.
	 */
	private Handler uiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only reads the intent, so it can run before super.onCreate; it must run before
		// loadStages, which sends missionId.
		readMissionId();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mission_list);

		loadingDialog = new WaitingDialog(this);
		backButton = (ImageButton) this.findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) this.findViewById(R.id.headtext_tv);
		titleText.setText("关卡设置");
		
		gridView=(GridViewInScroll) this.findViewById(R.id.gridview);
		// The handler must exist before loadStages starts a worker that posts to it.
		uiHandler = new StageHandler(Looper.getMainLooper());
		loadStages();
	}
	
	// what: 1 = stage list loaded, 2 = stage started, 9 = request failed
	class StageHandler extends Handler {

		public StageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
				try {
					// The result is compared as a string, so a numeric 0 and the text "0" both
					// count as success.
					if ("0".equals(String.valueOf(map.get("result")))) {
						JSONObject missionObject = new JSONObject(map.get("value").toString());
						Mission mission=new Mission();
						mission.setId(missionObject.getInt("id"));
						mission.setName(missionObject.getString("name"));
						mission.setClear(missionObject.getBoolean("isClear"));
						// Any missing key or wrong type in a stage throws JSONException, which is
						// only logged, so the grid keeps whatever adapter it had before.
						JSONArray stageArray = missionObject.getJSONArray("stages");
						List<Stage> stageList=new ArrayList<Stage>();
						for (int i = 0; i < stageArray.length(); i++) {
							JSONObject stageObject = stageArray.getJSONObject(i);
							Stage stage=new Stage();
							stage.setId(stageObject.getInt("id"));
							stage.setName(stageObject.getString("name"));
							stage.setIndex(stageObject.getInt("index"));
							stage.setRating(stageObject.getInt("rating"));
							stage.setTimes(stageObject.getInt("times"));
							stage.setLocked(stageObject.getBoolean("isLocked"));
							stageList.add(stage);
						}
						mission.setStages(stageList);
						// Each successful reply gets a new adapter over a fresh list, so a reload
						// replaces the whole grid rather than updating the stages field.
						adapter = new StageAdapter(Mission_List.this,stageList);
						gridView.setAdapter(adapter);
					} else {
						if (map.get("message") != null) {
							showMessageDialog(map.get("message").toString(), false);
						} else {
							showMessageDialog(getString(R.string.backdataerror), false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Map<String, Object> map1 = Ap.parseJsonToMap(msg.obj.toString());
				try {
					if ("0".equals(String.valueOf(map1.get("result")))) {
						JSONObject stageObject = new JSONObject(map1.get("value").toString());
						
						// The stage id comes from arg1, set by startStage; the title and url come
						// from the reply's value object.
						startActivity(
								new Intent(Mission_List.this, WebviewActivity.class).
								putExtra("stageid", msg.arg1).
								putExtra("title", stageObject.getString("name")).
								putExtra("url",stageObject.getString("url")).
								putExtra("isGame",true));
						
					} else {
						if (map1.get("message") != null) {
							showMessageDialog(map1.get("message").toString(), false);
						} else {
							showMessageDialog(getString(R.string.backdataerror), false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			}
		}
	}
	
	/**
	 * For example, tapping a stage with id 12 posts id=12, and a non-empty reply comes back as
	 * what 2 with arg1 12.
	 */
	private void startStage(final int stageId){
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						String servicepath = getString(R.string.dataservice_post) + getString(R.string.inter_startstage);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(stageId));
						String response = Ap.postRequest(servicepath, params, false, true);
						Log.e("startStage", "str======" + response);
						// An empty or null reply is treated as a failure; "".equals is checked
						// first, so a null reply does not throw here.
						if ("".equals(response) || response == null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							uiHandler.sendMessage(msg);
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = response;
							msg.arg1 = stageId;
							uiHandler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						loadingDialog.dismiss();
						Log.e("startStage", "异常==" + ex.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						uiHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			// When offline no thread is started, and the dialog offers the network settings
			// instead.
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Builds one grid tile per stage from the list it was given; a locked tile shakes its lock
	 * icon when tapped, while an unlocked one shows its attempt count and stars.
	 */
	public class StageAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<Stage> stages;
		
		public StageAdapter(Context ctx, List<Stage> stages) {
			this.stages = stages;
			inflater=LayoutInflater.from(ctx);			
		}		
		@Override
		public int getCount() {
			return stages.size();
		}
		@Override
		public Object getItem(int position) {
			return stages.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a fresh tile and no visibility or
			// listener carries over from another stage.
			View v=null;
			if (inflater != null) {
				v = inflater.inflate(R.layout.mission_list_item, null);
				final TextView nameText=(TextView) v.findViewById(R.id.name_tv);
				final TextView countText=(TextView) v.findViewById(R.id.count_tv);
				final ImageView lockIcon=(ImageView) v.findViewById(R.id.lock_iv);
				final ImageView starIcon=(ImageView) v.findViewById(R.id.star_iv);
				
				nameText.setText(stages.get(position).getName());
				if(!stages.get(position).isLocked()){
					countText.setVisibility(View.VISIBLE);
					starIcon.setVisibility(View.VISIBLE);
					lockIcon.setVisibility(View.GONE);
					
					countText.setText("挑战次数: " + String.valueOf(stages.get(position).getTimes()) + "次");
					
					// Rating 3 shows three stars, 2 two, 1 one; any other value, such as 0, shows
					// the empty-star image.
					if(stages.get(position).getRating()==3){
						starIcon.setImageResource(R.drawable.guanka_tristars);
					}else if(stages.get(position).getRating()==1){
						starIcon.setImageResource(R.drawable.guanka_oneblestars);
					}else if(stages.get(position).getRating()==2){
						starIcon.setImageResource(R.drawable.guanka_doublestars);
					}else{
						starIcon.setImageResource(R.drawable.guanka_nostars);
					}
				}else{
					countText.setVisibility(View.GONE);
					starIcon.setVisibility(View.GONE);
					lockIcon.setVisibility(View.VISIBLE);
				}
				
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the stage at click time: locked shakes the icon, rating 3 shows
						// the cleared dialog without a request, and anything else calls startStage
						// with the stage id.
						if(stages.get(position).isLocked()){
							Ap.shake(lockIcon);
						}else{
							if(stages.get(position).getRating()==3){
								showClearedDialog();
							}else{
								Log.e("click", "posid====="+stages.get(position).getId());
								startStage(stages.get(position).getId());
							}
						}
					}
				});
			}						
			return v;
		}
		
	}
	
	
	private void loadStages(){
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						String servicepath = getString(R.string.dataservice_post) + getString(R.string.inter_getgamestages);
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", String.valueOf(missionId));
						String response = Ap.postRequest(servicepath, params, false, true);
						Log.e("getguankas", "str======" + response);
						// Same empty-or-null test as in startStage; success is sent as what 1 with
						// the reply as obj.
						if ("".equals(response) || response == null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							uiHandler.sendMessage(msg);
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							uiHandler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						loadingDialog.dismiss();
						Log.e("getguankas", "异常==" + ex.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						uiHandler.sendMessage(msg);
					}
				}
			}).start();

		} else {
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	private void showClearedDialog() {
		// The dialog is shown first and its window content is then replaced with the messagedialog
		// layout, so the builder's own layout is not used.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView contentTv = (TextView) window.findViewById(R.id.content_tv);
		contentTv.setText("该关卡已完成闯关");
		Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);
		// Only the confirm button is visible; both buttons just dismiss.
		cancleBtn.setVisibility(View.GONE);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void showMessageDialog(String message, final boolean isShow) {
		// Skips the dialog while the activity is finishing, since a worker reply can arrive after
		// the user has left.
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
		// isShow true turns confirm into a network-settings button and shows cancel; false leaves
		// a single confirm button that only dismisses.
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
					Ap.openNetworkSettings(Mission_List.this);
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
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so later resumes skip the reload until the flag is
		// set again; onResume also follows onCreate, so a flag already set on first start loads
		// the list twice.
		if (Ap.isMissionChanged) {
			Ap.isMissionChanged = false;
			loadStages();
		}
	}

	private void readMissionId() {
		missionId = getIntent().getIntExtra("id", 0);
	}
}
