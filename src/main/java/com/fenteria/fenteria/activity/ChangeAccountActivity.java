/*
 * Lets the user pick one of the accounts saved in preferences and log in with it, or go to the
 * sign-in screen instead. initViews fills the account field with the last stored account, or the
 * one saved across recreation. The popup built by showPopListAccount and MyListViewAdapter lets
 * the user choose or delete saved accounts, and the enter button posts the chosen account's stored
 * credentials through loginAccount. The selection lives in accountSpPutBean and the list in datas,
 * both shared by the click handlers, the adapter and onSaveInstanceState. Two agreement checkboxes
 * mirror each other, and logging in requires them to be checked.
 */
package com.fenteria.fenteria.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.AccountSpPutBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.Constant;
import com.fenteria.fenteria.utils.DisplayUtils;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换账号
 */

public class ChangeAccountActivity extends ActivityBase implements AdapterView.OnItemClickListener {

    private TextView tv_sign_deal_us;

    private EditText et_change_account;
    private CheckBox sign_checkbox;
    private CheckBox sign_checkbox_us;
    /**
     * Currently selected saved account; null means nothing is chosen and the enter button only
     * shows a toast. It is set on start, by a list click or by restore, and cleared when that
     * account is deleted.
     */
    private AccountSpPutBean accountSpPutBean;
    private View ll_us_non;
    private View ll_us;
    private View rv_et_change;
    private PopupWindow popupWindow;
    private ListView lv;
    /**
     * Saved accounts read from SPUtils. The adapter shows and removes entries by index in this
     * list, and deletions are written back to preferences.
     */
    private List<AccountSpPutBean> datas;


    /**
     * 界面退出
     */
    private void setDismiss() {

        finish();
    }

    /**
     * 获取布局
     *
     * @return
     */
    @Override
    protected int getContentViewID() {

        return R.layout.activity_change_account;
    }

    /**
     * 初始化控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

        ll_us_non = findViewById(R.id.ll_us_non);
        ll_us = findViewById(R.id.ll_us);
        tv_sign_deal_us = findViewById(R.id.tv_sign_deal_us);

        findViewById(R.id.iv_change_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    setDismiss();
                }
            }
        });

        findViewById(R.id.btn_enter_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    // Without agreement checked, the click opens the agreement page and ticks both
                    // boxes instead of logging in, so a second tap is needed to actually log in.
                    if (sign_checkbox.isChecked()) {
                        if (accountSpPutBean == null) {// 没有选中的账号
                            MyToast.showMessage(MyApp.getStr(R.string.str_please_select_an_account));
                            return;
                        }
                        // The password is sent exactly as held in the saved account, together with
                        // the platform login type constant that loginAccount's endpoint expects.
                        Map<String, String> params = new HashMap<>();
                        params.put("loginName", accountSpPutBean.getLoginName());
                        params.put("password", accountSpPutBean.getPassword());
                        params.put(Constant.LOGIN_TYPE, Constant.LOGIN_TYPE_PLATFORMLOGIN);
                        loginAccount(params);
                    } else {
                        startAct(H5Activity.class);
                        sign_checkbox.setChecked(true);
                        sign_checkbox_us.setChecked(true);
                    }
                }
            }
        });

        findViewById(R.id.rl_change_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {

                    // Reread on each open so the popup reflects accounts saved or deleted since
                    // the screen opened; an empty list shows a toast instead of an empty popup.
                    datas = SPUtils.getAccountList();
                    if (datas != null && datas.size() == 0) {
                        MyToast.showMessage(MyApp.getStr(R.string.str_no_other_account));
                    } else {
                        showPopListAccount();
                    }
                }
            }
        });

        findViewById(R.id.ll_change_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    // Opens the full sign-in screen and closes this one, so the back key does not
                    // return here.
                    startAct(LoginActivity.class);
                    finish();
                }
            }
        });

        findViewById(R.id.tv_sign_deal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    startAct(H5Activity.class);
                    // 同意签署服务条款协议
                    sign_checkbox.setChecked(true);
                    sign_checkbox_us.setChecked(true);
                }
            }
        });

        findViewById(R.id.tv_sign_deal_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    startAct(H5Activity.class);
                    // 同意签署服务条款协议
                    sign_checkbox.setChecked(true);
                    sign_checkbox_us.setChecked(true);
                }
            }
        });

        et_change_account = findViewById(R.id.et_change_account);
        sign_checkbox = findViewById(R.id.sign_checkbox);
        sign_checkbox_us = findViewById(R.id.sign_checkbox_us);
        rv_et_change = findViewById(R.id.rv_et_change);

        // 根据协议文字的语言选择显示的协议布局
        MViewUtils.setVisibiVISIBLE(tv_sign_deal_us.getText().toString().startsWith("使用者") ? ll_us_non : ll_us);
        MViewUtils.setVisibiGONE(tv_sign_deal_us.getText().toString().startsWith("使用者") ? ll_us : ll_us_non);

        datas = SPUtils.getAccountList();
        // After recreation, the selection saved as JSON in onSaveInstanceState is restored, so a
        // choice made from the popup survives. On a fresh start the last entry of the stored list
        // is preselected; with three saved accounts, index 2 is chosen.
        if (savedInstanceState != null) {

            String accountSpPutBeanStr = savedInstanceState.getString("accountSpPutBean");
            if (!MStringUtils.isNullOrEmpty(accountSpPutBeanStr)) {
                accountSpPutBean = JsonUtils.fromJson(accountSpPutBeanStr, AccountSpPutBean.class);
                et_change_account.setText(accountSpPutBean.getLoginName());
                // Puts the cursor after the filled-in login name.
                et_change_account.setSelection(et_change_account.getText().length());
            }

        } else {

            datas = SPUtils.getAccountList();
            if (datas != null && datas.size() > 0) {

                accountSpPutBean = datas.get(datas.size() - 1);
                et_change_account.setText(accountSpPutBean.getLoginName());
                et_change_account.setSelection(et_change_account.getText().length());
            }
        }

        sign_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each listener copies its state to the other box, keeping them equal. The second
                // setChecked receives the value that box already has, so CompoundButton does not
                // fire again and the pair does not loop.
                sign_checkbox_us.setChecked(isChecked);
            }
        });

        sign_checkbox_us.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                sign_checkbox.setChecked(isChecked);
            }
        });
    }

    /**
     * 登录接口
     *
     * @param params
     */
    private void loginAccount(Map<String, String> params) {

        // On success with the success code, the account is stored as the current login and the
        // screen closes; any other code leaves the screen open.
        PackOkHttpUtils.postHttp(
                MyApp.getAppContext(),
                LoginBean.class,
                ApiConfig.USER_PLATFORMLOGIN,
                true,
                params,
                new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {

                    @Override
                    public void onSuccess(LoginBean bean, String msg) {
                        if (bean.getCode() == Constant.HTTP_SUCCESS) {
                            // 保存登录账号
                            SPUtils.putLoginName(bean, Constant.LOGIN_TYPE_PLATFORMLOGIN);
                            finish();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // A request error is reported to the FenteRiaSDKPlatform singleton through
                        // setCallBack with no data, and the screen stays open.
                        FenteRiaSDKPlatform.getInstance().setCallBack(4, null);
                    }
                });
    }

    /**
     * PopupView数据
     */
    private void showPopListAccount() {

        initList();
        // The popup is as wide as the account field row and 100 dp tall, converted to pixels. A
        // new ListView and popup are built on every open.
        popupWindow = new PopupWindow(
                lv,
                rv_et_change.getWidth(),
                DisplayUtils.dip2px(MyApp.getAppContext(), 100));

        //点击空白处时，隐藏掉pop窗口
        popupWindow.setOutsideTouchable(true);
        // Outside-touch and back-key dismissal of a PopupWindow rely on a background being set, so
        // an empty BitmapDrawable is supplied.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置获取焦点
        popupWindow.setFocusable(true);

        popupWindow.showAsDropDown(rv_et_change);
    }

    /*
     * 初始化ListView
     * */
    private void initList() {

        lv = new ListView(mContext);
        lv.setDividerHeight(0);
        lv.setBackgroundResource(R.drawable.shape_solid_change_list_bg);
        lv.setAdapter(new MyListViewAdapter());
        lv.setOnItemClickListener(this);
    }

    /**
     * Adapter over datas. getItem returns the position itself rather than the account, so callers
     * read datas directly by index.
     */
    class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return datas.size();
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Rows are reused when convertView is given. The delete listener is reattached on
                // every bind so that it captures the row's current position.
                convertView = View.inflate(ChangeAccountActivity.this, R.layout.item_number, null);
            }

            TextView accountTextView = convertView.findViewById(R.id.tv_number);
            MViewUtils.setText(accountTextView, datas.get(position).getLoginName());
            // 删除图标的点击事件
            convertView.findViewById(R.id.ib_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除的是选中的账号时，取消选中
                    if (accountSpPutBean != null && datas.get(position).getLoginName().equals(accountSpPutBean.getLoginName())) {
                        accountSpPutBean = null;
                        et_change_account.setText("");
                    }
                    datas.remove(position);
                    notifyDataSetChanged();

                    // An empty list removes the preference key entirely; otherwise the shortened
                    // list overwrites the stored one. Deleting the only remaining account removes
                    // the key and also dismisses the popup below.
                    if (datas != null && datas.size() == 0){

                        SPUtils.remove(Constant.ACCOUNTLIST);
                    }else {

                        SPUtils.setAccountList(datas);
                    }

                    if (datas.size() == 0) {
                        popupWindow.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes datas, the same list the adapter renders, so the clicked row maps
        // to its account.
        accountSpPutBean = datas.get(position);

        et_change_account.setText(accountSpPutBean.getLoginName());
        et_change_account.setSelection(et_change_account.getText().length());
        popupWindow.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only a non-null selection is written, as JSON; initViews reads it back under the same
        // key.
        if (accountSpPutBean != null) {
            outState.putCharSequence("accountSpPutBean", JsonUtils.toJson(accountSpPutBean));
        }
        super.onSaveInstanceState(outState);
    }
}
