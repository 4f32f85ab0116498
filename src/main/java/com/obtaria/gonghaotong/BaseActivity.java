/*
 * Base for every screen: onCreate removes the default title bar, then runs initView followed by
 * initData, while onResume and onDestroy forward to hooks that subclasses may override. It also
 * owns one lazily created loading dialog that screens show and hide around slow work, and it
 * closes that dialog on destroy.
 */
package com.obtaria.gonghaotong;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;

/**
 * 所有Activity的基类
 * onCreate: initView() → initData(); onResume: baseOnResume(); onDestroy: baseOnDestory()
 */
public abstract class BaseActivity extends Activity {

    /**
     * Built on the first showDialog call and reused afterwards, so repeated calls never stack a
     * second dialog.
     */
    private AlertDialog loadingAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which subclasses call inside initView, because
        // requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//每个页面都有自己的标题栏
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        baseOnResume();
    }

    @Override
    protected void onDestroy() {
        baseOnDestory();
        // Closes the dialog before the window goes away, so a showing dialog is not left attached
        // to a destroyed activity.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * 初始化布局，子类在这里调用setContentView
     */
    protected abstract void initView();

    /**
     * 初始化数据，在initView之后调用
     */
    protected void initData() {
    }

    /**
     * 每次onResume时调用
     */
    protected void baseOnResume() {
    }

    /**
     * onDestroy时调用
     */
    protected void baseOnDestory() {
    }

    /**
     * 显示正在加载对话框
     */
    public void showDialog() {
        if (loadingAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            loadingAlertDialog = builder.create();
            loadingAlertDialog.setMessage("正在加载...");
            loadingAlertDialog.setCanceledOnTouchOutside(false);//点击外部不会退出
        }
        if (!loadingAlertDialog.isShowing()) {
            loadingAlertDialog.show();
        }
    }

    /**
     * 关闭正在加载对话框
     */
    public void dismissDialog() {
        if (loadingAlertDialog != null && loadingAlertDialog.isShowing()) {
            loadingAlertDialog.dismiss();
        }
    }
}
