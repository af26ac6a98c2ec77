/*
 * Shows a ranking screen with two range tabs, a header with the caller's own avatar, rank and
 * points, and a list of ranked users. A tab click restyles both tabs, stores the range and calls
 * loadRank. loadRank posts the range on a background thread and passes the response to a
 * main-looper handler as message 1, or as message 9 when the response is empty or an exception
 * occurs. The handler parses the JSON, fills the header, refills rankList in place and notifies
 * the adapter, which reads that same list object. Missing network and bad data both surface
 * through showMessage dialogs.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.model.RankUser;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.CircularImage;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLeaderboard extends BaseActivity {
	/**
	 * Created on the main looper in onCreate before the first tab click starts a load, so the
	 * worker thread finds it set when it posts.
	 */
	private Handler handler;
	
	ImageButton backButton;
	TextView weekTab, allTab,pointsText;
	CircularImage avatarView;
	LeaderboardAdapter adapter;
	private ListView listView;
	/**
	 * Shared by reference with the adapter. The handler clears and refills this same object, so
	 * the adapter sees new rows without being given a new list.
	 */
	List<RankUser> rankList = new ArrayList<RankUser>();
	WaitingDialog loadingHelper;
	/**
	 * 1 selects the week tab and 0 the all tab. The same value is posted as the range request
	 * parameter.
	 */
	private int rangeType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myleaderboard);

		loadingHelper = new WaitingDialog(this);

		backButton = (ImageButton) this.findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		weekTab = (TextView) findViewById(R.id.week_tv);
		allTab = (TextView) findViewById(R.id.all_tv);
		avatarView = (CircularImage) findViewById(R.id.avatar_iv);
		pointsText = (TextView) findViewById(R.id.point_tv);
		listView = (ListView) findViewById(R.id.list);
		adapter = new LeaderboardAdapter(this, rankList);
		listView.setAdapter(adapter);
		
		// A stored avatar is shown at once. A successful response later loads the avatar URL from
		// the server into the same view.
		if(!"".equals(UserPrefs.getUserAvatar())){
			Glide.with(getApplicationContext()).load(UserPrefs.getUserAvatar()).into(avatarView);
		}

		weekTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				switchRange(1);
			}
		});
		allTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				switchRange(0);
			}
		});

		// Must exist before the click below, because that click starts the first request, whose
		// thread sends its result to this handler.
		handler = new LeaderboardHandler(Looper.getMainLooper());

		// Simulates a tap on the week tab, so the screen opens styled and loaded for range 1.
		weekTab.performClick();
	}

	/**
	 * Without network it shows the settings dialog and sends nothing. Otherwise it shows the
	 * waiting dialog and starts a new thread on every call, and no earlier thread is cancelled.
	 * Each delivered response clears and refills the list, so the response handled last decides
	 * what is shown.
	 */
	private void loadRank(final int range) {
		if (Ap.isNetworkAvailable()) {
			loadingHelper.show();

			Thread thread = new Thread(new Runnable() {


				@Override
				public void run() {
					try {
						// The endpoint is the base post address followed by the rank path, both
						// taken from string resources.
						final String service = getString(R.string.dataservice_post) + getString(R.string.inter_getrank);
						Map<String, String> params = new HashMap<String, String>();
						params.put("range", String.valueOf(range));

						String response = Ap.postRequest(service, params,false,true);
						Log.e("getRank", "str======" + response);
						// Message 1 carries the raw response text, which is parsed on the main
						// thread. Message 9 carries empty text and means there was no usable
						// response.
						if (!"".equals(response) && response != null) {
							loadingHelper.dismiss();
							Message message = Message.obtain();
							message.what = 1;
							message.obj = response;
							handler.sendMessage(message);
						} else {
							loadingHelper.dismiss();
							Message message = Message.obtain();
							message.what = 9;
							message.obj = "";
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An exception while building or sending the request is reported with the
						// same message 9 as an empty response.
						loadingHelper.dismiss();
						Log.e("getRank", "异常==" + e.getLocalizedMessage());

						Message message = Message.obtain();
						message.what = 9;
						message.obj = "";
						handler.sendMessage(message);
					}
				}
			});
			thread.start();
		} else {
			showMessage(this.getString(R.string.plzchecknet), true);
		}
	}

	/**
	 * Runs on the main looper, so it may update views. Message 1 parses and displays the data,
	 * message 9 shows the generic data-error dialog, and any other code is ignored.
	 */
	class LeaderboardHandler extends Handler {
		public LeaderboardHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			Map<String, Object> result = null;
			switch (msg.what) {
			case 1:
				try {
					result = Ap.parseJsonToMap(msg.obj.toString());
					// Only a result of 0 is read as ranking data. Any other code shows the
					// server's message and leaves the header and list as they were.
					if ((Integer) result.get("result") == 0) {
						// The value entry is parsed again as an object with my for the caller and
						// all for the ranked users. A missing key throws a JSONException, which
						// the catch turns into the data-error dialog.
						JSONObject rankObject = new JSONObject(result.get("value").toString());
						JSONObject myObject = rankObject.getJSONObject("my");
						Glide.with(getApplicationContext())
							.load(myObject.getString("avatar"))
							.into(avatarView);

						// Builds the header as HTML, with rank and rating in white and enlarged
						// twice. For ranking 5 and rating 120 it reads 第 5 名 / 获得 120 学分, with
						// both numbers highlighted.
						String pointhtml = "第 "+ 
								"<font color='#FFFFFF'>"+"<big>"+ "<big>"+ myObject.getInt("ranking") + "</font>"+ "</big>"+ "</big>"+ " 名 / 获得 "+ "<font color='#FFFFFF'>"+ "<big>"+ "<big>"+ myObject.getInt("rating") + "</font>"+ "</big>"+ "</big>"+ " 学分";
						pointsText.setText(Html.fromHtml(pointhtml));
						
						// The list is cleared only after the header has been filled. If a row
						// throws, the loop stops and the rows before it stay in the list, but this
						// call does not notify the adapter.
						rankList.clear();

						JSONArray jsonarray = rankObject.getJSONArray("all");
						for (int i = 0; i < jsonarray.length(); i++) {
							RankUser user = new RankUser();
							JSONObject jsonobj = jsonarray.getJSONObject(i);
							user.setId(jsonobj.getInt("id"));
							user.setRealName(jsonobj.getString("realName"));
							// A null or absent department becomes an empty string, so the row's
							// text view always gets a string.
							if(!jsonobj.isNull("department")){
								user.setDepartment(jsonobj.getString("department"));
							}else{
								user.setDepartment("");
							}
							
							user.setAvatar(jsonobj.getString("avatar"));
							user.setGender(jsonobj.getInt("gender"));
							user.setRanking(jsonobj.getInt("ranking"));
							user.setRating(jsonobj.getInt("rating"));
							// The key is read as accurary, as it is spelled in the response. The
							// value is later shown through formatPercent.
							user.setAccuracy(jsonobj.getDouble("accurary"));
							rankList.add(user);
						}
						
						// One notify after the whole array has been read, so the list redraws once
						// per response.
						adapter.notifyDataSetChanged();

					}else{
						if (result.get("message").toString() != null) {
							showMessage(result.get("message").toString(),false);
						}else{
							showMessage(getString(R.string.backdataerror),false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessage(getString(R.string.backdataerror),false);
				}
				break;
			case 9:
				showMessage(getString(R.string.backdataerror),false);
				break;
			}

		}
	}
	
	
	/**
	 * Uses the default locale's percent format, which multiplies by 100 and rounds to a whole
	 * percent, so 0.856 becomes 86%. A null value or any other exception ends in the catch and
	 * returns an empty string.
	 */
	private String formatPercent(Double value){  
        NumberFormat nf = null;  
        String result = "";  
          
        try {  
            nf = NumberFormat.getPercentInstance();  
            result = nf.format(value);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
          
        return result;  
    }  
	 

	/**
	 * Any type other than 1 is treated as the all range. The chosen tab gets the white background
	 * and red text and the other tab the reverse. Clicking the tab that is already selected
	 * reloads it as well.
	 */
	private void switchRange(int type) {
		if (type == 1) {
			weekTab.setBackgroundResource(R.drawable.rank_week_white);
			allTab.setBackgroundResource(R.drawable.rank_all_red);
			weekTab.setTextColor(this.getResources().getColor(R.color.red_general));
			allTab.setTextColor(this.getResources().getColor(R.color.white));
			rangeType = 1;
			loadRank(rangeType);
		} else {
			allTab.setBackgroundResource(R.drawable.rank_all_white);
			weekTab.setBackgroundResource(R.drawable.rank_week_red);
			weekTab.setTextColor(this.getResources().getColor(R.color.white));
			allTab.setTextColor(this.getResources().getColor(R.color.red_general));
			rangeType = 0;
			loadRank(rangeType);
		}
	}

	AlertDialog messageDialog;
	/**
	 * When isnetError is true, the dialog offers a network-settings button plus cancel; otherwise
	 * it shows only a confirm button. Each call on an open screen builds a new dialog, and the field
	 * keeps only the latest one.
	 */
	private void showMessage(String text, final boolean isnetError) {
		// Once the activity is finishing, no dialog is opened, so results that arrive after the
		// screen closes show nothing.
		if (isFinishing()) {
			return;
		}
		messageDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown first so its default content is installed. Setting the custom layout
		// afterwards replaces that content with the message text and buttons.
		messageDialog.show();
		Window window = messageDialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView textView = (TextView) window.findViewById(R.id.content_tv);
		textView.setText(text);
		Button okBtn, cancleBtn;
		okBtn = (Button) window.findViewById(R.id.confirm_btn);
		cancleBtn = (Button) window.findViewById(R.id.cancle_btn);
		if (isnetError) {
			cancleBtn.setVisibility(View.VISIBLE);
			okBtn.setText("设置网络");
		} else {
			cancleBtn.setVisibility(View.GONE);
			okBtn.setText("确认");
		}

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isnetError) {
					messageDialog.dismiss();
					Ap.openNetworkSettings(MyLeaderboard.this);
				} else {
					messageDialog.dismiss();
				}
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
			}
		});
	}

	/**
	 * Binds rows straight from the activity's rankList and reuses rows through a holder stored in
	 * the view tag. Each bind rewrites the rank, name, department, points and accuracy views.
	 */
	public class LeaderboardAdapter extends BaseAdapter {
		private Context context;
		private List<RankUser> items;
		private LayoutInflater inflater;

		public LeaderboardAdapter(Context context, List<RankUser> items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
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
			// The position serves as the id, so an id refers to a different user after the list is
			// refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LeaderboardViewHolder viewHolder = null;
			// A row is inflated only when no recycled view is offered. Its child views are looked
			// up once and kept in the tag.
			if (convertView == null) {
				viewHolder = new LeaderboardViewHolder();
				convertView = inflater.inflate(R.layout.leaderboardlist_item, null);
				viewHolder.rankIcon = (ImageView) convertView.findViewById(R.id.rank_iv);
				viewHolder.rankText = (TextView) convertView.findViewById(R.id.rank_tv);

				viewHolder.avatarView = (CircularImage) convertView.findViewById(R.id.avatar_iv);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.departText = (TextView) convertView.findViewById(R.id.depart_tv);
				viewHolder.pointsText = (TextView) convertView.findViewById(R.id.point_tv);
				viewHolder.accuracyText = (TextView) convertView.findViewById(R.id.accur_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (LeaderboardViewHolder) convertView.getTag();
			}

			
			// Ranks 1 to 3 show a medal image and hide the number. Any other rank, including zero
			// or a negative one, shows the number in the asset font.
			if(items.get(position).getRanking() == 1){
				viewHolder.rankIcon.setVisibility(View.VISIBLE);
				viewHolder.rankText.setVisibility(View.GONE);
				viewHolder.rankIcon.setImageResource(R.drawable.ranking);
			}else if(items.get(position).getRanking() == 2){
				viewHolder.rankIcon.setVisibility(View.VISIBLE);
				viewHolder.rankText.setVisibility(View.GONE);
				viewHolder.rankIcon.setImageResource(R.drawable.ranking_2);
			}else if(items.get(position).getRanking() == 3){
				viewHolder.rankIcon.setVisibility(View.VISIBLE);
				viewHolder.rankText.setVisibility(View.GONE);
				viewHolder.rankIcon.setImageResource(R.drawable.ranking_3);
			}else{
				viewHolder.rankIcon.setVisibility(View.GONE);
				viewHolder.rankText.setVisibility(View.VISIBLE);
				viewHolder.rankText.setText(String.valueOf(items.get(position).getRanking()));
				Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/ranktext.TTF"); 
				viewHolder.rankText.setTypeface(fontFace);
			}
			
			// An empty avatar string skips the load, so the view keeps whatever image it already
			// held.
			if(!"".equals(items.get(position).getAvatar())){
				Glide.with(getApplicationContext())
					.load(items.get(position).getAvatar())
					.placeholder(R.drawable.avatar_loading)
					.into(viewHolder.avatarView);
			}

			viewHolder.nameText.setText(items.get(position).getRealName());
			viewHolder.departText.setText(items.get(position).getDepartment());
			// The points line is HTML, with the rating enlarged in blue between 获得 and 学分.
			String pointhtml = "获得"+ 
					"<font color='#0E5DF7'"+"size='20px'>"+"<big>"+ items.get(position).getRating() +"</font>"+ "</big>" +
					"学分";
			viewHolder.pointsText.setText(Html.fromHtml(pointhtml));
			viewHolder.accuracyText.setText("答案正确率：" + formatPercent(items.get(position).getAccuracy()));

			return convertView;
		}

		public final class LeaderboardViewHolder {
			ImageView rankIcon;
			TextView rankText;
			CircularImage avatarView;
			TextView nameText;
			TextView departText;
			TextView pointsText;
			TextView accuracyText;
		}
	}

}
