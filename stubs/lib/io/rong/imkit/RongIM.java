/*
 * Stand-in for RongCloud IMKit's RongIM: no chat service is reached. getInstance() always returns
 * the one instance. startPrivateChat and startConversationList start the app's own screen through
 * an ACTION_VIEW intent, "rong://<package>/conversation/private?targetId=<id>&title=<title>" and
 * "rong://<package>/conversationlist", which the app's manifest routes to its chat activity.
 * setCurrentUserInfo has no service to tell, so it does nothing.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        Uri uri = new Uri.Builder()
                .scheme("rong")
                .authority(context.getPackageName())
                .appendPath("conversation")
                .appendPath("private")
                .appendQueryParameter("targetId", targetUserId)
                .appendQueryParameter("title", title)
                .build();
        start(context, uri);
    }

    public void startConversationList(Context context) {
        Uri uri = new Uri.Builder()
                .scheme("rong")
                .authority(context.getPackageName())
                .appendPath("conversationlist")
                .build();
        start(context, uri);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
    }

    private static void start(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
