/*
 * Lists the wrong questions of one mistake category, whose id arrives as the "id" extra. onCreate
 * reads the id, then loadQuestions posts it on a worker thread and reports to
 * MistakeMaterialsHandler on the main looper as code 1 with the reply or code 9 on failure. The
 * handler fills questions from the JSON array and builds one row per item. Tapping a row opens
 * AnswerMistakes with the whole list and that row's 1-based position.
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

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.model.MistakeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 文件名:MistakeMaterials.java
 * </p>
 * <p>
 * 包名:com.torreto.lianxue.activity
 * </p>
 *
 */
public class MistakeMaterials extends BaseActivity {
	ImageButton backButton;
	AlertDialog dialog;
	
	LinearLayout listLayout;
	
	WaitingDialog loadingDialog;
	private Handler handler;
	
	//Intent extras
	private int categoryId = 0;
	
	/**
	 * Filled once by the handler; the same list object is handed to AnswerMistakes, so every row
	 * passes the full set.
	 */
	private List<MistakeItem> questions = new ArrayList<MistakeItem>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read first so categoryId is set when loadQuestions runs at the end of onCreate; a
		// missing extra means category 0.
		readIntentExtras();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mistakematerials);
		
		loadingDialog = new WaitingDialog(this);

		backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MistakeMaterials.this.finish();

			}
		});

		listLayout = (LinearLayout) findViewById(R.id.ll);
		
		handler = new MistakeMaterialsHandler(Looper.getMainLooper());
		
		loadQuestions();
	}
	
	/**
	 * Rows are numbered from 1 in the order the server returned them; three questions get page
	 * codes 1, 2 and 3.
	 */
	private void populateQuestions(){
		for (int i = 0; i < questions.size(); i++) {
			listLayout.addView(createQuestionView(questions.get(i) , i+1));
		}
	}
	
	private View createQuestionView(final MistakeItem item , final int pageCode){
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.mywrongquestions_item, null);
		TextView introText = (TextView) layout.findViewById(R.id.intro_tv);
		TextView typeText = (TextView) layout.findViewById(R.id.type_tv);
		TextView timesText = (TextView) layout.findViewById(R.id.times_tv);
		
		introText.setText(item.getIntro());
		
		// Type 1 is labeled as a choice question; any other value, including 0, is labeled as a
		// true/false question.
		if(item.getType()==1){
			typeText.setText("选择题");
		}else{
			typeText.setText("判断题");
		}
		
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list goes through the Serializable cast together with this row's 1-based
				// position.
				startActivity(new Intent(MistakeMaterials.this , AnswerMistakes.class)
					.putExtra("list", (Serializable)questions)
					.putExtra("pagecode",pageCode));
			}
		});
		
		return layout;
	}
		
	/** 
	 * load questions from web server 
	 */
	private void loadQuestions(){
		if (Ap.isNetworkAvailable()) {
			loadingDialog.show();
			Thread t = new Thread(new Runnable() {				
				@Override
				public void run() {
					String response;			
					try {
						String url = getString(R.string.dataservice_post)
								+ getString(R.string.inter_getwrongquestions);
						Map<String, String> paramsMap = new HashMap<String, String>();					
						// Category id from the intent, or 0 when the extra was missing.
						paramsMap.put("id", String.valueOf(categoryId));
						
						response = Ap.postRequest(url, paramsMap, false, true);
						Log.e("getMaterials", "str======" + response);
						// A null or empty reply and any exception both become code 9; otherwise
						// the raw reply goes out as code 1.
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
						Log.e("getMaterials","异常=="+e.getLocalizedMessage());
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
	
	private void showMessageDialog(String msg, final boolean hasSettings){
		// A closing activity gets no dialog, so a late handler message shows nothing.
		if (isFinishing()) {
			return;
		}
		dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set after show(), since AlertDialog installs its own content when
		// first shown.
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
					Ap.openNetworkSettings(MistakeMaterials.this);				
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
	
	private void readIntentExtras(){
		categoryId = getIntent().getIntExtra("id", 0);
	}
	
	class MistakeMaterialsHandler extends Handler{

		public MistakeMaterialsHandler(Looper mLooper) {
			super(mLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				showMessageDialog(getString(R.string.backdataerror), false);
				break;
			case 1:

				try {
					Map<String, Object> map = Ap.parseJsonToMap(msg.obj
							.toString());
					// result must be an Integer 0; any other type throws and is reported by the
					// catch below.
					if (0 == ((Integer)map.get("result")).intValue()) {
						JSONArray array = new JSONArray(map.get("value").toString());
						for(int i=0 ; i<array.length() ; i++) {
							JSONObject questionObject = array.getJSONObject(i);
							MistakeItem item = new MistakeItem();
							item.setId(questionObject.getInt("id"));
							item.setType(questionObject.getInt("type"));
							item.setAbility(questionObject.getInt("ability"));
							item.setIntro(questionObject.getString("intro"));
							item.setTimes(questionObject.getInt("times"));
							item.setUrl(questionObject.getString("url"));
							// Each item starts unchecked.
							item.setChecked(false);
							
							questions.add(item);
						}
						// Rows are added only after the whole array parses. A bad element stops
						// the loop and shows the data error with no rows added.
						populateQuestions();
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
					e.printStackTrace();
					showMessageDialog(
							getString(R.string.backdataerror), false);
				} 
				break;
			}
		}		
	}
}
