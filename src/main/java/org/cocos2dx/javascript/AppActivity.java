/*
 * Runs the game's launcher activity. It starts CoSDKMgr and CoGame in onCreate and lays a LogoView
 * with the app name over the content until onStartupDone is called. Each lifecycle and system
 * callback goes to CoSDKMgr after the superclass has handled it. The time from onCreate to the
 * first onStartupDone is kept for getStartupTime.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.digging.rxah.gp.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Launcher activity. Starts the SDK manager and the game commands, shows the logo until the game
 * reports startup done, and forwards every lifecycle event to CoSDKMgr.
 */
public class AppActivity extends Cocos2dxActivity {
    private LogoView _logoView = null;
    /**
     * Uptime in milliseconds taken at the start of onCreate; the base for _startupTime.
     */
    private long _createTime = 0;
    private long _startupTime = 0;
    private boolean _startupDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so the startup time also covers the engine's own creation.
        _createTime = SystemClock.uptimeMillis();
        super.onCreate(savedInstanceState);

        // init runs before onCreate is forwarded, and both run before CoGame.init.
        CoSDKMgr.getInstance().init();
        CoSDKMgr.getInstance().onCreate(savedInstanceState);
        CoGame.init();

        _logoView = new LogoView(this);
        _logoView.setTitleText(getString(R.string.app_name));
        // addContentView lays the logo over the view already set by the superclass instead of
        // replacing it.
        addContentView(_logoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Called by the getPackageName command, maybe off the UI thread. Only the first call keeps the
     * time since onCreate; the logo is taken away on the UI thread.
     */
    public void onStartupDone() {
        // Later calls keep the first time: created at 1000 ms uptime and first called at 3500 ms
        // gives 2500.
        if (!_startupDone) {
            _startupDone = true;
            _startupTime = SystemClock.uptimeMillis() - _createTime;
        }
        // Removal runs on every call, but the parent check makes repeated calls do nothing once
        // the logo is gone.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) _logoView.getParent();
                if (parent != null) {
                    parent.removeView(_logoView);
                }
            }
        });
    }

    // 启动耗时（毫秒），onStartupDone 之前为 0
    public long getStartupTime() {
        return _startupTime;
    }

    @Override
    protected void onStart() {
        super.onStart();
        CoSDKMgr.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CoSDKMgr.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CoSDKMgr.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CoSDKMgr.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CoSDKMgr.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        // Same order as onCreate: the superclass first, then CoSDKMgr, then CoGame.term.
        super.onDestroy();
        CoSDKMgr.getInstance().onDestroy();
        CoGame.term();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CoSDKMgr.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CoSDKMgr.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The superclass Back handling runs first, so CoSDKMgr is told only afterwards.
        super.onBackPressed();
        CoSDKMgr.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CoSDKMgr.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CoSDKMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        CoSDKMgr.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CoSDKMgr.getInstance().onSaveInstanceState(outState);
    }
}
