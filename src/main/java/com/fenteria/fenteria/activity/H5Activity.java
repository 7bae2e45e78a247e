/*
 * Shows a web page in a WebView under a custom title bar. initViews builds the address from a
 * saved protocolUrl, or Constant.INDEX when none is saved, plus a lang query. initWebView then
 * sets up the settings and both clients before loading it. MyWebChromeClient fills the title bar
 * from the page title and swaps in a failure message for titles that look like errors, while
 * MyWebViewClient keeps http and https pages inside the WebView and hands other schemes to the
 * system. The back arrow, the acknowledge button and the hardware back key share one rule: step
 * back through WebView history, and close the activity once none is left.
 */
package com.fenteria.fenteria.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.SPUtils;

public class H5Activity extends ActivityBase {
    private WebView wvWebview;
    private TextView tv_h5_title;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_h5;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        wvWebview = findViewById(R.id.wv_webview);
        tv_h5_title = findViewById(R.id.tv_h5_title);
        // Ignored when MViewUtils.isFastClick returns true; otherwise steps back one page in
        // WebView history, or closes the activity when there is no history left.
        findViewById(R.id.iv_h5_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) {
                    if (wvWebview.canGoBack()) {
                        wvWebview.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
        // Same back-or-finish rule as the title-bar arrow, so both buttons behave the same.
        findViewById(R.id.btn_iknow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MViewUtils.isFastClick()) {
                    if (wvWebview.canGoBack()) {
                        wvWebview.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
        // The query is always appended as ?lang=, so protocolUrl is expected to carry no query
        // string of its own. For example, a saved address x with lang en loads x?lang=en. A null
        // or empty protocolUrl falls back to Constant.INDEX.
        String protocolUrl = SPUtils.getString("protocolUrl");
        String url =
                (MStringUtils.isNullOrEmpty(protocolUrl) ? Constant.INDEX : protocolUrl) + "?lang=" + SPUtils.getString("lang");
        if (!MStringUtils.isNullOrEmpty(url)) {
            initWebView(url);
        }
    }

    private void initWebView(String url) {
        // Settings and both clients are set before loadUrl, so the first page already runs with
        // JavaScript on and passes its title and navigation through the custom clients.
        setWebViewSetting(wvWebview);
        wvWebview.setWebChromeClient(new MyWebChromeClient());
        wvWebview.setWebViewClient(new MyWebViewClient());
        MLog.e("Webview:" + url);
        wvWebview.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // The null check plus nulling the field after destroy means a repeated call skips
        // teardown. Any Throwable from destroy is swallowed so super.onDestroy still runs.
        if (wvWebview != null) {
            wvWebview.setFocusable(false);
            wvWebview.removeAllViews();
            try {
                wvWebview.destroy();
            } catch (Throwable ex) {
            }
            wvWebview = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (true) in both branches, so default back handling never runs
        // for it; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvWebview.canGoBack()) {
                wvWebview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Matching is by substring, so any title containing 404, 500, Error or the localized
            // cannot-open text shows the page-load-failed string instead. For example, a title
            // such as Top 500 items would also be replaced.
            if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains
                    (H5Activity.this.getString(R.string.str_nable_to_open))) {
                MViewUtils.setText(tv_h5_title, MyApp.getStr(R.string.str_page_load_failed));
            } else {
                MViewUtils.setText(tv_h5_title, title);
            }
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            MLog.e("onJsAlert:" + message);
            result.confirm();
            return true;
        }
    }

    private void setWebViewSetting(WebView wv) {
        WebSettings webSettings = wv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
        // LOAD_NO_CACHE sends every load to the network, so the page always reflects the server's
        // current content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true); // 支持javascript
        // 设置此属性，可任意比例缩放。大视图模式
        webSettings.setUseWideViewPort(true);
        // 和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(false);
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }
            // 非http链接交给系统处理
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                H5Activity.this.startActivity(intent);
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            wvWebview.setEnabled(false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl()
                    .toString
                            ());
        }
    }
}
