/*
 * Builds a share card with the user's avatar and name, a date, an optional note, the passage and
 * the lesson name from the Intent, then renders that card to a JPEG file. Tapping share lets the
 * scroll view wrap its content and hides the option bar. After a 100 ms delay it calls
 * createViewBitmap, which measures the card, draws it, scales it to 800 px wide, writes it under
 * Ap.storageDir and returns the path as result code 4. When the stored real name and avatar are
 * both empty, fetchUserInfo loads them on a background thread and hands the reply to ShareHandler
 * on the main looper as code 1, or as code 9 for an empty reply or a failure.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.CircularImage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OnlineReadShare extends BaseActivity {
	WaitingDialog loadingHelper;
	RelativeLayout shareLayout;
	CircularImage avatarView;
	TextView nameView;
	TextView dateView;
	TextView noteView;
	TextView textView;
	TextView lesNameView;
	ScrollView scrollView;
	LinearLayout optionLayout;
	TextView shareButton;
	TextView cancelButton;

	private Handler handler;
	private String lesName="";
	private String text="";
	private String note="";
	private String date="";
	/**
	 * Stays "" if writing the image fails, and result 4 then carries "".
	 */
	private String path="";
	/**
	 * Full content height of shareLayout, taken from measureHeight in createViewBitmap.
	 */
	private int bitmapHeight =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the text fields are ready when the views are filled.
		readIntentExtras();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onlinereadshare);
		Display display = getWindowManager().getDefaultDisplay();
		// Sets the window attributes to the display width and 50 px less than the display height.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = display.getWidth();
		p.height = display.getHeight()-50;
		
		loadingHelper = new WaitingDialog(OnlineReadShare.this);
		
		shareLayout = (RelativeLayout) findViewById(R.id.share_ll);
		avatarView = (CircularImage) findViewById(R.id.avatar_iv);
		nameView = (TextView) findViewById(R.id.name_tv);
		dateView = (TextView) findViewById(R.id.date_tv);
		noteView = (TextView) findViewById(R.id.note_tv);
		textView = (TextView) findViewById(R.id.text_tv);
		lesNameView = (TextView) findViewById(R.id.lesname_tv);
		scrollView = (ScrollView) findViewById(R.id.sc);
		optionLayout = (LinearLayout) findViewById(R.id.opt_ll);

		// The avatar is loaded only when a stored URL exists; otherwise the view keeps its layout
		// default.
		if (!"".equals(UserPrefs.getUserAvatar())){
			Glide.with(getApplicationContext())
			.load(UserPrefs.getUserAvatar())
			.into(avatarView);
		}
		nameView.setText(UserPrefs.getUserRealName());
		dateView.setText("写于" + getDisplayDate());
		
		// The "".equals test runs first so a null note does not throw; an absent or empty note
		// hides the view.
		if(!"".equals(note)&&note!=null){
			noteView.setText(note);
			noteView.setVisibility(View.VISIBLE);
		}else{
			noteView.setVisibility(View.GONE);
		}
		
		textView.setText(text);
		
		// Wraps the lesson name in book-title marks unless it already starts with one, so X
		// becomes 《X》.
		if(!lesName.startsWith("《")) lesName = "《"+lesName+"》";
		lesNameView.setText("——摘自 " + lesName);

		shareButton = (TextView) findViewById(R.id.share_tv);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingHelper.show();
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				// WRAP_CONTENT lets the scroll view grow to its full content so the image is not
				// cut at screen height. Hiding the options keeps the buttons out of the picture.
				lParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				scrollView.setLayoutParams(lParams);
				optionLayout.setVisibility(View.GONE);
				// The 100 ms delay gives a layout pass time to apply the new parameters before the
				// view is drawn.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						createViewBitmap(shareLayout);
					}
				}, 100);
			}
		});
		
		cancelButton = (TextView) findViewById(R.id.cancel_tv);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		handler = new ShareHandler(Looper.getMainLooper());
		
		// User info is fetched only when both the stored real name and avatar are empty.
		if("".equals(UserPrefs.getUserRealName())&&"".equals(UserPrefs.getUserAvatar())) fetchUserInfo();
	}
	
	private void fetchUserInfo() {
		if (Ap.isNetworkAvailable()) {
			loadingHelper.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String apiUrl = getString(R.string.dataservice_post) + getString(R.string.inter_getuserinfo);
						Map<String, String> params = new HashMap<String, String>();
						String response = Ap.postRequest(apiUrl, params, false, true);
						Log.e("getUserInfo", "str======" + response);

						if ("".equals(response) || response == null) {
							loadingHelper.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj = "";
							handler.sendMessage(msg);
						} else {
							loadingHelper.dismiss();
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingHelper.dismiss();
						Log.e("getUserInfo", "异常==" + e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			showMessage(getString(R.string.plzchecknet), true);
		}
	}
	
	/**
	 * Calls the view's own declared onMeasure by reflection, with width AT_MOST the parent's
	 * measured width and height UNSPECIFIED, so the view reports its full content height. If the
	 * lookup or the call fails, the exception is swallowed and the last measured height is
	 * returned.
	 */
	private int measureHeight(View v) {
		try {
			Method onMeasure = v.getClass().getDeclaredMethod("onMeasure",	int.class, int.class);
			onMeasure.setAccessible(true);
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			onMeasure.invoke(v, widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
		}
		
		return v.getMeasuredHeight();
	}

	// ******************** 分享功能 ********************

	/**
	 * 创建完整的视图图片
	 */
	public void createViewBitmap(View v) {
		Bitmap bitmap;
		try {
			// The height always comes from shareLayout, which the share button also passes in as
			// v.
			bitmapHeight = measureHeight(shareLayout);
			Log.e("createViewBitmap", "height====="+bitmapHeight);
			bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), bitmapHeight, Bitmap.Config.ARGB_8888);
			//背景色 Color.rgb(252, 251, 249)
			Paint paint = new Paint();
			int background = Color.rgb(252, 251, 249);
			paint.setColor(background);
			Canvas canvas = new Canvas(bitmap);
			// The background is filled first because a new ARGB_8888 bitmap is transparent and
			// JPEG stores no alpha.
			canvas.drawRect(0, 0, v.getMeasuredWidth(), bitmapHeight, paint);
			// Lays v out at its current right and bottom before drawing it into the canvas.
			v.layout(0, 0, v.getRight(), v.getBottom());
			v.draw(canvas);
			
			int newWidth = 800;
			int width = bitmap.getWidth();
			// For example, a width of 1080 gives a scale of 800/1080, about 0.741, so a height of
			// 2000 becomes about 1481.
			float scale = ((float) newWidth) / width;

			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			// 得到新的图片
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
			long timestamp = new Date().getTime();
			// The file is named by the current time in milliseconds.
			path=Ap.storageDir+timestamp+".jpg";
			FileOutputStream fos = new FileOutputStream(path);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			
			if(!scaledBitmap.isRecycled())
			scaledBitmap.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs even when drawing or writing fails, so the activity always closes with result
			// code 4 and whatever path holds.
			loadingHelper.dismiss();
			setResult(4,getIntent().putExtra("path",path));        
			finish();  
		}
    }
	
	/**
	 * Uses the date from the Intent when it is non-empty, otherwise today in the pattern
	 * yyyy年MM月dd日.
	 */
	private String getDisplayDate() {
		String result = "";
		if (!"".equals(date) && date != null)
			result = date;
		else
			result = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis()));
		return result;
	}
	
	/**
	 * Holds the last dialog built by showMessage, and its click listeners read this field when
	 * clicked.
	 */
	AlertDialog dialog;

	private void showMessage(String msg, final boolean needSetNetwork) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.messagedialog);
		TextView content = (TextView) window.findViewById(R.id.content_tv);
		content.setText(msg);
		Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.cancle_btn);

		if (needSetNetwork) {
			cancleBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText("设置网络");
		} else {
			cancleBtn.setVisibility(View.GONE);
			confirmBtn.setText("确认");
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (needSetNetwork) {
					dialog.dismiss();
					Ap.openNetworkSettings(OnlineReadShare.this);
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
	
	@SuppressWarnings("incomplete-switch")
	class ShareHandler extends Handler {

		public ShareHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// On success the user fields go to the UserPrefs setters and the views. The name
				// view first shows "name" and is then overwritten with the stored real name.
				case 1:
					try {
						Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
						int result = (Integer) map.get("result");
						if (result == 0) {
							String value = map.get("value").toString();
							JSONObject user = new JSONObject(value);
							UserPrefs.saveUserId(user.getInt("id"));
							UserPrefs.setUserName(user.getString("name"));
							nameView.setText(user.getString("name"));
							UserPrefs.setUserRealName(user.getString("realName"));
							nameView.setText(UserPrefs.getUserRealName());
							// An empty avatar string is neither loaded nor stored.
							if(!"".equals(user.getString("avatar"))){
								Glide.with(getApplicationContext())
								.load(user.getString("avatar"))
								.into(avatarView);
								UserPrefs.setUserAvatar(user.getString("avatar"));
							}
						} else {
							if (map.get("message").toString()!= null)
								showMessage(map.get("message").toString(), false);
							else
								showMessage(getString(R.string.backdataerror), false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showMessage(getString(R.string.backdataerror), false);
					}
					break;
				case 9://接口接到非数据
					showMessage(getString(R.string.backdataerror), false);
					break;
			}
		}
	}

	private void readIntentExtras(){
		// Any absent extra yields null; lesName is used at once in startsWith in onCreate.
		lesName=getIntent().getStringExtra("lesname");
		text=getIntent().getStringExtra("text");
		note=getIntent().getStringExtra("note");
		date=getIntent().getStringExtra("date");
	}
	
}
