/*
 * Picks a title from the launching Intent and shows it. A "name" extra wins; otherwise the data
 * Uri is read, where a path starting with /conversationlist yields a fixed label and any other
 * path uses the targetId query parameter, or title when targetId is missing or empty. Back
 * finishes the screen.
 */
package com.obtaria.gonghaotong.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;

/**
 * @Description: 聊天界面(只显示对方名字，不收发消息)
 * 由粉丝列表带"name"打开，或由融云的 rong://包名/conversation/private?targetId=..&title=..
 * 和 rong://包名/conversationlist 打开
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ibBack;
    private TextView tvTitle;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat);
        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void initData() {
        String name = getIntent().getStringExtra("name");
        Uri uri = getIntent().getData();
        // A name extra, even an empty one, skips Uri parsing, and with neither a name nor a Uri
        // the TextView is given null text.
        if (name == null && uri != null) {
            String path = uri.getPath();
            // Example: a Uri whose path is /conversationlist shows "消息" whatever its query
            // parameters are.
            if (path != null && path.startsWith("/conversationlist")) {
                name = "消息";
            } else {
                // 对方的用户名(targetId)；调用处的title只是占位"title"
                name = uri.getQueryParameter("targetId");
                // isEmpty covers both a missing parameter, which returns null, and targetId= with
                // no value.
                if (TextUtils.isEmpty(name)) {
                    name = uri.getQueryParameter("title");
                }
            }
        }
        tvTitle.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
