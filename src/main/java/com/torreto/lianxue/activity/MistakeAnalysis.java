/*
 * Loads the user's mistake categories from the server once, in onCreate, and shows them as a pie
 * chart, a color legend and a tappable list. loadMistakeCategories posts on a worker thread and
 * reports to MistakeAnalysisHandler on the main looper as code 1 with the reply or code 9 on
 * failure. The handler turns the JSON array into parallel lists of MistakeCategory and ChartSlice,
 * then feeds the chart and builds both view lists. An empty array shows the no-data layout
 * instead. Tapping a list row opens MistakeMaterials for that category's id.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.model.ChartSlice;
import com.torreto.lianxue.model.MistakeCategory;
import com.torreto.lianxue.view.PieChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 文件名:MistakeAnalysis.java
 * </p>
 * <p>
 * 包名:com.torreto.lianxue.activity
 * </p>
 */
public class MistakeAnalysis extends BaseActivity implements OnClickListener {

	ImageButton backButton;
	AlertDialog dialog;
	LinearLayout categoryLayout, listLayout, dataLayout, noDataLayout;
	
	private PieChart pieChart;
	private Handler handler;
	/**
	 * Kept index-aligned with categories: slice i is built from the count of category i.
	 */
	private List<ChartSlice> pieItems = new ArrayList<ChartSlice>();
	/**
	 * Filled only by the handler's success branch; nothing clears it, and loading runs once, from
	 * onCreate.
	 */
	private List<MistakeCategory> categories = new ArrayList<MistakeCategory>();

	WaitingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mistakeanalysis);
		
		loadingDialog = new WaitingDialog(this);

		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MistakeAnalysis.this.finish();

			}
		});

		categoryLayout = (LinearLayout) findViewById(R.id.cate_ll);
		listLayout = (LinearLayout) findViewById(R.id.ll);
		pieChart = (PieChart)findViewById(R.id.pic_chart);
		dataLayout = (LinearLayout) findViewById(R.id.data_ll);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
		
		
		
		// Made before the load starts so the worker thread has a handler to post to.
		handler = new MistakeAnalysisHandler(Looper.getMainLooper());
		
		//populate data from internet
		loadMistakeCategories();
	}
	
	/**
	 * 添加分类列表
	 */
	private void populateCategoryLayout(){
		// The loop index doubles as the color index, so this needs pieItems to hold one slice per
		// category in the same order.
		for (int i = 0; i < categories.size(); i++) {
			categoryLayout.addView(createCategoryView(categories.get(i) , i));
		}
	}
	
	private View createCategoryView(final MistakeCategory category, int colorIndex){
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.mistakescatelist_item, null);
		View colorBox = layout.findViewById(R.id.box);
		TextView nameText = (TextView) layout.findViewById(R.id.tv);
		
		nameText.setText(category.getName());
		// The legend box takes the color of the pie slice at the same index, so each box matches
		// its wedge.
		colorBox.setBackgroundColor(pieItems.get(colorIndex).getColor());
		
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		return layout;
	}
	
	/**
	 * 添加错题分类
	 */
	private void populateMistakeList(){
		for (int i = 0; i < categories.size(); i++) {
			listLayout.addView(createMistakeItemView(categories.get(i)));
		}
	}
	
	/**
	 * 生成错题分类条目
	 */
	private View createMistakeItemView(final MistakeCategory category){
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.mymistakeslist_item, null);
		TextView nameText = (TextView) layout.findViewById(R.id.name_tv);
		TextView countText = (TextView) layout.findViewById(R.id.count_tv);
		
		nameText.setText(category.getName());
		// Shows the count followed by the fixed suffix, e.g. 4 becomes "4道错题".
		countText.setText(category.getCount() + "道错题");
		
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// MistakeMaterials reads this as its "id" extra and posts it back to the server to
				// fetch that category's questions.
				startActivity(new Intent(MistakeAnalysis.this , MistakeMaterials.class)
					.putExtra("id", category.getId()));
			}
		});
		
		return layout;
	}
		
	/** 
	 * load mistake categories from web server 
	 */
	private void loadMistakeCategories(){
		// Without network only the settings dialog appears and nothing is requested, so the chart
		// and lists stay empty.
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			Thread t = new Thread(new Runnable() {				
				@Override
				public void run() {
					String response;			
					try {
						String url = getString(R.string.dataservice_post)
								+ getString(R.string.inter_getmymistakecategories);
						// The parameter map stays empty, so the request sends no fields.
						Map<String, String> paramsMap = new HashMap<String, String>();					
						
						response = Ap.postRequest(url, paramsMap, false, true);
						Log.e("getMistakescate", "str======" + response);
						// A null or empty reply and any exception both end as code 9, which shows
						// the data error dialog instead of leaving a blank screen.
						if ("".equals(response)||response==null) {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						} else {
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							handler.sendMessage(msg);				
						}	
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("getMistakescate","异常=="+e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;// 请求失败
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			});
			t.start();
		}else{
			showMessageDialog(getString(R.string.plzchecknet), true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	private void showMessageDialog(String msg, final boolean hasSettings){
		if (isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window win = dialog.getWindow();
		win.setContentView(R.layout.messagedialog);
		TextView content = (TextView) win.findViewById(R.id.content_tv);
		content.setText(msg);
		Button confirmButton = (Button) win.findViewById(R.id.confirm_btn);
		Button cancleButton = (Button) win.findViewById(R.id.cancle_btn);
		if (hasSettings) {
			cancleButton.setVisibility(View.VISIBLE);
			confirmButton.setText("设置网络");
		}else {
			cancleButton.setVisibility(View.GONE);
			confirmButton.setText("确认");	
		}
		confirmButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (hasSettings) {
					dialog.dismiss();
					Ap.openNetworkSettings(MistakeAnalysis.this);				
				}else {
					dialog.dismiss();
				}
			}
		});
		cancleButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});
	}
	
	class MistakeAnalysisHandler extends Handler{

		public MistakeAnalysisHandler(Looper mLooper) {
			super(mLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				Toast.makeText(MistakeAnalysis.this, getString(R.string.uploadfailed), Toast.LENGTH_SHORT).show();

				break;
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			case 1:

				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj
							.toString());
					// result is cast to Integer; a string or missing value throws, and the catch
					// below turns that into the data error dialog.
					if (0 == ((Integer)map.get("result")).intValue()) {
						pieChart.setStartAngle(45);
						JSONArray array = new JSONArray(map.get("value").toString());
						for(int i=0 ; i<array.length() ; i++) {
							JSONObject categoryObject = array.getJSONObject(i);
							MistakeCategory category = new MistakeCategory();
							category.setId(categoryObject.getInt("id"));
							category.setName(categoryObject.getString("name"));
							category.setCount(categoryObject.getInt("count"));
							
							categories.add(category);
							// Each count feeds both the category and its slice; counts 3 and 1,
							// for example, give two slices in that order.
							pieItems.add(new ChartSlice(categoryObject.getInt("count")));
						}
						// An empty array shows the no-data layout and leaves the chart and both
						// lists untouched.
						if (pieItems.size()>0) {
							// The chart, the legend and the list are all built in this one pass
							// from the same two lists.
							pieChart.setDataWithMode(pieItems, PieChart.MODE_ACCUMULATE);
							populateCategoryLayout();
							populateMistakeList();
							dataLayout.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
						} else {
							dataLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} else {
						// A non-zero result shows the server's message or the generic data error.
						if (map.get("message").toString() != null)
							showMessageDialog(map.get("message").toString(),
									false);
						else
							showMessageDialog(
									getString(R.string.backdataerror), false);
					}
				} catch (Exception e) {
					// Any parse or cast failure, including a malformed element in value, ends in
					// the data error dialog.
					e.printStackTrace();
					showMessageDialog(
							getString(R.string.backdataerror), false);
				} 
				break;
			}
		}		
	}
}
