package com.obtaria.gonghaotong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.pager.BasePager;
import com.obtaria.gonghaotong.tools.PrefUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend's replacement (stubs/backend), started once on
 * the address that the system property "gonghaotong.server" gives the app (set in the pom).
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    @BeforeClass
    public static void startServer() throws Exception {
        server();
    }

    /** The backend's replacement on the port of the app's server address, started on first use. */
    public static backend.BackendServer server() throws Exception {
        return backend.BackendServer.startOnce(port());
    }

    /** The port of the app's server address. */
    private static int port() throws Exception {
        return new URL(System.getProperty("gonghaotong.server")).getPort();
    }

    /** An empty list answered with a PHP warning printed after its JSON. */
    public static final String LIST_AND_WARNING = "{\"retcode\":2000,\"msg\":\"获取成功\",\"data\":[]}<br />\n"
            + "<b>Warning</b>:  Division by zero in <b>/www/Api/Controller/ApiController.class.php</b> on line <b>88</b><br />";

    /** Until closed, the server's port answers every request with one body (the backend paused meanwhile). */
    public static final class Answering implements AutoCloseable {
        /** The paths asked for so far, in order. */
        public final List<String> asked = new CopyOnWriteArrayList<String>();
        private final HttpServer http;

        public Answering(String body) throws Exception {
            server().pause();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
            http.createContext("/", exchange -> {
                asked.add(exchange.getRequestURI().getPath());
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            http.start();
        }

        @Override
        public void close() throws Exception {
            http.stop(0);
            server().resume();
        }
    }

    /** Runs the main looper until the condition holds (requests run on real threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Lets the requests in flight land. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void waitForText(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the pagers' loads on BasePager.longPool are done, then delivers their results. */
    public static void loadsLanded() {
        waitFor(() -> BasePager.longPool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** Starts the activity that the given one started last, with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return run(from, cls).get();
    }

    /** Starts the activity that the given one started last, with its intent, keeping its controller. */
    public static <T extends Activity> ActivityController<T> run(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + cls.getName());
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Posts a form to the server's index.php/PATH, as the app does, and answers the reply. */
    public static JSONObject post(String path, String... pairs) throws Exception {
        RequestParams params = new RequestParams();
        for (int i = 0; i < pairs.length; i += 2) {
            params.addBodyParameter(pairs[i], pairs[i + 1]);
        }
        return new JSONObject(new HttpUtils().sendSync(HttpRequest.HttpMethod.POST,
                GlobalConstants.SERVER_URL + "index.php/" + path, params).readString());
    }

    /** A new user with no bound account, registered as the register screen does; answers the uid. */
    public static String newUser(String mobile) throws Exception {
        post("Api/users/sendVerCode", "mobile", mobile);
        String code = server().smsCode(mobile);
        return post("Api/users/register", "mobile", mobile, "password", "123456", "repwd", "123456", "code", code)
                .getJSONObject("data").getString("uid");
    }

    /** The text of a page on the server. */
    public static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Stores a logged-in user as login does. */
    public static void loggedInAs(String uid, String identity) {
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "uid", uid);
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "identity", identity);
    }

    /** Lays the activity's window out on a 720x1280 screen; answers its root. */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return root;
    }

    /** Writes the activity's window to target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) {
        View root = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
