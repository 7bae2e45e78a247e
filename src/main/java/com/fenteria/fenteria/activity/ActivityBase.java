/*
 * Base screen that forwards each lifecycle and window event to SPluginWrapper and fixes the setup
 * order for subclasses. onCreate records the context, inflates the layout returned by
 * getContentViewID, then calls initViews. Subclasses supply only those two methods and use
 * startAct to open other screens.
 */
package com.fenteria.fenteria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenteria.fenteria.richsdk.SPluginWrapper;

public abstract class ActivityBase extends Activity {

    public Context mContext;

    // 1、获取布局
    protected abstract int getContentViewID();

    // 2、初始化控件
    protected abstract void initViews(@Nullable Bundle savedInstanceState);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPluginWrapper.onCreate(this);

        // Set before initViews so subclass code and startAct can use mContext. The layout is
        // applied before initViews so that initViews can look up its views with findViewById.
        mContext = this;
        // 设置布局
        setContentView(getContentViewID());
        // 初始化布局控件
        initViews(savedInstanceState);
    }

    /**
     * 界面跳转
     *
     * @param clazz
     */
    public void startAct(Class clazz) {

        Intent intent = new Intent(mContext, clazz);
        // Every launch from here carries the new-task flag, so the two startAct overloads differ
        // only in the single string extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 界面跳转
     *
     * @param clazz
     */
    public void startAct(Class clazz, String key, String value) {

        Intent intent = new Intent(mContext, clazz);
        intent.putExtra(key, value);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void onDestroy() {
        // The wrapper is told before the framework teardown runs, while the other forwards below
        // run after the superclass call.
        SPluginWrapper.onDestroy(this);
        super.onDestroy();
    }

    protected void onStop() {
        super.onStop();
        SPluginWrapper.onStop();
    }

    protected void onRestart() {
        super.onRestart();
        SPluginWrapper.onRestart();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SPluginWrapper.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SPluginWrapper.onWindowFocusChanged(hasFocus);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SPluginWrapper.onSaveInstanceState(outState);
    }

    public void onBackPressed() {
        super.onBackPressed();
        SPluginWrapper.onBackPressed();
    }

}
