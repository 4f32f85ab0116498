/*
 * Stand-in for RongCloud IMKit's RongContext: one instance holding the user-info cache (user id ->
 * UserInfo) that the app fills; nothing else is kept or sent anywhere.
 */
package io.rong.imkit;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongContext {

    private static final RongContext INSTANCE = new RongContext();

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();

    private RongContext() {
    }

    public static RongContext getInstance() {
        return INSTANCE;
    }

    public Map<String, UserInfo> getUserInfoCache() {
        return userInfoCache;
    }
}
