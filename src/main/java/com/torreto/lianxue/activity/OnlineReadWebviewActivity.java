/*
 * Shows one lesson's web page in a WebView, tracks how far the reader has scrolled, and lets the
 * reader add, edit, share and delete marks on selected text. The page and the activity talk both
 * ways: the activity calls page functions through javascript: URLs, and the page calls back
 * through the JsBridge object it is given. Mark and read-position requests run on worker threads
 * and hand their replies to MarkMessageHandler on the main looper, which updates markList and
 * redraws marks in the page. The note and share screens report back through onActivityResult,
 * keyed by result code, and a saved share image opens a popup of share targets. Leaving the page
 * uploads the read position first, unless startPosition is 1 or more.
 */
package com.torreto.lianxue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.MarkModel;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.view.CustomMenuWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the reading WebView and keeps markList in step with the marks drawn in the page, going by
 * mark id for every add, edit and delete.
 */
@SuppressLint("SetJavaScriptEnabled")
public class OnlineReadWebviewActivity extends BaseActivity {

    ImageButton backButton;
    CustomMenuWebView webView;
    WaitingDialog loadingDialog;
    AlertDialog messageDialog;
    /**
     * URL from the "url" extra; it is loaded once in onCreate.
     */
    private String pageUrl = "";//地址

    /**
     * Lesson id from the "lesid" extra; it is sent as "id" when loading marks and uploading the
     * read position, and passed to the note screen.
     */
    private int lessonId = 0;//课件ID

    /**
     * Latest scroll fraction reported by the page through onScrollChange, in 0 to 1; it is
     * uploaded by updateReadPosition when the reader leaves.
     */
    private double readPosition = 0;//阅读记录

    /**
     * Position from the "position" extra; below 1 the page is scrolled to it and reading is
     * tracked and uploaded on exit, at 1 or more neither happens and leaving just finishes.
     */
    private double startPosition = 0;//起始滑动位置

    /**
     * Marks known for this lesson, filled by the load reply and by note and share results;
     * JsBridge looks marks up here by id to fill the edit and share screens.
     */
    List<MarkModel> markList = new ArrayList<>();//标记列表

    /**
     * Set by onMarkClick just before deleteMark; both the worker thread and the delete reply read
     * it, so a second delete started before the first reply replaces it.
     */
    private int markId = 0;//删除用标记ID

    /**
     * Receives worker-thread results on the main looper; it is assigned at the end of onCreate,
     * and the requests that use it start only from later callbacks.
     */
    private Handler messageHandler;//处理消息类

    private String lessonName = "";//课件名称

    /**
     * Path of the image returned by the share screen under result code 4; shareTo attaches it only
     * when it is non-empty.
     */
    private String sharePicPath = "";//生成的分享长图的地址


    /**
     * Created in initShareListener, which showSharePopup calls before any share button can be
     * pressed.
     */
    private UMShareAPI shareApi;
    private UMShareListener shareListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before anything else so pageUrl, lessonId and startPosition are set
        // before the page load below uses them.
        readIntentExtras();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinereadactivity);

        loadingDialog = new WaitingDialog(this);

        backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the hardware back key: below 1 the position is uploaded and the
                // activity finishes after the request, at 1 or more it finishes at once.
                if (startPosition < 1) {
                    updateReadPosition();
                } else {
                    finish();
                }
            }
        });
        webView = (CustomMenuWebView) findViewById(R.id.webview);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
        webView.getSettings().setDomStorageEnabled(true);


        // Mixed-content mode exists only from API 21; here http resources are allowed inside an
        // https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) //5以上webview设置混合内容
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new ReadWebViewClient());

        // These labels are also the values compared in onActionSelected, so a label changed here
        // must be changed there as well.
        List<String> actions = new ArrayList<String>();
        actions.add("笔记");
        actions.add("分享");

        webView.setActionList(actions);
        webView.addJsInterface();
        webView.setActionSelectListener(new CustomMenuWebView.OnActionSelectListener() {
            @Override
            public void onActionSelected(String text, String selectText) {
                if ("笔记".equals(text)) {//添加标记
                    // The page answers callMarkCheck by calling JsBridge.onMarkChecked with the
                    // selection's text, position and expression.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:callMarkCheck();");
                        }
                    });

                } else {//分享操作
                    // Request code 4; the share screen comes back with result code 4 and an image
                    // path, which opens the share popup.
                    startActivityForResult(new Intent(OnlineReadWebviewActivity.this, OnlineReadShare.class).putExtra("lesname", lessonName).putExtra("text", selectText), 4);
                }
            }
        });
        // The bridge is added before loadUrl so the page can use window.JsBridge from its first
        // scripts.
        addJsBridge();

        loadingDialog.show();
        webView.loadUrl(pageUrl);

        messageHandler = new MarkMessageHandler(Looper.getMainLooper());
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode, not requestCode: 1 is a new mark, 2 an edited mark, 3 a deleted
        // mark and 4 a saved share image.
        switch (resultCode) {
            case 1://添加或编辑标记返回
                MarkModel mark = (MarkModel) data.getSerializableExtra("markmodel");
                final int id = mark.getId();
                final String type = mark.getExpression();
                // The new mark is added to markList and drawn in the page, so later clicks on it
                // in the page can find it by id.
                markList.add(mark);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The expression is escaped because it sits inside a single-quoted
                        // JavaScript string; the id is an int and needs no escaping.
                        webView.loadUrl("javascript:callMarkCreate('" + id + "','" + escapeJsString(type) + "');");
                    }
                });

                break;
            case 2://编辑标记返回
                MarkModel editedMark = (MarkModel) data.getSerializableExtra("markmodel");
                // The stored entry is updated field by field, keeping the same object, and the
                // page is not redrawn here.
                for (int i = 0; i < markList.size(); i++) {
                    if (markList.get(i).getId() == editedMark.getId()) {
                        markList.get(i).setText(editedMark.getText());
                        markList.get(i).setNote(editedMark.getNote());
                        markList.get(i).setPosition(editedMark.getPosition());
                        markList.get(i).setExpression(editedMark.getExpression());
                        markList.get(i).setDate(editedMark.getDate());
                    }
                }
                break;
            case 3://删除标记返回
                // Falls back to 0 when the extra is missing.
                final int removeId = data.getIntExtra("markid", 0);
                for (int i = 0; i < markList.size(); i++) {
                    if (markList.get(i).getId() == removeId) {
                        markList.remove(i);
                    }
                }
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:callMarkRemove('" + removeId + "');");
                    }
                });
                break;
            case 4://分享保存后返回
                sharePicPath = data.getStringExtra("path");
                showSharePopup();
                break;
        }

    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                // Works per UTF-16 char, so a character outside the BMP is written as two escapes,
                // one per surrogate, which JavaScript reads back as the same character.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void addJsBridge() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "JsBridge");
    }

    /**
     * Sends the delete request for markId on a new thread; a non-empty reply goes to the handler
     * as message 2, and an empty reply or an exception as message 9.
     */
    private void deleteMark() {
        //请求网络
        if (Ap.isNetworkAvailable()) {
            Thread postThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_removereadmarks);
                        Map params = new HashMap<String, String>();
                        params.put("id", String.valueOf(markId));

                        String response = Ap.postRequest(url, params, false, true);
                        Log.e("delMark", "str======" + response);
                        // "".equals(null) is false, so a null reply still reaches the second test,
                        // and both cases send message 9.
                        if ("".equals(response) || response == null) {
                            Message msg = Message.obtain();
                            msg.what = 9;
                            msg.obj = "";
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = response;
                            messageHandler.sendMessage(msg);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("delMark", "异常==" + e.getLocalizedMessage());
                        Message msg = Message.obtain();
                        msg.what = 9;
                        msg.obj = "";
                        messageHandler.sendMessage(msg);
                    }
                }
            });
            postThread.start();
        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }

    /**
     * Fetches every mark of the lesson on a worker thread; a reply goes to the handler as message
     * 1, and an empty reply or an exception as message 9, which shows the generic data error.
     */
    private void loadMarks() {//加载标记
        //请求网络
        if (Ap.isNetworkAvailable()) {
            loadingDialog.show();
            Thread postThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_getreadmarks);
                        Map params = new HashMap<String, String>();
                        params.put("id", String.valueOf(lessonId));

                        String response = Ap.postRequest(url, params, false, true);
                        Log.e("getMarks", "str======" + response);
                        if ("".equals(response) || response == null) {
                            loadingDialog.dismiss();
                            Message msg = Message.obtain();
                            msg.what = 9;
                            msg.obj = "";
                            messageHandler.sendMessage(msg);
                        } else {
                            loadingDialog.dismiss();
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = response;
                            messageHandler.sendMessage(msg);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        Log.e("getMarks", "异常==" + e.getLocalizedMessage());
                        Message msg = Message.obtain();
                        msg.what = 9;
                        msg.obj = "";
                        messageHandler.sendMessage(msg);
                    }
                }
            });
            postThread.start();
        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }

    /**
     * Uploads lessonId and readPosition, then broadcasts LESSONDETAIL_REFRESH and finishes the
     * activity. With no network only the settings dialog is shown and the activity stays open.
     */
    private void updateReadPosition() {//阅读记录上传
        Log.e("updateReadPosition", "position======" + readPosition);
        //请求网络
        if (Ap.isNetworkAvailable()) {

            Thread postThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_updatereadposition);
                        Map params = new HashMap<String, String>();
                        params.put("id", String.valueOf(lessonId));
                        params.put("position", String.valueOf(readPosition));

                        String response = Ap.postRequest(url, params, false, true);
                        Log.e("updateReadPosition", "id======" + lessonId + " // position=====" + readPosition);
                        Log.e("updateReadPosition", "str======" + response);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("updateReadPosition", "异常==" + e.getLocalizedMessage());
                    } finally {
                        // In finally, so the refresh broadcast and finish happen whether the
                        // upload succeeded, failed or threw.
                        Intent intent = new Intent();
                        intent.setAction("LESSONDETAIL_REFRESH");
                        sendBroadcast(intent);
                        finish();
                    }
                }
            });
            postThread.start();
        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }

    @SuppressLint("NewApi")
    private void scrollToSavedPosition(WebView webview) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:callScroll('" + startPosition + "');", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        logValue(value);
                    }

                    private void logValue(String value) {
                        Log.e("EvaluateJavascript", "onReceiveValue value=======" + value);
                    }
                });
            }
        });

    }

    /**
     * Dismisses the loading dialog when a page finishes, then sets up scrolling and marks after a
     * short delay, and cancels any load that hits an SSL error.
     */
    private class ReadWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView webview, String url) {
            webview.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(webview, url);
            loadingDialog.dismiss();

            // The 600 ms delay gives page scripts time to set up before the listeners are
            // injected, the scroll is restored and the marks are drawn.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    webView.addJsInterface();//注入js监听

                    // Scrolling to the saved position happens only while tracking is on; the marks
                    // below are loaded either way.
                    if (startPosition < 1) {//设置起始位置

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // evaluateJavascript exists from API 19, which is the first level
                                // above JELLY_BEAN_MR2; older levels run the same call as a
                                // javascript: URL with no result.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {

                                    scrollToSavedPosition(webView);
                                } else {
                                    webView.loadUrl("javascript:callScroll('" + startPosition + "');");
                                }

                            }
                        });
                    }
                    // Runs after every page finish, so a reload fetches the marks again; the load
                    // reply clears markList for that reason.
                    loadMarks();
                }
            }, 600);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();// 证书无效时不继续加载
        }

    }

    //通过addJavascriptInterface添加到js代码里面的回调类
    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Keeps the page's latest scroll fraction while tracking is on, for example "0.35" becomes
         * 0.35. An empty or null value leaves the last value, and text that isn't a number is
         * logged and ignored.
         */
        @JavascriptInterface
        public void onScrollChange(String position) {//滚动时的positon回调，0-1
            try {
                if (startPosition < 1) {
                    if (!"".equals(position) && position != null) {
                        readPosition = Double.parseDouble(position);
                    }
                } else {
                    // When tracking is off the value is held at 0; it is never uploaded then,
                    // because leaving skips updateReadPosition.
                    readPosition = 0;
                }

            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onMarkChecked(int id, String text, double position, String expression) {//点击笔记回调函数
            try {
                if (id == 0) {
                    startActivityForResult(new Intent(OnlineReadWebviewActivity.this, OnlineReadNote.class).
                            putExtra("id", lessonId).putExtra("text", text).
                            putExtra("position", position).putExtra("expression", expression), 1);
                }
                Log.e("jsinter_markChecked", "status=====" + id + " // text======" + text + " // position=====" + position + " // expression=====" + expression);
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }

        }

        @JavascriptInterface
        public void onMarkClick(int id, int which) {//点击标记回调函数
            try {
                Log.e("onMarkClick", "id=====" + id + " // which=====" + which);

                // The mark must be in markList; an id not found there opens nothing.
                if (which == 1) {//笔记编辑
                    for (int i = 0; i < markList.size(); i++) {
                        if (id == markList.get(i).getId()) {
                            startActivityForResult(new Intent(OnlineReadWebviewActivity.this, OnlineReadNote.class).
                                            putExtra("id", lessonId).
                                            putExtra("text", markList.get(i).getText()).
                                            putExtra("position", markList.get(i).getPosition()).
                                            putExtra("expression", markList.get(i).getExpression()).
                                            putExtra("isEdit", true).
                                            putExtra("note", markList.get(i).getNote()).
                                            putExtra("markid", markList.get(i).getId())
                                    , 2);
                        }
                    }
                } else if (which == 2) {//分享
                    for (int i = 0; i < markList.size(); i++) {
                        if (markList.get(i).getId() == id) {
                            startActivityForResult(new Intent(OnlineReadWebviewActivity.this, OnlineReadShare.class).putExtra("lesname", lessonName).putExtra("text", markList.get(i).getText()).putExtra("note", markList.get(i).getNote()).putExtra("date", markList.get(i).getDate()), 4);
                        }
                    }
                } else {//删除标记
                    // deleteMark reads the id from the field on its thread, and the reply handler
                    // reads it again to remove the mark.
                    markId = id;
                    deleteMark();
                }
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
            }

        }
    }


    /*-------------------------------处理Json---------------------------------*/

    class MarkMessageHandler extends Handler {

        /**
         * Bound to the main looper, so replies posted by worker threads are handled on the UI
         * thread, where markList and the WebView are changed.
         */
        public MarkMessageHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {

            // 1 is the mark load reply, 2 the delete reply and 9 an empty reply or a failed
            // request.
            switch (msg.what) {

                case 1://加载标记返回
                    try {
                        Map resultMap = Ap.parseJsonToMap(msg.obj.toString());
                        // A reply with no "result" key throws on the Integer cast and lands in the
                        // catch, which shows the generic data error.
                        int result = (Integer) resultMap.get("result");
                        if (result == 0) {
                            JSONArray array = new JSONArray(resultMap.get("value").toString());
                            // A reload or redirect loads the marks again; the list starts over, so none is kept twice.
                            markList.clear();
                            // Every field is read with getInt, getString or getDouble, so one
                            // entry missing a key throws and stops the load, keeping the marks
                            // added before it.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                MarkModel markModel = new MarkModel();
                                markModel.setId(object.getInt("id"));
                                markModel.setText(object.getString("text"));
                                markModel.setNote(object.getString("note"));
                                markModel.setPosition(object.getDouble("position"));
                                markModel.setExpression(object.getString("expression"));
                                markModel.setDate(object.getString("date"));
                                markList.add(markModel);
                            }
                            // Each mark is drawn in the page by id and escaped expression, the
                            // same call used when a mark is added.
                            for (int i = 0; i < markList.size(); i++) {
                                final int id = markList.get(i).getId();
                                final String type = markList.get(i).getExpression();
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:callMarkCreate('" + id + "','" + escapeJsString(type) + "');");
                                    }
                                });

                            }


                        } else {
                            // A reply with no "message" key throws on toString, and the catch then
                            // shows the generic data error.
                            if (resultMap.get("message").toString() != null) {
                                showMessageDialog(resultMap.get("message").toString(), false);
                            } else {
                                showMessageDialog(getString(R.string.backdataerror), false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessageDialog(getString(R.string.backdataerror), false);
                    }
                    break;
                case 2://删除标记返回
                    try {
                        Map resultMap = Ap.parseJsonToMap(msg.obj.toString());
                        int result = (Integer) resultMap.get("result");
                        if (result == 0) {
                            // The mark is removed locally only after the server reports result 0,
                            // and then from the page by the same id.
                            for (int i = 0; i < markList.size(); i++) {
                                if (markList.get(i).getId() == markId) {
                                    markList.remove(i);
                                }
                            }
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // markId is read when the runnable runs, not when it is
                                    // posted.
                                    webView.loadUrl("javascript:callMarkRemove('" + markId + "');");
                                }
                            });
                        } else {
                            if (resultMap.get("message").toString() != null) {
                                showMessageDialog(resultMap.get("message").toString(), false);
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

    /**
     * Shows a bottom popup with four share targets for the image at sharePicPath. Each target
     * dismisses the popup, checks that the app it needs is installed, and then calls shareTo or
     * shows a toast.
     */
    private void showSharePopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.sharepopwindow, null);

        final PopupWindow popupWindow = new PopupWindow(layout,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);


        // Anchored to the WebView at the bottom edge with no offset.
        popupWindow.showAtLocation((View) findViewById(R.id.webview), Gravity.BOTTOM, 0, 0); // 需要指定Gravity，默认情况是center.
        final ImageView iv_QQ = (ImageView) layout.findViewById(R.id.qq_iv);
        ImageView iv_Space = (ImageView) layout.findViewById(R.id.space_iv);
        ImageView iv_Weixin = (ImageView) layout.findViewById(R.id.weixin_iv);
        ImageView iv_Friend = (ImageView) layout.findViewById(R.id.friend_iv);

        // Creates shareApi and shareListener again each time the popup opens, before any click can
        // use them.
        initShareListener();


        iv_QQ.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                boolean isinstall = shareApi.isInstall(OnlineReadWebviewActivity.this, SHARE_MEDIA.QQ);
                if (isinstall) {
                    shareTo(SHARE_MEDIA.QQ);
                } else {
                    Toast.makeText(OnlineReadWebviewActivity.this, "当前设备尚未安装QQ！", Toast.LENGTH_SHORT).show();

                }


            }
        });
        iv_Space.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The QZONE target checks for the QQ app, and the friend-circle target below
                // checks for the WEIXIN app, because each is shared through that same app.
                boolean isinstall = shareApi.isInstall(OnlineReadWebviewActivity.this, SHARE_MEDIA.QQ);
                if (isinstall) {
                    shareTo(SHARE_MEDIA.QZONE);
                } else {
                    Toast.makeText(OnlineReadWebviewActivity.this, "当前设备尚未安装QQ！", Toast.LENGTH_SHORT).show();

                }

            }
        });

        iv_Weixin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                boolean isinstall = shareApi.isInstall(OnlineReadWebviewActivity.this, SHARE_MEDIA.WEIXIN);
                if (isinstall) {
                    shareTo(SHARE_MEDIA.WEIXIN);
                } else {
                    Toast.makeText(OnlineReadWebviewActivity.this, "当前设备尚未安装微信！", Toast.LENGTH_SHORT).show();

                }


            }
        });
        iv_Friend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                boolean isinstall = shareApi.isInstall(OnlineReadWebviewActivity.this, SHARE_MEDIA.WEIXIN);
                if (isinstall) {
                    shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    Toast.makeText(OnlineReadWebviewActivity.this, "当前设备尚未安装微信！", Toast.LENGTH_SHORT).show();

                }

            }
        });

        TextView tv_cancel = (TextView) layout.findViewById(R.id.cancel_tv);
        tv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                System.out.println("popWindow消失");
            }
        });

    }

    /**
     * Builds and sends a share through the social SDK with the listener's toasts as feedback.
     * QZONE is sent through the QQ platform, while the media branch below still tests the original
     * platform value.
     */
    private void shareTo(SHARE_MEDIA platform) {
        // QQ空间通过QQ平台分享
        SHARE_MEDIA sharePlatform = platform == SHARE_MEDIA.QZONE ? SHARE_MEDIA.QQ : platform;


        ShareAction share = new ShareAction(this).setPlatform(sharePlatform).setCallback(shareListener);

        // Without an image path no title or media is set, and the share is sent as it is.
        if (!("".equals(sharePicPath)) && (sharePicPath != null)) {
            if (platform == SHARE_MEDIA.QQ) {// 分享图片
                share.withTitle("阅读分享").withMedia(new UMImage(OnlineReadWebviewActivity.this, BitmapFactory.decodeFile(sharePicPath)));
            } else if (platform == SHARE_MEDIA.QZONE) {
                share.withMedia(new UMImage(OnlineReadWebviewActivity.this, BitmapFactory.decodeFile(sharePicPath)));
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                share.withTitle("阅读分享").withMedia(new UMImage(OnlineReadWebviewActivity.this, BitmapFactory.decodeFile(sharePicPath)));
            } else {
                // Only WEIXIN_CIRCLE reaches this branch; the second argument is empty, so the
                // title comes out as "阅读分享 ：".
                share.withTitle(String.format(Locale.getDefault(), "%1$s：%2$s", "阅读分享 ", "")).withMedia(new UMImage(OnlineReadWebviewActivity.this, BitmapFactory.decodeFile(sharePicPath)));
            }
        }


        share.share();
    }

    /**
     * Gets the UMShareAPI for this activity and a listener that shows a toast for success, error
     * and cancel.
     */
    private void initShareListener() {
        shareApi = UMShareAPI.get(this);
        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(OnlineReadWebviewActivity.this, "已成功分享！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(OnlineReadWebviewActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(OnlineReadWebviewActivity.this, "已取消分享!", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Shows a custom message dialog unless the activity is finishing. A network message gets a
     * cancel button and a confirm button that opens network settings, and other messages get a
     * single confirm button.
     */
    private void showMessageDialog(String message, final boolean isNetMessage) {
        if (isFinishing()) {
            return;
        }
        messageDialog = new AlertDialog.Builder(this).create();
        messageDialog.show();
        Window window = messageDialog.getWindow();
        // The content view is set after show() so that the custom layout takes the place of the
        // one the dialog builds when it is shown.
        window.setContentView(R.layout.messagedialog);
        TextView tvMessage = (TextView) window.findViewById(R.id.content_tv);
        Button btnConfirm = (Button) window.findViewById(R.id.confirm_btn);
        Button btnCancel = (Button) window.findViewById(R.id.cancle_btn);
        tvMessage.setText(message);
        if (isNetMessage) {
            btnCancel.setVisibility(View.VISIBLE);
            btnConfirm.setText("设置网络");
        } else {
            btnCancel.setVisibility(View.GONE);
            btnConfirm.setText("确认");
        }

        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetMessage) {
                    messageDialog.dismiss();
                    Ap.openNetworkSettings(OnlineReadWebviewActivity.this);
                } else {
                    messageDialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (startPosition < 1) {
                updateReadPosition();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Missing extras fall back to lessonId 0 and startPosition 0, which keeps tracking on; pageUrl
     * and lessonName are null when absent.
     */
    private void readIntentExtras() {
        pageUrl = getIntent().getStringExtra("url");
        lessonId = getIntent().getIntExtra("lesid", 0);
        startPosition = getIntent().getDoubleExtra("position", 0);
        lessonName = getIntent().getStringExtra("lesname");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) webView.dismissActionMode();
    }
}
