/*
 * Binds a new phone number to the account in two server round trips: one requests a verification
 * code for the typed number, the other submits the number together with the code. Each request
 * runs on its own background Thread and reports back through uiHandler on the main looper, using
 * message codes 1 (code request answered), 2 (bind answered) and 9 (empty reply or exception). A
 * code reply with result 0 starts a 60-second CaptchaTimer that keeps the code button disabled. A
 * bind reply with result 0 marks the phone as bound and forces a fresh login. Every dialog is
 * stored in the single dialog field.
 */
package com.torreto.lianxue.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.ActivityStack;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.application.ToastHelper;
import com.torreto.lianxue.application.UserPrefs;
import com.torreto.lianxue.dialog.WaitingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定新的手机号
 */
public class BindPhone extends BaseActivity {

    ImageButton backButton;
    EditText phoneInput;
    EditText captchaInput;
    Button confirmButton;
    Button getCaptchaButton;

    WaitingDialog loadingDialog;
    AlertDialog dialog;

    private Handler uiHandler;
    /**
     * Created only when the server accepts a code request, so it stays null until then, which is
     * why onDestroy checks it before cancelling.
     */
    private CaptchaTimer captchaTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindphone);

        loadingDialog = new WaitingDialog(this);

        backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneInput = (EditText) findViewById(R.id.et_bindnumber);
        captchaInput = (EditText) findViewById(R.id.et_checknumber);

        getCaptchaButton = (Button) findViewById(R.id.getcaptcha_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        getCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePhone()) {
                    requestCaptcha();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateBindForm()) {
                    submitBinding();
                }
            }
        });

        // Bound to the main looper so handleMessage can update views even though messages are sent
        // from worker threads.
        uiHandler = new BindHandler(Looper.getMainLooper());
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish no longer update getCaptchaButton once the
        // activity is gone.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        super.onDestroy();
    }


    private void submitBinding() {
        if (Ap.isNetworkAvailable()) {
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The endpoint is the shared post base plus the bind path, both taken from
                        // string resources; the phone and code are read from the inputs as they
                        // stand when the thread runs.
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_bindphone);

                        Map<String, String> param = new HashMap<String, String>();
                        param.put("phone", phoneInput.getText().toString());
                        param.put("captcha", captchaInput.getText().toString());

                        String response = Ap.postRequest(url, param, false, true);
                        Log.e("toBindNumber", "str======" + response);

                        // "".equals(null) is false, so a null reply passes the first test and
                        // fails the second. Null and empty replies both become code 9; anything
                        // else goes unparsed to case 2, so JSON problems only surface in the
                        // handler.
                        if (!"".equals(response) && response != null) {
                            loadingDialog.dismiss();
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = response;
                            uiHandler.sendMessage(msg);
                        } else {
                            loadingDialog.dismiss();
                            Message msg = Message.obtain();
                            msg.what = 9;
                            msg.obj = "";
                            uiHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        Log.e("toBindNumber", "异常==" + e.getLocalizedMessage());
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

    private void startCountdown() {
        getCaptchaButton.setEnabled(false);
        getCaptchaButton.setClickable(false);
        // 60000 ms counted down in 1000 ms steps, so the label drops by about one second per tick
        // until onFinish re-enables the button.
        captchaTimer = new CaptchaTimer(60000, 1000);
        captchaTimer.start();
    }

    private boolean validateBindForm() {
        boolean validated = false;
        // The checks stop at the first failure, so only one field shakes per tap. Only a minimum
        // length is enforced: a 10-digit entry gets the toast and shake, while 11 or more
        // characters pass.
        if (phoneInput.length() == 0) {
            Ap.shake(phoneInput);
        } else if (phoneInput.length() < 11) {
            ToastHelper.show(getString(R.string.plzinputrightphoneno));
            Ap.shake(phoneInput);
        } else if (captchaInput.length() == 0) {
            Ap.shake(captchaInput);
        } else {
            validated = true;
        }
        return validated;
    }

    /**
     * The same phone checks as validateBindForm without the code field; it gates the code request.
     */
    private boolean validatePhone() {
        boolean validated = false;
        if (phoneInput.length() == 0) {
            Ap.shake(phoneInput);
        } else if (phoneInput.length() < 11) {
            ToastHelper.show(getString(R.string.plzinputrightphoneno));
            Ap.shake(phoneInput);
        } else {
            validated = true;
        }
        return validated;
    }

    private void requestCaptcha() {
        if (Ap.isNetworkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_getcaptcha);

                        Map<String, String> param = new HashMap<String, String>();
                        param.put("phone", phoneInput.getText().toString());

                        // No loading dialog is shown for this request, so nothing visible happens
                        // until the handler reacts to the reply.
                        String response = Ap.postRequest(url, param, true, false);
                        Log.e("getCaptcha", "str======" + response);

                        // Non-empty replies go to case 1. The countdown starts only when the
                        // handler sees result 0, so the button stays enabled while the request is
                        // in flight.
                        if (!"".equals(response) && response != null) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = response;
                            uiHandler.sendMessage(msg);
                        } else {
                            loadingDialog.dismiss();
                            Message msg = Message.obtain();
                            msg.what = 9;
                            msg.obj = "";
                            uiHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("getCaptcha", "异常==" + e.getLocalizedMessage());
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

    private void showSuccessDialog(String message) {
        // Returns without showing anything while the activity is finishing, because the dialog
        // needs a live window from this activity.
        if (isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(this).create();
        // The dialog cannot be cancelled and its second button is hidden, so the confirm button is
        // the only way out, and it logs the user out.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView contentTv = (TextView) window.findViewById(R.id.content_tv);
        contentTv.setText(message);

        Button positiveBtn = (Button) window.findViewById(R.id.confirm_btn);
        Button negativeBtn = (Button) window.findViewById(R.id.cancle_btn);
        negativeBtn.setVisibility(View.GONE);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are cleared and every stacked activity is finished before
                // LoginActivity starts, so no earlier screen remains behind the login screen.
                dialog.dismiss();
                UserPrefs.clear();
                ActivityStack.getInstance().finishAll();
                startActivity(new Intent(BindPhone.this, LoginActivity.class));
                finish();
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showMessageDialog(String message, final boolean hasNetworkProblem) {
        if (isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView contentTv = (TextView) window.findViewById(R.id.content_tv);
        contentTv.setText(message);

        Button positiveBtn = (Button) window.findViewById(R.id.confirm_btn);
        Button negativeBtn = (Button) window.findViewById(R.id.cancle_btn);
        // With a network problem the dialog has two buttons: the first is relabelled and passes
        // this activity to Ap.openNetworkSettings, and the second just closes. Otherwise only a
        // single confirm button is shown.
        if (hasNetworkProblem) {
            negativeBtn.setVisibility(View.VISIBLE);
            positiveBtn.setText("设置网络");
        } else {
            negativeBtn.setVisibility(View.GONE);
            positiveBtn.setText("确认");
        }

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasNetworkProblem) {
                    dialog.dismiss();
                    Ap.openNetworkSettings(BindPhone.this);
                } else {
                    dialog.dismiss();
                }
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Created from startCountdown inside handleMessage, so its callbacks run on the main thread
     * and may update the button directly.
     */
    class CaptchaTimer extends CountDownTimer {
        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCaptchaButton.setText(getString(R.string.get_captcha));
            getCaptchaButton.setEnabled(true);
            getCaptchaButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCaptchaButton.setEnabled(false);
            getCaptchaButton.setClickable(false);
            // Integer division truncates: with 42700 ms left the label reads 42秒.
            getCaptchaButton.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    class BindHandler extends Handler {
        public BindHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 carry the raw reply text in obj; code 9 carries an empty string and
            // always shows the generic data error.
            switch (msg.what) {
                case 1:
                    try {
                        Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
                        // A missing result unboxes null, and a non-Integer result fails the cast;
                        // either one throws into the catch below and shows the generic data error.
                        // Any nonzero result shows the server's message instead.
                        if (((Integer) map.get("result")) == 0) {
                            startCountdown();
                        } else {
                            if (map.get("message").toString() != null) {
                                showMessageDialog(map.get("message").toString(), false);
                            } else {
                                showMessageDialog(getString(R.string.backdataerror), false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessageDialog(getString(R.string.backdataerror), false);
                    }
                    break;
                case 2:
                    try {
                        Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
                        if (((Integer) map.get("result")) == 0) {
                            // The flag is stored first; the non-cancelable success dialog then
                            // sends the user to log in again with the new number.
                            UserPrefs.setBindPhone(true);
                            showSuccessDialog("绑定成功，请使用新的手机号重新登录！");
                        } else {
                            if (map.get("message").toString() != null) {
                                showMessageDialog(map.get("message").toString(), false);
                            } else {
                                showMessageDialog(getString(R.string.backdataerror), false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessageDialog(getString(R.string.backdataerror), false);
                    }
                    break;
                case 9:
                    showMessageDialog(getString(R.string.backdataerror), false);
                    break;
                default:
                    break;
            }
        }
    }

}
