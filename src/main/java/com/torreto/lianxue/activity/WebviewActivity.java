/*
 * Shows a web page inside the app in one of three modes chosen by intent extras: a plain URL page,
 * a news item, or a game stage. News mode first fetches the item's detail on a worker thread, then
 * loads the URL it returns and wires up the favourite toggle and share popup. Game mode exposes a
 * JavaScript bridge whose stage-finish callback submits the right and wrong counts and opens a
 * result screen. Every worker thread reports back by posting a Message to a main-looper handler,
 * using codes 1 to 4 for success and 9 for failure. A chrome client shows full-screen page video
 * in an overlay, and the back key closes that overlay first.
 */
package com.torreto.lianxue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * State is shared across modes: url starts as the intent extra, is replaced by the news detail
 * reply, and is then reused by shareTo as the share target, so its value depends on whether the
 * detail has arrived yet.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebviewActivity extends BaseActivity {
    /**
     * Extras are read first so that isNews, isGame, title and url are set before the view setup
     * and the load branch below use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        readIntentExtras();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewactivity);
        // One loading dialog serves every request in this screen; it is shown before a load and
        // dismissed in onPageFinished or by the worker threads, on success and failure alike.
        loadingHelper = new WaitingDialog(this);
        titleLeftButton = (ImageButton) findViewById(R.id.im_titlebar_left);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title_tv);
        favorButton = (ImageView) findViewById(R.id.favor_btn);
        shareButton = (ImageView) findViewById(R.id.share_btn);

        // In news mode the favourite button is shown but gets no click listener here; case 1 of
        // the handler attaches one once the detail reply says whether the item is already a
        // favourite.
        if (isNews) {

            titleView.setText("");
            favorButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(title);
            favorButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        }

        //分享
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showShareMenu();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.getSettings().setJavaScriptEnabled(true);


        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode and its constants exist only from Lollipop (API 21), so the call is
        // guarded; on older versions the WebView keeps its default mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // A wide viewport together with overview mode makes the page use its own viewport width
        // and start zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        //设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        //扩大比例的缩放
        webView.getSettings().setLoadWithOverviewMode(true);
        //不缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // WebPageClient dismisses the loading dialog when a page finishes, and ChromeClient takes
        // over full-screen video requests from the page.
        webView.setWebViewClient(new WebPageClient());
        webView.setWebChromeClient(new ChromeClient());

        //获取当前的主线程Looper:
        handler = new MessageHandler(Looper.getMainLooper());

        // News mode loads nothing yet, because the URL to show comes from the detail reply. In
        // game mode the bridge is registered before loadUrl so the JsBridge object already exists
        // when the page's scripts first run.
        if (isNews) {

            loadNewsDetail();
        } else {

            if (isGame) {

                registerJsBridge();
            }
            loadingHelper.show();
            webView.loadUrl(url);
        }
    }

    /**
     * Match-parent parameters, shared by the video container in the decor view and by the custom
     * view inside that container.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * A non-null customView means full-screen video is showing; showCustomView, hideCustomView and
     * the back key all branch on this.
     */
    private View customView;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    private class ChromeClient extends WebChromeClient {
        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(WebviewActivity.this);
            frameLayout
                    .setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
            return frameLayout;
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }

    /**
     * Landscape is requested before the duplicate check, so it applies even when a second request
     * is turned away. A second request while one view is up is ended at once through its own
     * callback, and the first view stays.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // 1. Stash the current state
        customView = view;


        // 2. Stash the custom view callback
        customViewCallback = callback;

        // 3. Add the custom view to the view hierarchy
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // The container goes into the window's decor view rather than the layout, so it covers the
        // title bar and the WebView alike.
        customViewContainer = new VideoContainer(this);
        customViewContainer.addView(customView, FULL_SCREEN_PARAMS);
        decor.addView(customViewContainer, FULL_SCREEN_PARAMS);

        // 4. Hide the status bar
        setFullscreen(false);
    }

    /**
     * Black full-screen holder for page video. Because onTouchEvent always returns true, touches
     * that the video view does not use stop here and never reach the page underneath.
     */
    static class VideoContainer extends FrameLayout {
        public VideoContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(
                    android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * Portrait is requested before the null check, so it runs even when no video is showing. The
     * teardown restores the window flags, removes the overlay, clears the stored view, and only
     * then tells the WebView through the saved callback that full-screen has ended.
     */
    private void hideCustomView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 1. Check if the custom view is currently displayed
        if (customView == null)
            return;

        // 2. Remove the custom view from the view hierarchy
        setFullscreen(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;

        // 3. Reset the custom view to its original state
        customView = null;

        // 4. Invoke the custom view callback
        customViewCallback.onCustomViewHidden();

        // 5. Restore the webview
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * restore为true时清除全屏标志，为false时进入全屏
     */
    private void setFullscreen(boolean restore) {
        // The mask limits setFlags to the fullscreen bit. With restore true the flags are 0 and
        // the bit is cleared; with restore false the flags equal the mask and the bit is set; all
        // other window flags are left alone.
        int flags = restore ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Back is handled in priority order: close full-screen video, then step back in WebView
     * history, then close the screen. The key is always consumed, and other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    hideCustomView();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                ret = true;
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * 关卡作答
     */
    private void submitStageAnswer() {

        if (Ap.isNetworkAvailable()) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_answerstage);
                        Log.e("answerStage", "stageid======" + stageId
                                + " // right====" + rightCount
                                + " // wrong=====" + wrongCount
                        );
                        Map<String, String> map = new HashMap<String, String>();

                        // Parameters sent: id is the stageid intent extra (0 if missing), and
                        // right and wrong are the counts last passed in by the page.
                        map.put("id", String.valueOf(stageId));
                        map.put("right", String.valueOf(rightCount));
                        map.put("wrong", String.valueOf(wrongCount));
                        String response = Ap.postRequest(url, map, false, true);
                        Log.e("answerStage", "str======" + response);
                        // "".equals(null) is false, so a null reply reaches the second test; null
                        // and empty both end as code 9.
                        if ("".equals(response) || response == null) {

                            Message message = Message.obtain();

                            message.what = 9;
                            message.obj = "";
                            handler.sendMessage(message);
                        } else {

                            Message message = Message.obtain();

                            message.what = 4;
                            message.obj = response;
                            handler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("answerStage", "异常==" + e.getLocalizedMessage());

                        Message message = Message.obtain();

                        message.what = 9;
                        message.obj = "";
                        handler.sendMessage(message);
                    }

                }
            }).start();

        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }

    }


    /**
     * 注册JS到Webkit中
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void registerJsBridge() {
        // JavaScript is already enabled in onCreate; it is set again here so the bridge also works
        // when this method is called on its own.
        webView.getSettings().setJavaScriptEnabled(true);

        // Scripts in the page can reach the object as window.JsBridge. On API 17 and above only
        // methods marked @JavascriptInterface, here onStageFinish, can be called from JavaScript.
        webView.addJavascriptInterface(new JsBridge(this), "JsBridge");
    }

    /**
     * 加载新闻详情
     */
    private void loadNewsDetail() {

        if (Ap.isNetworkAvailable()) {
            loadingHelper.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_getnewsdetail);

                        Map<String, String> map = new HashMap<String, String>();

                        map.put("id", String.valueOf(newsId));
                        String response = Ap.postRequest(url, map, false, true);
                        Log.e("getNewsDetail", "str======" + response);
                        if ("".equals(response) || response == null) {

                            loadingHelper.dismiss();

                            Message message = Message.obtain();

                            message.what = 9;
                            message.obj = "";
                            handler.sendMessage(message);
                        } else {

                            loadingHelper.dismiss();

                            Message message = Message.obtain();

                            message.what = 1;
                            message.obj = response;
                            handler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingHelper.dismiss();
                        Log.e("getNewsDetail", "异常==" + e.getLocalizedMessage());

                        Message message = Message.obtain();

                        message.what = 9;
                        message.obj = "";
                        handler.sendMessage(message);
                    }

                }
            }).start();
        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }

    /**
     * 移除收藏
     */
    private void removeFavor() {

        if (Ap.isNetworkAvailable()) {
            loadingHelper.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_newsremovefavor);

                        Map<String, String> map = new HashMap<String, String>();

                        map.put("id", String.valueOf(newsId));
                        String response = Ap.postRequest(url, map, false, true);
                        Log.e("removeFavor", "str======" + response);
                        if ("".equals(response) || response == null) {

                            loadingHelper.dismiss();

                            Message message = Message.obtain();

                            message.what = 9;
                            message.obj = "";
                            handler.sendMessage(message);
                        } else {

                            loadingHelper.dismiss();

                            Message message = Message.obtain();

                            message.what = 2;
                            message.obj = response;
                            handler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingHelper.dismiss();
                        Log.e("removeFavor", "异常==" + e.getLocalizedMessage());

                        Message message = Message.obtain();

                        message.what = 9;
                        message.obj = "";
                        handler.sendMessage(message);
                    }

                }
            }).start();

        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }

    }

    /**
     * 添加收藏
     */
    private void addFavor() {
        if (Ap.isNetworkAvailable()) {
            loadingHelper.show();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_newsaddfavor);
                        Map<String, String> map = new HashMap<String, String>();

                        map.put("id", String.valueOf(newsId));
                        String response = Ap.postRequest(url, map, false, true);
                        Log.e("addFavor", "str======" + response);
                        if ("".equals(response) || response == null) {

                            loadingHelper.dismiss();

                            Message message = Message.obtain();

                            message.what = 9;
                            message.obj = "";
                            handler.sendMessage(message);
                        } else {

                            loadingHelper.dismiss();

                            Message message = Message.obtain();

                            message.what = 3;
                            message.obj = response;
                            handler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingHelper.dismiss();
                        Log.e("addFavor", "异常==" + e.getLocalizedMessage());

                        Message message = Message.obtain();

                        message.what = 9;
                        message.obj = "";
                        handler.sendMessage(message);
                    }

                }
            }).start();

        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }

    }

    /**
     * 显示分享
     */
    private void showShareMenu() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View shareView = inflater.inflate(R.layout.sharepopwindow, null);

        final PopupWindow popupWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable so the popup takes key and touch focus, and the back key dismisses it; the
        // background drawable supplies the tinted backdrop behind the icons.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAtLocation((View) findViewById(R.id.webview), Gravity.BOTTOM, 0, 0);

        ImageView qqShareIcon = (ImageView) shareView.findViewById(R.id.qq_iv);
        ImageView spaceShareIcon = (ImageView) shareView.findViewById(R.id.space_iv);
        ImageView weixinShareIcon = (ImageView) shareView.findViewById(R.id.weixin_iv);
        ImageView friendShareIcon = (ImageView) shareView.findViewById(R.id.friend_iv);

        TextView cancelTv = (TextView) shareView.findViewById(R.id.cancel_tv);

        initShareListener();

        qqShareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (shareApi.isInstall(WebviewActivity.this, SHARE_MEDIA.QQ)) {
                    shareTo(SHARE_MEDIA.QQ);
                } else {
                    Toast.makeText(WebviewActivity.this, "当前设备尚未安装QQ！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The QZONE target is gated on the QQ install check, and the WEIXIN_CIRCLE target below on
        // the WEIXIN check, not on their own platform constants.
        spaceShareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (shareApi.isInstall(WebviewActivity.this, SHARE_MEDIA.QQ)) {
                    shareTo(SHARE_MEDIA.QZONE);
                } else {
                    Toast.makeText(WebviewActivity.this, "当前设备尚未安装QQ！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        weixinShareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (shareApi.isInstall(WebviewActivity.this, SHARE_MEDIA.WEIXIN)) {
                    shareTo(SHARE_MEDIA.WEIXIN);
                } else {
                    Toast.makeText(WebviewActivity.this, "当前设备尚未安装微信！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        friendShareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (shareApi.isInstall(WebviewActivity.this, SHARE_MEDIA.WEIXIN)) {
                    shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    Toast.makeText(WebviewActivity.this, "当前设备尚未安装微信！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                System.out.println("popWindow消失");
            }
        });
    }

    /**
     * Results from activities the share SDK launched are forwarded to UMShareAPI so it can finish
     * the share and invoke shareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 分享到平台
     */
    private void shareTo(SHARE_MEDIA platform) {

        ShareAction shareAction = new ShareAction(WebviewActivity.this)
                .setPlatform(platform)
                .setCallback(shareListener);
        //上面是分享的平台和分享回调

        if (title != null) {

            if (platform == SHARE_MEDIA.QQ) {

                shareAction.withText(title)//分享文字
                        .withTitle("新闻分享") //分享标题
                        .withMedia(new UMImage(WebviewActivity.this, thumbUrl))
                        .withTargetUrl(url);

            } else if (platform == SHARE_MEDIA.QZONE) {

                shareAction.withText(title)//分享文字
                        .withTitle("新闻分享") //分享标题
                        .withMedia(new UMImage(WebviewActivity.this, thumbUrl))
                        .withTargetUrl(url);

            } else if (platform == SHARE_MEDIA.WEIXIN) {

                shareAction.withText(title)//分享文字
                        .withTitle("新闻分享") //分享标题
                        .withMedia(new UMImage(WebviewActivity.this, thumbUrl))
                        .withTargetUrl(url);

            } else {

                shareAction.withText(title)//分享文字
                        .withTitle(String.format(Locale.getDefault(), "%1$s：%2$s", "新闻分享 ", title)) //分享标题
                        .withMedia(new UMImage(WebviewActivity.this, thumbUrl))
                        .withTargetUrl(url);
            }
        }


        shareAction.share();
    }

    private UMShareAPI shareApi;
    private UMShareListener shareListener;

    /**
     * Builds the SDK handle and the callback that turns a share's result, error or cancel into a
     * short toast.
     */
    private void initShareListener() {
        shareApi = UMShareAPI.get(WebviewActivity.this);
        shareListener = new UMShareListener() {

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(WebviewActivity.this, "已成功分享！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(WebviewActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(WebviewActivity.this, "已取消分享!", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Client used for every load in this WebView: links stay inside it, the loading dialog is
     * closed when any page finishes, and certificate errors stop the load.
     */
    private class WebPageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The base implementation returns false, so every link is loaded in this WebView
            // rather than handed to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);

            super.onPageFinished(view, url);

            // This runs for every finished page, including later navigations; dismissing a dialog
            // that is already hidden is harmless.
            loadingHelper.dismiss();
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
            // cancel() refuses the connection when the certificate check fails, so such pages are
            // not shown.
            handler.cancel();
        }
    }

    /**
     * 操作辅助类</br>
     * 手机JS桥
     */
    public class JsBridge {
        private Context hostContext;

        public JsBridge(Context context) {
            this.hostContext = context;
        }

        /**
         * 关卡结束回调
         */
        @JavascriptInterface
        public void onStageFinish(int rightCount, int wrongCount) {

            try {
                WebviewActivity.this.rightCount = rightCount;
                WebviewActivity.this.wrongCount = wrongCount;
                submitStageAnswer();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on the main looper, so each case can update views and show dialogs. Codes: 1 news
     * detail, 2 favourite removed, 3 favourite added, 4 stage result, 9 request failed. Messages
     * that arrive once the activity is finishing are dropped, which also keeps case 1 from using
     * the WebView after onDestroy has destroyed it.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1: {

                    try {
                        // Each reply is a JSON object whose "result" must be the Integer 0 for
                        // success. A missing or non-Integer result throws inside the try, so it
                        // falls into the catch and shows the generic error dialog. On success,
                        // "value" holds a second JSON string that is parsed again.
                        Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());


                        int result = (Integer) map.get("result");

                        if (result == 0) {
                            String contentStr = map.get("value").toString();

                            JSONObject object = new JSONObject(contentStr);

                            // isFavorite picks both the icon and the click action: a favourite
                            // shows favor_icon and a click removes it; otherwise nofavor_icon is
                            // shown and a click adds it.
                            boolean isFavor = object.getBoolean("isFavorite");
                            if (isFavor) {

                                favorButton.setImageResource(R.drawable.favor_icon);

                                favorButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        removeFavor();
                                    }
                                });
                            } else {

                                favorButton.setImageResource(R.drawable.nofavor_icon);

                                favorButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        addFavor();
                                    }
                                });
                            }
                            // The reply's thumbnail and URL replace the fields used by shareTo,
                            // and that URL is what gets loaded, so in news mode the intent's url
                            // extra is never shown.
                            thumbUrl = object.getString("thumb");

                            url = object.getString("url");

                            webView.loadUrl(url);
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

                }
                break;
                case 2: {
                    try {
                        Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());


                        int result = (Integer) map.get("result");

                        if (result == 0) {

                            favorButton.setImageResource(R.drawable.nofavor_icon);

                            favorButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    addFavor();
                                }
                            });

                            // The shared Ap.isFavorChanged flag is set on removal only; case 3
                            // leaves it as it is.
                            Ap.isFavorChanged = true;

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
                }
                break;
                case 3: {

                    try {
                        Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());


                        int result = (Integer) map.get("result");

                        if (result == 0) {

                            favorButton.setImageResource(R.drawable.favor_icon);

                            favorButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    removeFavor();
                                }
                            });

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

                }
                break;
                case 4: {
                    try {
                        Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());

                        int result = (Integer) map.get("result");

                        if (result == 0) {
                            String valueStr = map.get("value").toString();

                            JSONObject object = new JSONObject(valueStr);

                            // Rating, duration and the next stage's id and isEnable flag are
                            // passed to Mission_Result under the keys thisid, rating, time, nextid
                            // and nextisEnable. finish() then takes this screen off the back
                            // stack, so back does not return to the finished stage.
                            int star = object.getInt("rating");
                            int costTime = object.getInt("duration");
                            JSONObject nextStageObj = object.getJSONObject("next");
                            int nextstageid = nextStageObj.getInt("id");
                            boolean nextIsenable = nextStageObj.getBoolean("isEnable");

                            startActivity(new Intent(WebviewActivity.this, Mission_Result.class)
                                    .putExtra("thisid", stageId)
                                    .putExtra("rating", star)
                                    .putExtra("time", costTime)
                                    .putExtra("nextid", nextstageid)
                                    .putExtra("nextisEnable", nextIsenable));

                            finish();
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
                }
                break;
                case 9: {
                    showMessageDialog(getString(R.string.backdataerror), false);
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * 显示message对话框
     *
     * @param message      信息
     * @param isNetMessage 判断是否是网络情况
     */
    private void showMessageDialog(String message, boolean isNetMessage) {
        messageDialog = new AlertDialog.Builder(this).create();
        messageDialog.show();
        Window messageWindow = messageDialog.getWindow();
        messageWindow.setContentView(R.layout.messagedialog);
        TextView contentTv = (TextView) messageWindow.findViewById(R.id.content_tv);
        contentTv.setText(message);
        final boolean isNet = isNetMessage;
        Button confirmBtn = (Button) messageWindow.findViewById(R.id.confirm_btn);
        Button cancleBtn = (Button) messageWindow.findViewById(R.id.cancle_btn);
        // For network messages the confirm button opens network settings and a cancel button is
        // shown; otherwise a single confirm button only closes the dialog.
        if (isNet) {

            cancleBtn.setVisibility(View.VISIBLE);
            confirmBtn.setText("设置网络");
        } else {

            cancleBtn.setVisibility(View.GONE);
            confirmBtn.setText("确认");
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isNet) {

                    messageDialog.dismiss();
                    Ap.openNetworkSettings(WebviewActivity.this);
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
     * pauseTimers pauses layout, parsing and JavaScript timers for all WebViews in the process,
     * not only this one, so it is paired with resumeTimers in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.resumeTimers();
        webView.onResume();
    }


    /**
     * The WebView is destroyed before the superclass teardown, and the field is cleared so this
     * activity no longer holds the destroyed view.
     */
    @Override
    protected void onDestroy() {
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * 读取传递给此Activity的参数
     */
    private void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");  //地址

        isNews = getIntent().getBooleanExtra("isNews", false);
        if (isNews) {
            newsId = getIntent().getIntExtra("id", 0);  //新闻的id
        }
        isGame = getIntent().getBooleanExtra("isGame", false);
        if (isGame) {
            stageId = getIntent().getIntExtra("stageid", 0);
        }
    }

    /**
     * Holds the most recent dialog from showMessageDialog; its button listeners dismiss whatever
     * this field holds when they are clicked.
     */
    AlertDialog messageDialog;

    private String title = "";
    private String url = "";
    private String thumbUrl = "";
    private boolean isNews = false;  //是否是新闻，默认否
    private int newsId = 0;
    private boolean isGame = false;  //默认不是游戏
    private int stageId = 0;
    /**
     * Written by JsBridge.onStageFinish on the bridge thread and read by the submission thread
     * that submitStageAnswer starts right after.
     */
    private int rightCount = 0;
    private int wrongCount = 0;

    WebView webView;
    TextView titleView;
    ImageView favorButton;
    ImageView shareButton;
    WaitingDialog loadingHelper;
    ImageButton titleLeftButton;
    /**
     * A MessageHandler bound to the main looper, created in onCreate before any worker thread can
     * post to it.
     */
    private Handler handler;
}
