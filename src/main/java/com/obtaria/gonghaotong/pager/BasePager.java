/*
 * Base for a page that builds a shared frame of title bar, content area, loading and error views
 * and a progress dialog, and loads JSON for a URL. load first tries a cache file named from the
 * URL's last path segment plus the key/value pairs from getKey and getParams. If that fails it
 * falls back to a POST through loadServer, stores a good reply, and hands the text to the
 * subclass's paserJson. The URL field is set before getKey and getParams are called, so subclasses
 * can pick request fields by URL. ShowViewDependData swaps the content area between the error view
 * and a success view.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.IOUtils;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.SettingsActivity;
import com.obtaria.gonghaotong.manager.ThreadManager;
import com.obtaria.gonghaotong.tools.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * 封装页面的基类
 */
public abstract class BasePager<T> implements View.OnClickListener {
    /**
     * Static, so one pool is shared by every pager instance.
     */
    public static final ThreadManager.ThreadPoolProxy longPool = ThreadManager.getInstance().createLongPool();//长耗时的线程池
    public View mRootView;//根View布局
    public String URL;
    public View loadingPage;
    public View errorPage;
    protected FrameLayout mFlContent;
    public static final int ERROR_PAGE = 0x000001;
    public static final int SUCCESS_PAGE = 0x000002;
    public Button btLoading;
    private android.app.AlertDialog.Builder builder;
    private AlertDialog loadingAlertDialog;

    protected Activity mActivity;
    private String cacheName;
    protected RelativeLayout mTitleBar;
    protected ImageButton ibSetting;
    protected TextView tvTitle;


    /**
     * Builds the frame first and then the dialog, so mFlContent, mTitleBar and the dialog are
     * ready before any subclass method such as initView runs.
     */
    public BasePager(Activity activity) {
        mActivity = activity;
        initFrameLayout();
        initDialog();
    }

    /**
     * 基类框架填充
     */
    private void initFrameLayout() {
        mRootView = View.inflate(mActivity, R.layout.pager_base, null);
        tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        mTitleBar = (RelativeLayout) mRootView.findViewById(R.id.title_bar);
        ibSetting = (ImageButton) mRootView.findViewById(R.id.ib_setting);
        ibSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//设置跳转
                Intent intent = new Intent(mActivity, SettingsActivity.class);
                mActivity.startActivity(intent);
            }
        });
        mFlContent = (FrameLayout) mRootView.findViewById(R.id.fl_content);
        loadingPage = View.inflate(mActivity, R.layout.loadpage_loading, null);//加载中的界面

        errorPage = View.inflate(mActivity, R.layout.loadpage_error, null);//加载错误的界面
        btLoading = (Button) errorPage.findViewById(R.id.page_bt);//重新加载
        // The retry button on the error view reports to this pager's own onClick, so subclasses
        // must handle R.id.page_bt there.
        btLoading.setOnClickListener(this);


    }

    public void initView() {
    }

    public void loadData() {
    }


    /**
     * 加载数据，先读本地缓存，没有再请求服务器
     */
    public T load(String url) {
        URL = url;
        String json = null;
        // Keeps only the text after the last '/'; for 'a/b/list' the name is 'list', and a URL
        // with no '/' is used whole since lastIndexOf gives -1.
        cacheName = URL.substring(url.lastIndexOf("/") + 1);

        Log.e("filename",cacheName);
        json = loadLocal(cacheName);
        // The server is asked only when no unexpired cache exists, and only a reply that
        // loadServer accepted is written back.
        if (json == null) {//加载服务器数据
            json = loadServer(url);
            if (json != null) {
                saveLocal(json, cacheName);
            }
        }
        if (json != null) {//解析Json
            // Passing null means a reply Gson cannot parse yields null, the same as a failed
            // request.
            return paserJson(json, null);
        }
        return null;
    }

    /**
     *
     * @param url 网络地址
     */
    public String loadServer(String url) {
        String json = null;
        URL = url;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Keys and values are paired by index, so getParams must return at least as many entries
        // as getKey.
        for (int i = 0; i < getKey().length; i++) {
            params.addBodyParameter(getKey()[i], getParams()[i]);
        }
        try {
            ResponseStream sendSync = httpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params);
            json= sendSync.readString();
            JSONObject jsonObject = new JSONObject(json);
            // Only a reply whose retcode is 2000 counts; any other code, a body that is not a JSON
            // object, or a network error all give null.
            if (jsonObject.getInt("retcode")!=2000){
                json=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * parseJson泛型接口
     *
     * @param json
     */
    public abstract T paserJson(String json);

    /**
     * paserJson，读不懂的回复按请求失败处理
     *
     * @param failed 解析失败时的返回值
     */
    public T paserJson(String json, T failed) {
        // Only JsonParseException is caught; other runtime exceptions from the subclass reach the
        // caller.
        try {
            return paserJson(json);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return failed;
        }
    }

    /**
     * 缓存到本地
     *
     * @param json
     * @param cacheName
     */
    private void saveLocal(String json, String cacheName) {
        BufferedWriter bw = null;
        try {
            File cacheDir = FileUtils.getCacheDir();//本地缓冲文件夹
            String params = "";
            for (int i = 0; i < getKey().length; i++) {
                params = params + getKey()[i] + "_" + getParams()[i] + "_";
            }
            // With the default key and value the file for 'list' is 'list_1_1_'; loadLocal builds
            // the same name, and the two must match or cached replies are never found.
            File file = new File(cacheDir, cacheName + "_" + params);//本地缓冲文件
            FileWriter fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            // First line holds the expiry time: the write time plus 100,000 ms, so a reply saved
            // at time t is served until t + 100 s.
            bw.write(System.currentTimeMillis() + 1000 * 100 + "");
            bw.newLine();
            bw.write(json);
            bw.flush();
            bw.close();
        } catch (Exception e) {
            Log.e("Exception", e.toString());
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(bw);
        }
    }


    /**
     * 读取本地的缓冲文件夹
     *
     * @param cacheName
     * @return 返回json
     */
    private String loadLocal(String cacheName) {
        String json = null;
        File cacheDir = FileUtils.getCacheDir();
        String params = "";
        for (int i = 0; i < getKey().length; i++) {
            params = params + getKey()[i] + "_" + getParams()[i] + "_";
        }
        File file = new File(cacheDir, cacheName + "_" + params);//本地缓冲文件
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader(file);
            br = new BufferedReader(fr);
            String str = br.readLine();
            // A missing file, an empty file or a non-numeric first line throws here and is caught,
            // leaving json null so load falls back to the server.
            long indexTime = Long.parseLong(str);
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis <= indexTime) {
                String tmp = null;
                StringWriter sw = new StringWriter();
                // Body lines are joined without line breaks, which keeps JSON valid but changes
                // any multi-line string content.
                while ((tmp = br.readLine()) != null) {
                    sw.write(tmp);
                }
                json = sw.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(br);
        }
        return json;
    }

    /**
     * The defaults send a single field named '1' with value '1'; subclasses override getKey and
     * getParams together.
     */
    public String[] getKey() {
        return new String[]{"1"};
    }

    protected String[] getParams() {
        return new String[]{"1"};
    }

    /**
     * Clears the content area first; an unknown page value leaves it empty, and for SUCCESS_PAGE
     * initSuccessViewData runs before the view is attached.
     */
    protected void ShowViewDependData(int page, View view) {
        mFlContent.removeAllViews();
        View branchView = null;
        switch (page) {
            case ERROR_PAGE:
                branchView = errorPage;
                break;
            case SUCCESS_PAGE:
                branchView = view;
                initSuccessViewData();
                break;
        }
        if (branchView != null) {
            mFlContent.addView(branchView);
        }
    }

    /**
     * 当页面第一次加载成功的时候初始化数据
     */
    protected abstract void initSuccessViewData();

    @Override
    public abstract void onClick(View v);

    /**
     * Relies on the dialog created by initDialog, which the constructor already calls.
     */
    public void showDialog() {
        loadingAlertDialog.show();
    }

    public void initDialog() {
        builder = new android.app.AlertDialog.Builder(mActivity);
        loadingAlertDialog = builder.create();
        loadingAlertDialog.setMessage("正在处理...");
        loadingAlertDialog.setCanceledOnTouchOutside(false);//点击外部不会退出
    }

    public void dismissDialog() {
        loadingAlertDialog.dismiss();
    }


}
