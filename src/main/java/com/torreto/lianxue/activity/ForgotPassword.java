/*
 * Resets a forgotten password in two steps: the user requests a verification code for the entered
 * phone number, then submits the code with a new password. Each request runs on its own thread and
 * posts its reply to a main-looper handler: code 1 for the code request, 2 for the reset and 9 for
 * any failure. A successful code request starts a sixty-second countdown that disables the code
 * button, and a successful reset shows a toast and closes the screen. captchaSent gates
 * submission, so the code button must have been pressed with a valid phone number before a reset
 * is sent.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.ToastHelper;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.util.HashMap;
import java.util.Map;

public class ForgotPassword extends BaseActivity {
	
	EditText phoneEdit,captchaEdit,passwordEdit,confirmPasswordEdit;
	Button captchaButton,confirmButton;
	ImageButton backButton;
	WaitingDialog loadingDialog;
	AlertDialog messageDialog;
	private Handler responseHandler;
	private CaptchaTimer captchaTimer;
	/**
	 * Set to 1 once a code request starts with a valid phone number, whether or not the server
	 * accepts it; nothing here sets it back to 0.
	 */
	private int captchaSent=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.forgotpassword);
		loadingDialog = new WaitingDialog(this);
		
		backButton=(ImageButton)findViewById(R.id.im_titlebar_left);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgotPassword.this.finish();
			}
		});
		phoneEdit=(EditText)findViewById(R.id.phoneno_et);
		captchaEdit = (EditText)findViewById(R.id.captcha_et);
		captchaButton=(Button)findViewById(R.id.getcaptcha_btn);
		passwordEdit = (EditText)findViewById(R.id.pass_et);
		confirmPasswordEdit = (EditText)findViewById(R.id.pass_confirm_et);
		confirmButton=(Button)findViewById(R.id.confirm_btn);
		
		captchaButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				     if(validatePhone()){
				    	 captchaSent=1;
				    	 ForgotPassword.this.requestCaptcha();
				     }
			}
		});
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  // Checks run in order: all fields filled, a code requested, a password of at
				  // least six characters, then a matching confirmation; the first failure stops
				  // with a shake or a dialog.
				  if(validateForm()){
					  if(captchaSent==0){
						  showMessageDialog("您还未获取验证码。",false);
						  return;
					  }
					  if(passwordEdit.getText().toString().length()<6){
						  showMessageDialog("密码由6-16个字符组成，区分大小写(不能包含空格)",false);
						  return;
					  }
					  if(passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())){
						  submitNewPassword();	 
					  }else{
						  showMessageDialog(ForgotPassword.this.getString(R.string.password_confirm_wrong),false);
					  }
				  }
			}
		});
		responseHandler = new ResponseHandler(Looper.getMainLooper());
	}
	@Override
	protected void onDestroy() {
		// Cancels a running countdown so that its ticks stop updating the button once the screen
		// is destroyed.
		if(captchaTimer!=null){
			captchaTimer.cancel();
		}
		super.onDestroy();
	}
	private void submitNewPassword(){
		if(Ap.isNetworkAvailable()){
			loadingDialog.show();
			
			//启动线程，获取数据
			new Thread(new Runnable() {
				public void run() {
					try {
						String postURL=getString(R.string.dataservice_post)+getString(R.string.inter_resetpass);
						
						Map<String,String> paramMap = new HashMap<String,String>();
						
						//添加 参数到 paramMap中
						paramMap.put("phone", phoneEdit.getText().toString());
						// Only the SHA-1 hash of the new password is sent; the confirmation field
						// is compared locally and never sent.
						paramMap.put("password", Ap.sha1(passwordEdit.getText().toString()));
						paramMap.put("captcha", captchaEdit.getText().toString());
						
						String response = Ap.postRequest(postURL, paramMap,true,false);
						
						Log.e("ResetPassword","str======"+response);
						// A non-empty reply goes to the handler as code 2 to be parsed; an empty
						// one as code 9.
						if(!"".equals(response)&&response!=null){
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj =response;
							responseHandler.sendMessage(msg);
						}else{
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj ="";
							responseHandler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						loadingDialog.dismiss();
						Log.e("ResetPassword","异常=="+e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj ="";
						responseHandler.sendMessage(msg);
					}
				};
			}).start();
			
		}else{
			showMessageDialog(this.getString(R.string.plzchecknet),true);
		}
	}
	private void requestCaptcha(){
		// Unlike the reset, the code request shows no loading dialog, and the button stays enabled
		// until a successful reply starts the countdown.
		if(Ap.isNetworkAvailable()){
			
			//启动线程，获取数据
			new Thread(new Runnable() {
				public void run() {
					try {
						String postURL=getString(R.string.dataservice_post)+getString(R.string.inter_getcaptcha);
						
						Map<String,String> paramMap = new HashMap<String,String>();
						
						//添加 参数到 paramMap中
						paramMap.put("phone", phoneEdit.getText().toString());
						
						// Same POST helper and flags as the reset call, with only the phone number
						// as a parameter.
						String response = Ap.postRequest(postURL, paramMap,true,false);
						
						Log.e("getCaptcha","str======"+response);
						if(!"".equals(response)&&response!=null){
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj =response;
							responseHandler.sendMessage(msg);
							
						}else{
							loadingDialog.dismiss();
							Message msg = Message.obtain();
							msg.what = 9;
							msg.obj ="";
							responseHandler.sendMessage(msg);
						}	
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("getCaptcha","异常=="+e.getLocalizedMessage());
						Message msg = Message.obtain();
						msg.what = 9;
						msg.obj ="";
						responseHandler.sendMessage(msg);
					}
				};
			}).start();
			
		}else{
			showMessageDialog(this.getString(R.string.plzchecknet),true);
		}
	}
	/**
	 * Disables the button at once, before the first tick, and keeps the timer in a field so
	 * onDestroy can cancel it.
	 */
	private void startCountdown(){
		captchaButton.setEnabled(false);
		captchaTimer = new CaptchaTimer(60000, 1000);
		captchaTimer.start(); 
	}
	/**
	 * Runs on the main looper, so dialogs, the countdown and finish() all start on the UI thread.
	 */
	class ResponseHandler extends Handler{
	 	public ResponseHandler(Looper loop) {
	 	   super(loop);
	 	}
	 	@Override
	 	public void handleMessage(Message msg) {
	 		switch (msg.what) {
			case 1:
				try {
					Map map = Ap.parseJsonToMap(msg.obj.toString());
					Integer result =(Integer) map.get("result");
					// Result 0 means the code was sent; only then does the countdown begin, so a
					// rejected request leaves the button usable.
					if(result.intValue()==0){
						startCountdown();
					}else{
						if(map.get("message").toString()!=null){
							showMessageDialog(map.get("message").toString(),false);
						}else{
							showMessageDialog(ForgotPassword.this.getString(R.string.backdataerror),false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMessageDialog(ForgotPassword.this.getString(R.string.backdataerror),false);
				}
				break;
			case 2:
			    try {
				Map map = Ap.parseJsonToMap(msg.obj.toString());
				Integer result =(Integer) map.get("result");
				// Result 0 means the new password was accepted; a missing or non-integer result
				// throws and shows the generic error.
				if(result.intValue()==0){
					ToastHelper.show("新密码设置成功!");
					ForgotPassword.this.finish();
				}
				else{
					if(map.get("message").toString()!=null){
						showMessageDialog(map.get("message").toString(),false);
					}else{
						showMessageDialog(ForgotPassword.this.getString(R.string.backdataerror),false);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				showMessageDialog(ForgotPassword.this.getString(R.string.backdataerror),false);
			}
			    break;
			case 9:
			    showMessageDialog(ForgotPassword.this.getString(R.string.backdataerror),false);
				break;
	 		}
	 	}
	}
	/**
	 * Counts down in one-second steps, and each tick shows the whole seconds left by integer
	 * division: 59999 ms remaining shows "59秒". onFinish restores the original label and enables
	 * the button again.
	 */
	class CaptchaTimer extends CountDownTimer{
		 public CaptchaTimer(long millisInFuture, long countDownInterval) {
		        super(millisInFuture, countDownInterval);
		 }
		@Override
		public void onFinish() {
			captchaButton.setText(ForgotPassword.this.getString(R.string.get_captcha));
			captchaButton.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			captchaButton.setEnabled(false);
			captchaButton.setText((millisUntilFinished /1000)+"秒");
		}
	}
	/**
	 * Checks only the length: an empty field is shaken with no message, fewer than 11 characters
	 * also shows a toast, and 11 or more passes.
	 */
	private boolean validatePhone(){
		   boolean ret = false;
		   if(phoneEdit.getText().length()==0){
			   Ap.shake(phoneEdit);
		   }else if(phoneEdit.getText().length()<11){
				ToastHelper.show(this.getString(R.string.plzinputrightphoneno));
				Ap.shake(phoneEdit);
		   }else{
			   ret=true;
		   }
		   return ret;
	    }
	/**
	 * Uses the same phone rules as validatePhone, then requires every other field to be non-empty;
	 * only the first empty one, in the order code, password, confirmation, is shaken.
	 */
	private boolean validateForm(){
		   boolean ret = false;
		   if(phoneEdit.getText().length()==0){
			   Ap.shake(phoneEdit);
		   }else if(phoneEdit.getText().length()<11){
				ToastHelper.show(this.getString(R.string.plzinputrightphoneno));
				Ap.shake(phoneEdit);
		   }else if(captchaEdit.getText().length()==0){
			   Ap.shake(captchaEdit);
		   }else if(passwordEdit.getText().length()==0){
			   Ap.shake(passwordEdit);
		   }else if(confirmPasswordEdit.getText().length()==0){
			   Ap.shake(confirmPasswordEdit);
		   }else{
			   ret=true;
		   }
		   return ret;
     }
	private void showMessageDialog(String message,final boolean isNetwork) {
		// A reply can arrive after the screen has started closing, for example after back was
		// pressed; no dialog is built then.
		if(isFinishing()){
			return;
		}
		messageDialog =  new AlertDialog.Builder(this).create();
	    messageDialog.show();
	    Window window = messageDialog.getWindow();
	    window.setContentView(R.layout.messagedialog);
	    TextView tv =(TextView)window.findViewById(R.id.content_tv);
		tv.setText(message);
		Button confirmBtn = (Button)window.findViewById(R.id.confirm_btn);
		Button cancleBtn = (Button)window.findViewById(R.id.cancle_btn);
		// isNetwork shows the cancel button and makes confirm open the system network settings;
		// otherwise confirm just closes the dialog.
		if(isNetwork){
			cancleBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText("设置网络");
		}else{
			cancleBtn.setVisibility(View.GONE);
			confirmBtn.setText("确认");
		}
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isNetwork){
					messageDialog.dismiss();
					Ap.openNetworkSettings(ForgotPassword.this);
				}else{
					messageDialog.dismiss();
				}
			}
		});
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
			}
		});
	}
}
