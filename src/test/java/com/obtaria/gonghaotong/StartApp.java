package com.obtaria.gonghaotong;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as a user would see it (run on demand, see README): launches the launcher activity
 * against the backend's replacement, writes the screen to target/screens/start.png and prints its texts.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = start(launcher, launch);
        settle();
        screenshot(activity, "start");
        System.out.println("Screen: target/screens/start.png");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
