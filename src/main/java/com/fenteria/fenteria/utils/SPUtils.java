/*
 * Keeps the SDK's login, account and pay records in one SharedPreferences file reached through
 * MyApp. Lists are read, changed in memory and written back whole as JSON, so every list change is
 * a read-modify-write of one key. Login data is saved first and then handed to the game through
 * FenteRiaSDKPlatform callback code 3.
 */
package com.fenteria.fenteria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.entity.AccountSpPutBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The SDK's stored values, all in one SharedPreferences file of MyApp. The account list and the
 * pay list are kept as JSON arrays, newest last.
 */
public class SPUtils {
    /**
     * File name; MultiLanguageUtil reads the same file before MyApp is created.
     */
    static final String FILE_NAME = "fenteria_sdk";

    /**
     * The file is looked up through MyApp on every call, so these methods need MyApp's context to
     * exist.
     */
    private static SharedPreferences sp() {
        return MyApp.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        sp().edit().putString(key, value).apply();
    }

    /**
     * "" when the key is absent.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    public static String getToken() {
        return getString(Constant.TOKEN);
    }

    public static void putPhoneInfo() {
        putString(Constant.PHONEMODEL, Build.MODEL);
        putString(Constant.MOBILESYSVERSION, Build.VERSION.RELEASE);
    }

    public static void clearUserInfo() {
        // One editor removes the four login keys together; the account list, the pay list and all
        // other keys stay.
        sp().edit().remove(Constant.TOKEN).remove(Constant.USERID).remove(Constant.LOGIN_NAME)
                .remove(Constant.LOGIN_TYPE).apply();
    }

    public static ArrayList<AccountSpPutBean> getAccountList() {
        String json = getString(Constant.ACCOUNTLIST);
        // An absent key gives a new empty list. The asList result is copied into an ArrayList
        // because asList is fixed-size and callers add to and remove from the list.
        return MStringUtils.isNullOrEmpty(json) ? new ArrayList<AccountSpPutBean>()
                : new ArrayList<>(Arrays.asList(JsonUtils.fromJson(json, AccountSpPutBean[].class)));
    }

    public static void setAccountList(List<AccountSpPutBean> list) {
        putString(Constant.ACCOUNTLIST, JsonUtils.toJson(list));
    }

    public static ArrayList<PaySpPutBean> getPayMapList() {
        String json = getString(Constant.PAYLIST);
        return MStringUtils.isNullOrEmpty(json) ? new ArrayList<PaySpPutBean>()
                : new ArrayList<>(Arrays.asList(JsonUtils.fromJson(json, PaySpPutBean[].class)));
    }

    /**
     * Keeps one entry per orderNoGoogle: a new one replaces the old and goes last.
     */
    public static void addPayMap(PaySpPutBean bean) {
        // Removing first and then appending moves a repeated order to the end: [A, B] plus a new A
        // becomes [B, A]. This writes the list twice.
        removePayMap(bean.getOrderNoGoogle());
        ArrayList<PaySpPutBean> list = getPayMapList();
        list.add(bean);
        putString(Constant.PAYLIST, JsonUtils.toJson(list));
    }

    public static void removePayMap(String orderNoGoogle) {
        ArrayList<PaySpPutBean> list = getPayMapList();
        for (Iterator<PaySpPutBean> it = list.iterator(); it.hasNext(); ) {
            // TextUtils.equals also matches two nulls, so a null id removes stored entries whose
            // id is null.
            if (TextUtils.equals(it.next().getOrderNoGoogle(), orderNoGoogle)) {
                it.remove();
            }
        }
        // The list is written back even when nothing matched.
        putString(Constant.PAYLIST, JsonUtils.toJson(list));
    }

    /**
     * Stores the login and tells the game of it (code 3 with token, loginName and platform).
     */
    public static void putLoginName(LoginBean bean, String type) {
        LoginBean.Data data = bean.getData();
        // A missing data object throws NullPointerException at this line, before anything is
        // stored.
        putString(Constant.TOKEN, data.getToken());
        putString(Constant.USERID, data.getUserId());
        putString(Constant.LOGIN_NAME, data.getLoginName());
        putString(Constant.LOGIN_TYPE, type);
        Map<String, String> map = new HashMap<>();
        map.put(Constant.TOKEN, data.getToken());
        map.put(Constant.LOGIN_NAME, data.getLoginName());
        map.put(Constant.LOGIN_PLATFORM, type);
        // The callback is sent only after all four values are stored, so a handler reading them
        // back sees the new login.
        FenteRiaSDKPlatform.getInstance().setCallBack(3, map);
    }

    /**
     * As putLoginName(bean, type), and keeps the account once in the account list, newest last.
     */
    public static void putLoginName(LoginBean bean, String password, String type) {
        String loginName = bean.getData().getLoginName();
        ArrayList<AccountSpPutBean> list = getAccountList();
        for (Iterator<AccountSpPutBean> it = list.iterator(); it.hasNext(); ) {
            // An earlier entry with the same login name is dropped so the account appears once:
            // [a, b] after logging in as a becomes [b, a], with a's new password.
            if (TextUtils.equals(it.next().getLoginName(), loginName)) {
                it.remove();
            }
        }
        list.add(new AccountSpPutBean(loginName, password));
        setAccountList(list);
        putLoginName(bean, type);
    }
}
