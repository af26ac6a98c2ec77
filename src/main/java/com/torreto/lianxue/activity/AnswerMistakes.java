/*
 * Steps through a list of mistake entries one page at a time by loading each entry's URL into a
 * WebView. The list and a 1-based starting page come from the launching Intent and are read first
 * thing in onCreate. From then on currentPage drives everything: the prev and next buttons move it
 * by one, and loadCurrentPage loads the matching entry and hides whichever button would step past
 * either end. MistakeWebClient dismisses the loading dialog when a page finishes.
 */
package com.torreto.lianxue.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torreto.lianxue.R;
import com.torreto.lianxue.dialog.WaitingDialog;
import com.torreto.lianxue.model.MistakeItem;

import java.util.ArrayList;
import java.util.List;

public class AnswerMistakes extends BaseActivity {

    ImageButton backButton;

    WebView webView;
    LinearLayout prevButton;
    LinearLayout nextButton;

    List<MistakeItem> mistakes = new ArrayList<MistakeItem>();

    WaitingDialog loadingDialog;

    /**
     * 1-based page number; the entry shown is mistakes.get(currentPage - 1). The click handlers
     * change it only when it is not already at an end, so it stays within 1..mistakes.size().
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before anything else, so mistakes and currentPage are set before the visibility
        // checks and the first load below.
        loadIntentData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answermistakes);

        loadingDialog = new WaitingDialog(this);

        backButton = (ImageButton) findViewById(R.id.im_titlebar_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview);

        prevButton = (LinearLayout) findViewById(R.id.pre_btn);
        nextButton = (LinearLayout) findViewById(R.id.next_btn);

        prevButton.setVisibility(View.INVISIBLE);
        if (mistakes.size() == 1) {
            nextButton.setVisibility(View.INVISIBLE);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true); // 开启Javascript
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //设置webview可同步访问你的联网和不联网上面的数据
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Shown only once, here; later page changes do not show it again, and onPageFinished
        // dismisses it.
        loadingDialog.show();
        webView.setWebViewClient(new MistakeWebClient());
        loadCurrentPage();

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage != 1) {
                    currentPage--;
                    loadCurrentPage();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with 3 entries: on page 3 this does nothing; on page 2 it moves to 3,
                // and loadCurrentPage then hides this button.
                if (currentPage != mistakes.size()) {
                    currentPage++;
                    loadCurrentPage();
                }
            }
        });
    }

    private void loadCurrentPage() {
        // Both buttons are recomputed on every load. Next is hidden only on the last page and prev
        // only on page 1, so a one-entry list hides both.
        if (currentPage == mistakes.size()) {
            nextButton.setVisibility(View.INVISIBLE);
            if (currentPage == 1) {
                prevButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }
        } else {
            nextButton.setVisibility(View.VISIBLE);
            if (currentPage == 1) {
                prevButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }
        }

        // Precondition: currentPage lies in 1..mistakes.size(), e.g. page 1 loads index 0; a
        // pagecode outside that range makes get throw.
        webView.loadUrl(mistakes.get(currentPage - 1).getUrl());
    }

    private void loadIntentData() {
        // The launcher must use these keys: "list" holds a serialized ArrayList of MistakeItem,
        // and "pagecode" is a 1-based page that defaults to 1 when absent.
        mistakes = (ArrayList<MistakeItem>) getIntent().getSerializableExtra("list");
        currentPage = getIntent().getIntExtra("pagecode", 1);
    }

    private class MistakeWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the default behaviour, so links inside the loaded page open in this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true); // 开启Javascript

            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true); // 开启Javascript

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops loading any page whose certificate fails validation.
            handler.cancel();
        }

    }

}
