/*
 * Runs one timed test over a paper: a worker thread fetches the paper's questions, and each
 * question's page is shown in a WebView that reports its answer through a JavaScript bridge. When
 * the user moves forward, the answer is posted to the server. When the last one succeeds, the
 * whole test is submitted and the result screen opens. Every network call runs on its own thread
 * and returns its response to ResponseHandler on the main looper as message 1 (questions), 2
 * (answer saved), 3 (test finished) or 9 (empty response or exception). The handlers share a
 * 1-based currentIndex, the questions list, a parallel answerRecords list and answerString, which
 * the bridge overwrites.
 */
package com.torreto.lianxue.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lianxue.R;
import com.torreto.lianxue.application.Ap;
import com.torreto.lianxue.model.AnswerRecord;
import com.torreto.lianxue.model.ExerciseResult;
import com.torreto.lianxue.model.MistakeItem;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.util.ClickGuard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答题页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class AnswerActivity extends BaseActivity {
    //试卷Id
    private int paperId = 0;
    //当前题目顺序
    private int currentIndex = 1;
    //返回按钮
    ImageButton backButton;
    //显示题目序号
    TextView orderText;
    //显示作答时间
    TextView timeText;
    //显示题目详情
    WebView webView;
    //上一题按钮
    LinearLayout preButton;
    //下一题按钮
    LinearLayout nextButton;
    //提交按钮
    TextView submitButton;
    //总作答时间
    private int elapsedSeconds = 0;
    //单题作答时间
    private int questionSeconds = 0;
    //测试Id
    private int testId = 0;
    //试题实例列表
    List<MistakeItem> questions = new ArrayList<>();
    //答案字符串
    private String answerString = "";
    //等待对话框
    WaitingDialog loadingDialog;
    //标志题目是否被加载了
    private boolean pageLoaded = false;
    //当前试题ID
    private int currentQuestionId = 0;
    //处理对象
    private Handler handler;
    //对话框
    AlertDialog dialog;
    //定义答案记录列表
    List<AnswerRecord> answerRecords = new ArrayList<>();

    /**
     * 创建页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //读取试卷Id
        readPaperId();
        // The paper id is read first so that loadQuestions, called at the end of this method,
        // sends the right id.
        super.onCreate(savedInstanceState);
        //指定布局视图
        setContentView(R.layout.answeractivity);
        //构造等待对话框实例
        loadingDialog = new WaitingDialog(this);
        backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
        //返回按钮监听处理
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title-bar back arrow goes through the same confirmation as the hardware back
                // key in onKeyDown.
                showQuitDialog();
            }
        });
        orderText = (TextView) findViewById(R.id.order_tv);
        timeText = (TextView) findViewById(R.id.time_tv);
        webView = (WebView) findViewById(R.id.webview);
        preButton = (LinearLayout) findViewById(R.id.pre_btn);
        nextButton = (LinearLayout) findViewById(R.id.next_btn);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        //初始化有关视图
        preButton.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The question pages are driven by the page functions callAnswer and callSetAnswer, so
        // JavaScript must be on before any page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码
        webView.getSettings().setDomStorageEnabled(true);
        //处理网络图片加载(21以上设置允许加载)
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets plain-HTTP resources such as images load inside HTTPS question pages; the
            // setting only exists from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //设置上一题按钮点击监听事件
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否为第一道题目,如果是第一道题目则不允许切换多余判定动作
                if (currentIndex!=1){
                    //切换显示上一道题目
                    currentIndex--;
                    //显示当前页
                    showQuestion();
                }
            }
        });
        //设置下一题按钮以及提交按钮
        nextButton.setOnClickListener(new View.OnClickListener() {
            //设置监听事件
            @Override
            public void onClick(View v) {
                //判断是否为最后一道题目,如果是则不允许切换多余判定动作
                if (currentIndex==questions.size()){
                    //最后一道题目无任何作用
                }else{
                    //防重复点击
                    if (!ClickGuard.isFastClick()){
                        //通知页面回传当前答案
                        webView.loadUrl("javascript:callAnswer();");

                        // The handler is built on the main thread inside onClick, so postAnswer
                        // also runs on the main thread and can show its dialog.
                        new android.os.Handler().postDelayed(new Runnable(){
                            public void run() {
                                //0.3秒后执行代码块
                                postAnswer();
                            }
                        },300);
                    }
                }
            }
        });
        //提交按钮
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防重复点击
                if (!ClickGuard.isFastClick()){
                    //通知页面回传当前答案
                    webView.loadUrl("javascript:callAnswer();");

                    new android.os.Handler().postDelayed(new Runnable(){
                        public void run() {
                            //0.3秒后执行代码块
                            postAnswer();
                        }
                    },300);
                }
            }
        });
        //创建处理句柄
        // The handler must exist before loadQuestions below starts its worker thread, because that
        // thread posts its result to this handler. All three results are handled on the main
        // looper.
        handler = new ResponseHandler(Looper.getMainLooper());
        //加载问题数据
        loadQuestions();
    }

    /**
     * 响应处理类
     */
    class ResponseHandler extends Handler {
        //构造方法
        public ResponseHandler(Looper looper) {
            // The looper is passed in explicitly, so messages from the worker threads are always
            // handled on the thread given in onCreate.
            super(looper);
        }

        //处理过程
        @Override
        public void handleMessage(Message msg) {
            //响应消息
            switch (msg.what) {
                default:
                    break;
                case 1:
                    //联网获取试卷数据
                    try {
                        //解析返回的JSON字符串
                        Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
                        int ret = (int) map.get("result");

                        // Result 0 is success. Codes 213 and 232 get the non-cancelable dialog
                        // that closes the activity, and any other code gets a plain message
                        // dialog.
                        if (ret == 0) {
                            //获取数据
                            JSONObject object = new JSONObject(map.get("value").toString());

                            // testId is sent by both postAnswer and submitTest, so both need this
                            // response to have been handled first.
                            testId = object.getInt("id");
                            //获取问题数组
                            JSONArray questionArray = object.getJSONArray("questions");
                            //遍历列表读取问题
                            for (int i = 0; i < questionArray.length(); i++) {
                                MistakeItem item = new MistakeItem();
                                JSONObject itemObject = questionArray.getJSONObject(i);
                                item.setId(itemObject.getInt("id"));
                                item.setType(itemObject.getInt("type"));
                                item.setAbility(itemObject.getInt("ability"));
                                item.setUrl(itemObject.getString("url"));
                                // Items are appended in server order, and currentIndex n always
                                // refers to element n-1.
                                questions.add(item);
                            }
                            //记录试题ID
                            currentQuestionId = questions.get(0).getId();
                            //重设加载界面
                            loadingDialog = new WaitingDialog(AnswerActivity.this);
                            //显示加载界面
                            loadingDialog.show();
                            //加载问题详情
                            webView.loadUrl(questions.get(currentIndex - 1).getUrl());
                            //初始化web视图
                            initWebView(true);
                            //设置Web视图客户端
                            webView.setWebViewClient(new AnswerWebViewClient());

                            //文本视图显示题号以及总题量
                            orderText.setText(currentIndex + "/" + questions.size());
                            // With a single question, it is both first and last: previous stays
                            // hidden from onCreate, and submit replaces next.
                            if (questions.size() == 1) {
                                //如果题目只有一道，则显示提交按钮
                                nextButton.setVisibility(View.INVISIBLE);
                                submitButton.setVisibility(View.VISIBLE);
                            } else {
                                //有两道或以上的题目
                                nextButton.setVisibility(View.VISIBLE);
                            }

                            //建立答案记录列表
                            for (int i = 0; i < questions.size(); i++) {
                                AnswerRecord answerRecord = new AnswerRecord();
                                answerRecord.setQuestionId(questions.get(i).getId());
                                answerRecord.setOrder(i + 1);
                                answerRecord.setAnswer("");
                                answerRecord.setAnswered(false);
                                answerRecords.add(answerRecord);
                            }
                        } else if (ret == 213) {
                            // Both special codes route to showErrorDialog, whose only button ends
                            // the session.
                            showErrorDialog(map.get("message").toString());
                        } else if (ret == 232) {
                            showErrorDialog(map.get("message").toString());
                        } else {
                            //服务器或网络问题
                            if (map.get("message").toString() != null) {
                                showMessageDialog(map.get("message").toString(), false);
                            } else {
                                showMessageDialog(getString(R.string.backdataerror), false);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showMessageDialog(getString(R.string.backdataerror), false);
                    }

                    break;
                case 2:
                    try {
                        //解析返回的JSON字符串
                        Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
                        int ret = (int) map.get("result");
                        if (ret == 0) {
                            //提交成功,记录答案
                            answerRecords.get(currentIndex - 1).setAnswer(answerString);
                            answerRecords.get(currentIndex - 1).setAnswered(true);
                            // On the last question the test is not submitted yet; the user
                            // confirms in showSubmitDialog first.
                            if (currentIndex == questions.size()) {
                                //是最后一道题目
                                loadingDialog.dismiss();
                                showSubmitDialog();
                            } else {
                                //下一题目
                                currentIndex++;
                                //显示下一题
                                showQuestion();
                            }

                        } else {
                            //提交失败
                            loadingDialog.dismiss();
                            if (map.get("message").toString() != null) {
                                showMessageDialog(map.get("message").toString(), false);
                            } else {
                                showMessageDialog(getString(R.string.backdataerror), false);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        loadingDialog.dismiss();
                        showMessageDialog(getString(R.string.backdataerror), false);
                    }

                    break;
                case 3:
                    try {
                        //解析返回的JSON字符串
                        Map<String, Object> map = Ap.parseJsonToMap(msg.obj.toString());
                        int ret = (int) map.get("result");

                        if (ret == 0) {
                            //获取数据
                            JSONObject object = new JSONObject(map.get("value").toString());

                            // The result model collects the accuracy, progress before and after,
                            // the time and the per-question results, and is handed to AnswerFinish
                            // as the "model" extra.
                            ExerciseResult model = new ExerciseResult();
                            model.setCorrectRate(Double.valueOf(object.getDouble("accuracy")));

                            JSONObject processObject = object.getJSONObject("progress");
                            model.setStartProgress(Double.valueOf(processObject.getDouble("original")));
                            model.setEndProgress(Double.valueOf(processObject.getDouble("update")));
                            model.setDuration(object.getInt("time"));

                            //建立试题列表
                            List<MistakeItem> questions = new ArrayList<>();
                            //获取问题数组
                            JSONArray questionArray = object.getJSONArray("questions");
                            //遍历列表读取问题
                            for (int i = 0; i < questionArray.length(); i++) {
                                MistakeItem item = new MistakeItem();
                                JSONObject itemObject = questionArray.getJSONObject(i);
                                item.setId(itemObject.getInt("id"));
                                item.setCorrect(itemObject.getBoolean("isRight"));
                                item.setAbility(itemObject.getInt("ability"));
                                item.setUrl(itemObject.getString("url"));
                                questions.add(item);
                            }
                            //设置题目结果列表
                            model.setQuestions(questions);

                            //跳转到作业成绩页面
                            Intent intent = new Intent(AnswerActivity.this, AnswerFinish.class);
                            intent.putExtra("model", model);
                            startActivity(intent);

                            // Both timers repost themselves every second, so they are removed
                            // here, before finish, to stop the loop.
                            timerHandler.removeCallbacks(elapsedTimer);
                            timerHandler.removeCallbacks(durationTimer);

                            finish();

                        } else {
                            //服务器或网络问题
                            if (map.get("message").toString() != null) {
                                showMessageDialog(map.get("message").toString(), false);
                            } else {
                                showMessageDialog(getString(R.string.backdataerror), false);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showMessageDialog(getString(R.string.backdataerror), false);
                    }

                    break;
                // The worker thread has already dismissed the loading dialog before it sends code
                // 9.
                case 9:
                    //网络错误
                    showMessageDialog(getString(R.string.backdataerror), false);
                    break;
            }
        }
    }

    /**
     * 提交测试
     */
    private void submitTest() {
        //显示上传界面
        if (Ap.isNetworkAvailable()) {
            //构造等待对话框
            loadingDialog = new WaitingDialog(this);
            //显示等待对话框
            loadingDialog.show();

            //新开线程
            new Thread(new Runnable() {
                // Runs the final submit off the main thread; the outcome reaches ResponseHandler
                // as message 3 or 9.
                @Override
                public void run() {
                    try {
                        //1.0 初始化用户网络请求
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_finishanswer);
                        Map<String, String> param = new HashMap<String, String>();
                        // testId comes from the message 1 response and stays 0 if that never
                        // succeeded.
                        param.put("id", String.valueOf(testId));
                        //请求网络返回字符串
                        String response = Ap.postRequest(url, param, false, true);
                        Log.e("FinishAnswer", "str======" + response);
                        // A null or empty response is treated as a network failure and sent as
                        // message 9. Checking "".equals first means a null response does not throw.
                        if ("".equals(response) || response == null) {
                            // Dialog.dismiss may be called from this worker thread; the platform
                            // carries it out on the dialog's own thread.
                            loadingDialog.dismiss();
                            //响应网络异常，发送消息到主线程
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            // handler was created on the main looper, so handleMessage runs on the
                            // UI thread and may touch views.
                            handler.sendMessage(message);
                        } else {
                            loadingDialog.dismiss();
                            //发送消息到主线程
                            Message message = Message.obtain();
                            message.what = 3;
                            message.obj = response;
                            handler.sendMessage(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any exception, including one from getString or the request, ends in the
                        // same code 9 as an empty response.
                        loadingDialog.dismiss();
                        Log.e("FinishAnswer", "异常==" + ex.getLocalizedMessage());
                        //发送空数据到主线程
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        handler.sendMessage(message);
                    }
                }
            }).start();
        } else {
            //显示网络异常界面
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }

    //请求答题
    private void postAnswer() {
        //显示上传界面
        if (Ap.isNetworkAvailable()) {
            //构造等待对话框
            loadingDialog = new WaitingDialog(this);
            //显示等待对话框
            loadingDialog.show();

            //新开线程
            new Thread(new Runnable() {
                // Posts the answer for currentQuestionId; the outcome reaches ResponseHandler as
                // message 2 or 9.
                @Override
                public void run() {
                    try {
                        //1.0 初始化用户网络请求
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_postanswer);
                        Map<String, String> param = new HashMap<String, String>();

                        param.put("testId", String.valueOf(testId));
                        // currentQuestionId is set by message 1 for the first question and by
                        // showQuestion for later ones.
                        param.put("quId", String.valueOf(currentQuestionId));

                        //判断是否为空数据
                        if ("[]".equals(answerString)){
                            // A page result of "[]" becomes the empty string, the same value
                            // records start with. This keeps onPageFinished from trying to restore
                            // an answer that was never given.
                            answerString = "";
                        }
                        //保存答案到map
                        Log.e("Answer","answerstr======"+answerString);
                        param.put("answer", answerString);
                        // questionSeconds counts the time on this question only; showQuestion
                        // resets it when the next page loads.
                        param.put("duration", String.valueOf(questionSeconds));

                        //请求网络返回字符串
                        String response = Ap.postRequest(url, param, false, true);
                        Log.e("Answer", "str======" + response);
                        // Unlike the other workers, the success branch leaves loadingDialog open;
                        // message 2 dismisses it or leaves it for the next page's onPageFinished.
                        if ("".equals(response) || response == null) {
                            loadingDialog.dismiss();
                            //响应网络异常，发送消息到主线程
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            handler.sendMessage(message);
                        } else {
                            //发送消息到主线程
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = response;
                            handler.sendMessage(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        loadingDialog.dismiss();
                        Log.e("Answer", "异常==" + ex.getLocalizedMessage());
                        //发送空数据到主线程
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        handler.sendMessage(message);
                    }
                }
            }).start();
        } else {
            //显示网络异常界面
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }

    /**
     * 读取试卷
     */
    private void loadQuestions() {
        //显示上传界面
        if (Ap.isNetworkAvailable()) {
            //显示等待对话框
            loadingDialog.show();

            //新开线程
            new Thread(new Runnable() {
                // Fetches the paper on a worker thread and reports back as message 1, or 9 for an
                // empty response or an exception.
                @Override
                public void run() {
                    try {
                        //1.0 初始化用户网络请求
                        String url = getString(R.string.dataservice_post) + getString(R.string.inter_getquestions);
                        Map<String, String> param = new HashMap<String, String>();
                        // paperId is 0 when the starting intent carried no "id" extra.
                        param.put("id", String.valueOf(paperId));
                        //请求网络返回字符串
                        String response = Ap.postRequest(url, param, false, true);
                        Log.e("getQuetions", "str======" + response);
                        if ("".equals(response) || response == null) {
                            // The dialog is closed before the message is sent; case 1 then opens a
                            // new one while the first page loads.
                            loadingDialog.dismiss();
                            //响应网络异常，发送消息到主线程
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            handler.sendMessage(message);
                        } else {
                            loadingDialog.dismiss();
                            //发送消息到主线程
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = response;
                            handler.sendMessage(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        loadingDialog.dismiss();
                        Log.e("getQuetions", "异常==" + ex.getLocalizedMessage());
                        //发送空数据到主线程
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        handler.sendMessage(message);
                    }
                }
            }).start();
        } else {
            //显示网络异常界面
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }

    /**
     * 显示当前题目
     */
    private void showQuestion() {
        //强制隐藏软键盘，避免按钮显示问题
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closing the keyboard before the page changes keeps the bottom buttons from being covered
        // or shifted by it.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        //显示或隐藏上一题或下一题按钮
        if (currentIndex == questions.size()) {
            nextButton.setVisibility(View.INVISIBLE);
            //判断是否为第一题
            if (currentIndex == 1) {
                preButton.setVisibility(View.INVISIBLE);
            } else {
                preButton.setVisibility(View.VISIBLE);
            }
            submitButton.setVisibility(View.VISIBLE);//显示提交按钮
        } else {
            nextButton.setVisibility(View.VISIBLE);
            //判断是否为第一题
            if (currentIndex == 1) {
                preButton.setVisibility(View.INVISIBLE);
            } else {
                preButton.setVisibility(View.VISIBLE);
            }
            submitButton.setVisibility(View.INVISIBLE);
        }

        //记录当前试题ID
        currentQuestionId = questions.get(currentIndex - 1).getId();

        //改变序列号
        orderText.setText(currentIndex + "/" + questions.size());

        //记录答案
        answerString = answerRecords.get(currentIndex - 1).getAnswer();

        //加载题目页面
        webView.loadUrl(questions.get(currentIndex - 1).getUrl());
        //重置答题时间
        questionSeconds = 0;
    }

    /**
     * 恢复回答答案
     */
    @SuppressLint("NewApi")
    private void restoreAnswer(WebView view) {
        //用来注册通过 javascript 返回执行结果的回调方法
        view.evaluateJavascript("javascript:callSetAnswer(" + toJsString(answerRecords.get(currentIndex - 1).getAnswer()) + ");", new ValueCallback() {
            // The value callback only logs what callSetAnswer returned; restoring needs nothing
            // from it.
            @Override
            public void onReceiveValue(Object o) {
                //js 有返回值的结果处理回调（API19 或/以上 才有）
                logEvaluateResult((String) o);
            }

            public void logEvaluateResult(String value) {
                //打印结果
                Log.e("testEvaluate", "onReceiveValue value=======" + value);
            }
        });
    }

    /**
     * 将文本转换为JS字符串字面量
     */
    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Asks the page for its answer through evaluateJavascript, which needs API 19. The value the
     * callback receives is only logged, because the answer itself arrives through AnswerJsBridge.
     */
    @SuppressLint("NewApi")
    private void evaluateAnswer(WebView view) {
        //用来注册通过 javascript 返回执行结果的回调方法
        view.evaluateJavascript("javascript:callAnswer();", new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                //js 有返回值的结果处理回调（API19 或/以上 才有）
                logEvaluateResult((String) o);
            }

            public void logEvaluateResult(String value) {
                //打印结果
                Log.e("testEvaluate", "onReceiveValue value=======" + value);
            }
        });
    }

    /**
     * 初始化Web视图
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(boolean hasJSBridge) {
        //启用JS并注册JS接口
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is exposed to page scripts under the name JsBridge, so they can call
        // JsBridge.onAnswerCallback.
        webView.addJavascriptInterface(new AnswerJsBridge(this), "JsBridge");
    }

    /**
     * 收集答案
     */
    private void collectAnswer() {
        // The page reports back through AnswerJsBridge, not through a return value.
        if (webView != null) {
            //收集答案
            webView.loadUrl("javascript:callAnswer();");
        }
    }

    /**
     * 显示提交对话框
     */
    private void showSubmitDialog() {
        // Overwrites the shared dialog field, as all four dialog builders do.
        dialog = new AlertDialog.Builder(AnswerActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set after show(), so it replaces the content the AlertDialog
        // installs when it is first shown.
        window.setContentView(R.layout.messagedialog);

        TextView textView = (TextView) window.findViewById(R.id.content_tv);
        textView.setText(getString(R.string.confirm_submithomework));
        Button okButton = (Button) window.findViewById(R.id.confirm_btn);
        Button cancelButton = (Button) window.findViewById(R.id.cancle_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only this confirmation starts the final submit; cancelling leaves the user on
                // the last question with its answer already saved.
                submitTest();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示错误对话框
     */
    private void showErrorDialog(String message) {
        // Skips showing a dialog while the activity is closing, because a window cannot be added
        // for a finishing activity.
        if (isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(AnswerActivity.this).create();
        // Not cancelable, so the OK button, which ends the session, is the only way out.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.messagedialog);

        TextView textView = (TextView) window.findViewById(R.id.content_tv);
        textView.setText(message);
        Button okButton = (Button) window.findViewById(R.id.confirm_btn);
        Button cancelButton = (Button) window.findViewById(R.id.cancle_btn);
        // With the cancel button gone, its listener below is never reached from this dialog.
        cancelButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same teardown as a confirmed quit: stop both timers, call Ap.stopDurationService
                // and Ap.postQuitDuration, then finish.
                timerHandler.removeCallbacks(elapsedTimer);
                timerHandler.removeCallbacks(durationTimer);
                Ap.stopDurationService(AnswerActivity.this);
                Ap.postQuitDuration();
                dialog.dismiss();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示退出对话框
     */
    private void showQuitDialog() {
        dialog = new AlertDialog.Builder(AnswerActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.messagedialog);

        TextView textView = (TextView) window.findViewById(R.id.content_tv);
        textView.setText(getString(R.string.confirm_quithomework));
        Button okButton = (Button) window.findViewById(R.id.confirm_btn);
        Button cancelButton = (Button) window.findViewById(R.id.cancle_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving discards answers that were not posted; answers already posted stay on
                // the server.
                timerHandler.removeCallbacks(elapsedTimer);
                timerHandler.removeCallbacks(durationTimer);
                Ap.stopDurationService(AnswerActivity.this);
                Ap.postQuitDuration();
                dialog.dismiss();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示确认对话框
     */
    private void showMessageDialog(String msg, boolean isNet) {
        if (isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(AnswerActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.messagedialog);

        TextView textView = (TextView) window.findViewById(R.id.content_tv);
        textView.setText(msg);
        Button okButton = (Button) window.findViewById(R.id.confirm_btn);
        Button cancelButton = (Button) window.findViewById(R.id.cancle_btn);
        // A network problem gets a second button and an OK that opens network settings; other
        // messages get a single confirm button.
        if (isNet) {
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setText("设置网络");
        } else {
            cancelButton.setVisibility(View.GONE);
            okButton.setText("确认");
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNet) {
                    dialog.dismiss();
                    // The activity stays open behind the settings screen; the failed request is
                    // not retried on return.
                    Ap.openNetworkSettings(AnswerActivity.this);
                } else {
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 经过的时间显示线程
     */
    Handler timerHandler = new Handler();
    /**
     * Started by a direct run() call from onPageFinished, so the first tick is counted at once:
     * from 0, the label shows 00:00:01 and then advances every 1000 ms.
     */
    Runnable elapsedTimer = new Runnable() {
        @Override
        public void run() {
            //增加时间
            elapsedSeconds++;
            //显示出来
            timeText.setText("" + formatTime(elapsedSeconds));
            //1秒后再执行线程体
            timerHandler.postDelayed(this, 1000);
        }

        public void stopElapsed() {
            timerHandler.removeCallbacks(elapsedTimer);
        }
    };

    /**
     * 单题作答计时线程
     */
    Runnable durationTimer = new Runnable() {
        // Has no display; only postAnswer reads its count, as the duration parameter, and
        // showQuestion resets it to 0.
        @Override
        public void run() {
            //增加时间
            questionSeconds++;
            //1秒后再执行线程体
            timerHandler.postDelayed(this, 1000);
        }

        public void stopDuration() {
            timerHandler.removeCallbacks(durationTimer);
        }
    };

    /**
     * 格式化时间
     */
    public static String formatTime(int seconds) {
        //转换为时分秒
        int hour = 0;
        int mintues = 0;
        int seconde = 0;
        // Worked example for the branch above an hour: 3725 gives hour 1 and remainder 125, so
        // minutes 2 and seconds 5, which formats as 01:02:05.
        if (seconds >= 3600) {// 超过一小时，以小时计
            hour = seconds / 3600;
            int temp = seconds % 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    mintues = temp / 60;
                    temp = temp % 60;
                    if (temp != 0) {
                        seconde = temp;
                    }
                } else {
                    seconde = temp;
                }
            }
        } else if (seconds < 3600) {// 小于一小时，以分钟计
            mintues = seconds / 60;
            int temp = seconds % 60;
            if (temp != 0) {
                seconde = temp;
            }
        }

        //返回时间表达式
        String hShow = hour < 10 ? "0" + hour : "" + hour;
        String mShow = mintues < 10 ? "0" + mintues : "" + mintues;
        String sShow = seconde < 10 ? "0" + seconde : "" + seconde;
        return (hShow + ":" + mShow + ":" + sShow);
    }

    /**
     * JS 接口
     */
    public class AnswerJsBridge {
        //上下文
        private Context context;

        /**
         * The context is only stored; onAnswerCallback writes to the enclosing activity's field.
         */
        public AnswerJsBridge(Context context) {
            this.context = context;
        }

        /**
         * 获取答案回调
         */
        @JavascriptInterface
        public void onAnswerCallback(String answer) {
            // The platform calls @JavascriptInterface methods on a WebView background thread, not
            // on the main thread, while postAnswer's worker and the main thread read answerString.
            System.out.println(answer);
            answerString = answer;
            Log.e("JavascriptIn","answerstr======"+answer);
        }
    }

    /**
     * Android 调用系统返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed, so back never closes the activity without the quit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //窗口加载完成监听类
    private class AnswerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the default behaviour, so links load inside this WebView with this client.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again at both the start and the end of every page load.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            //关闭等待窗口
            loadingDialog.dismiss();
            // pageLoaded makes the timers start once, at the first page finish; later pages leave
            // the running timers alone.
            if (!pageLoaded) {
                //启动计数
                elapsedTimer.run();
                durationTimer.run();
                pageLoaded = true;
            }

            //收集当前答案
            collectAnswer();
            //恢复答案
            if (Build.VERSION.SDK_INT > 18) {
                evaluateAnswer(webView);

                // Restoring runs only for questions whose saved answer is not empty, 300 ms after
                // the callAnswer calls above.
                if (!"".equals(answerRecords.get(currentIndex - 1).getAnswer())) {
                    new android.os.Handler().postDelayed(new Runnable() {
                        public void run() {
                            //0.3秒后执行代码块
                            restoreAnswer(webView);
                        }
                    }, 300);
                }
            } else {
                //通知页面回传当前答案
                webView.loadUrl("javascript:callAnswer();");
                //恢复答案线程
                if (!"".equals(answerRecords.get(currentIndex - 1).getAnswer())) {
                    // Same restore as the branch above, but through loadUrl; toJsString's '%'
                    // escape is needed here because the URL is decoded.
                    new android.os.Handler().postDelayed(new Runnable() {
                        public void run() {
                            //0.3秒后执行代码块
                            String url = "javascript:callSetAnswer(" + toJsString(answerRecords.get(currentIndex - 1).getAnswer()) + ");";
                            webView.loadUrl(url);
                        }
                    }, 300);
                }
            }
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
            //证书无效时拒绝加载
            handler.cancel();
        }
    }

    //读取试卷Id
    private void readPaperId() {
        //读取试卷编号
        Intent intent = getIntent();
        // Without an "id" extra the paper id stays 0, and that is what loadQuestions sends.
        paperId = intent.getIntExtra("id", 0);
    }

}
