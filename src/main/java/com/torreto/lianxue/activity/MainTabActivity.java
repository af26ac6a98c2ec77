/*
 * Hosts the app's five-tab main screen and the press-back-twice-to-leave rule. onCreate builds the
 * tabs, finishes the welcome screen if it is still alive, and then creates a main-thread handler.
 * A tab-change listener repaints every indicator so that only the chosen tab shows red. Back-key
 * presses go through a static flag: the first press arms it and schedules a message that clears it
 * two seconds later, and a second press while it is armed moves the user to the home screen.
 */
package com.torreto.lianxue.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.lianxue.R;

@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity {
	TabHost tabHost;
	/**
	 * Indicator views inflated from one shared item layout, one per tab; the icon and label fields
	 * below are the children found inside each of them.
	 */
	View homeTabView, studyTabView,analysisTabView,districtTabView, meTabView;
	ImageView homeIcon, studyIcon, analysisIcon,districtIcon, meIcon;
	TextView homeLabel, studyLabel,analysisLabel, districtLabel,meLabel;
	private Handler handler;
	/**
	 * Set in onCreate so other screens can reach the live tab host, and cleared in onDestroy.
	 */
	public static MainTabActivity instance = null;
	/**
	 * Static, so it is shared by every instance; it is true only between a first back press and
	 * the delayed message that clears it.
	 */
	private static boolean backPressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setupTabs calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		instance = this;
		if(WelcomeActivity.instance != null){
			WelcomeActivity.instance.finish();
		}
		setupTabs();
		
		// Created after setupTabs, so it exists before any back press can reach handleBackPress.
		// It uses the main looper so the reset message runs on the UI thread.
		handler = new TabHandler(Looper.getMainLooper());
	}
	
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Builds the five tab indicators, starts Home as the selected tab, and wires the listener that
	 * keeps the indicator colours in step with the current tab.
	 */
	private void setupTabs() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//首页
		homeTabView = inflater.inflate(R.layout.maintab_item, null, false);
		studyTabView = inflater.inflate(R.layout.maintab_item, null, false);
		analysisTabView = inflater.inflate(R.layout.maintab_item, null, false);
		districtTabView = inflater.inflate(R.layout.maintab_item, null, false);
		meTabView = inflater.inflate(R.layout.maintab_item, null, false);

		homeIcon = (ImageView) homeTabView.findViewById(R.id.iv);
		studyIcon = (ImageView) studyTabView.findViewById(R.id.iv);
		analysisIcon = (ImageView) analysisTabView.findViewById(R.id.iv);
		districtIcon = (ImageView) districtTabView.findViewById(R.id.iv);
		meIcon = (ImageView) meTabView.findViewById(R.id.iv);

		homeLabel = (TextView) homeTabView.findViewById(R.id.tv);
		studyLabel = (TextView) studyTabView.findViewById(R.id.tv);
		analysisLabel = (TextView) analysisTabView.findViewById(R.id.tv);
		districtLabel = (TextView) districtTabView.findViewById(R.id.tv);
		meLabel = (TextView) meTabView.findViewById(R.id.tv);

		// Home is painted red from the start because the first tab added becomes the current one.
		// Later tab changes repaint through the listener.
		homeIcon.setImageResource(R.drawable.tabicon_shouye_red);
		homeLabel.setText("首页");
		homeLabel.setTextColor(this.getResources().getColor(R.color.red_general));
		
		studyIcon.setImageResource(R.drawable.tabicon_lianxue_grey);
		studyLabel.setText("廉学");
		studyLabel.setTextColor(this.getResources().getColor(R.color.light_grey));
		
		analysisIcon.setImageResource(R.drawable.tabicon_zhixi_grey);
		analysisLabel.setText("智析");
		analysisLabel.setTextColor(this.getResources().getColor(R.color.light_grey));

		districtIcon.setImageResource(R.drawable.tabicon_xinqu_grey);
		districtLabel.setText("新区");
		districtLabel.setTextColor(this.getResources().getColor(R.color.light_grey));
		
		meIcon.setImageResource(R.drawable.tabicon_wo_grey);
		meLabel.setText("我");
		meLabel.setTextColor(this.getResources().getColor(R.color.light_grey));

		tabHost = getTabHost();
		
		TabSpec tab1 = tabHost.newTabSpec("Tab1").setIndicator(homeTabView)
				.setContent(new Intent(this, MainActivity.class));

		// Tabs 2 to 5 launch their screens with FLAG_ACTIVITY_CLEAR_TOP, but the home tab's intent
		// has no flags.
		TabSpec tab2 = tabHost.newTabSpec("Tab2").setIndicator(studyTabView)
				.setContent(new Intent(this, LianXueActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		TabSpec tab3 = tabHost.newTabSpec("Tab3").setIndicator(analysisTabView)
				.setContent(new Intent(this, IntellAnaly.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));				
		
		TabSpec tab4 = tabHost.newTabSpec("Tab4").setIndicator(districtTabView)
				.setContent(new Intent(this, NewDistrictsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		TabSpec tab5 = tabHost.newTabSpec("Tab5").setIndicator(meTabView)
				.setContent(new Intent(this, MeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);
		tabHost.addTab(tab5);
		
		// Raises the tab strip above its siblings in the tab host so the tab content does not draw
		// over it. The finished tab host is then made this activity's content.
		tabHost.getTabWidget().bringToFront();
		setContentView(tabHost);

		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Exactly one indicator is set red in each branch. Any id that is not Tab1 to Tab4
				// falls to the final branch, which selects the "me" tab (Tab5).
				if ("Tab1".equals(tabId)) {
					setHomeSelected(true);
					setStudySelected(false);
					setAnalysisSelected(false);
					setDistrictSelected(false);
					setMeSelected(false);
				} else if ("Tab2".equals(tabId)) {
					setHomeSelected(false);
					setStudySelected(true);
					setAnalysisSelected(false);
					setDistrictSelected(false);
					setMeSelected(false);
				} else if ("Tab3".equals(tabId)) {
					setHomeSelected(false);
					setStudySelected(false);
					setAnalysisSelected(true);
					setDistrictSelected(false);
					setMeSelected(false);
				}  else if ("Tab4".equals(tabId)) {
					setHomeSelected(false);
					setStudySelected(false);
					setAnalysisSelected(false);
					setDistrictSelected(true);
					setMeSelected(false);
				}  else {
					setHomeSelected(false);
					setStudySelected(false);
					setAnalysisSelected(false);
					setDistrictSelected(false);
					setMeSelected(true);
				}
			}
		});
	}
	
	/**
	 * Each of these five setters swaps one tab's icon and label colour between its red (selected)
	 * and grey (unselected) version.
	 */
	private void setHomeSelected(boolean isSelected){
		if(isSelected){
			homeIcon.setImageResource(R.drawable.tabicon_shouye_red);
			homeLabel.setTextColor(this.getResources().getColor(R.color.red_general));
		}else{
			homeIcon.setImageResource(R.drawable.tabicon_shouye_grey);
			homeLabel.setTextColor(this.getResources().getColor(R.color.light_grey));
		}
	}
	private void setStudySelected(boolean isSelected){
		if(isSelected){
			studyIcon.setImageResource(R.drawable.tabicon_lianxue_red);
			studyLabel.setTextColor(this.getResources().getColor(R.color.red_general));
		}else{
			studyIcon.setImageResource(R.drawable.tabicon_lianxue_grey);
			studyLabel.setTextColor(this.getResources().getColor(R.color.light_grey));
		}
	}
	private void setAnalysisSelected(boolean isSelected){
		if(isSelected){
			analysisIcon.setImageResource(R.drawable.tabicon_zhixi_red);
			analysisLabel.setTextColor(this.getResources().getColor(R.color.red_general));
		}else{
			analysisIcon.setImageResource(R.drawable.tabicon_zhixi_grey);
			analysisLabel.setTextColor(this.getResources().getColor(R.color.light_grey));
		}
	}
	
	private void setDistrictSelected(boolean isSelected){
		if(isSelected){
			districtIcon.setImageResource(R.drawable.tabicon_xinqu_red);
			districtLabel.setTextColor(this.getResources().getColor(R.color.red_general));
		}else{
			districtIcon.setImageResource(R.drawable.tabicon_xinqu_grey);
			districtLabel.setTextColor(this.getResources().getColor(R.color.light_grey));
		}
	}
	private void setMeSelected(boolean isSelected){
		if(isSelected){
			meIcon.setImageResource(R.drawable.tabicon_wo_red);
			meLabel.setTextColor(this.getResources().getColor(R.color.red_general));
		}else{
			meIcon.setImageResource(R.drawable.tabicon_wo_grey);
			meLabel.setTextColor(this.getResources().getColor(R.color.light_grey));
		}
	}
	
	class TabHandler extends Handler{
		public TabHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			// Clears the back-press flag once the two-second window has passed.
			case 7:
				backPressed = false;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Example: a press at 0 s shows the toast and schedules the reset for 2 s. A second press at
	 * 1.5 s opens the home screen, while a press at 2.5 s finds the flag cleared and starts over.
	 */
	private void handleBackPress(){
		if(!backPressed){
			backPressed = true;
			Toast.makeText(MainTabActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(7, 2000);
		}else{
			// Starting the launcher's home intent puts the app in the background instead of
			// finishing this activity.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			// Returns false without calling super for Back, so the default back action that would
			// finish the activity never runs here. Other keys go to super.
			return false; 
		}
		return super.onKeyDown(keyCode, event);
	}

}
