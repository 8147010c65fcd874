/*
 * Shared Robolectric base for the app tests. One ApiServer per JVM receives all plain-HTTP
 * traffic, every activity opened through start is torn down after each test, and type, click,
 * await and post drive the screens or call endpoints directly. OkGo callbacks are posted to the
 * paused main looper, so tests wait with await, which idles it until a condition holds.
 */
package com.pellatro.moa.millionsofallies;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The backend stand-in runs in this JVM, which the proxy setting points api.example at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static and created at most once, so accounts registered in one test stay on the server for
     * later ones; this is why each test uses its own usernames and mobile numbers.
     */
    private static ApiServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ApiServer(0);
            // The JVM http.proxyHost properties apply to plain HTTP requests, which covers HOST
            // because it uses http.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getPort());
        }
    }

    @After
    public void destroyStarted() {
        for (ActivityController<?> controller : started) {
            // Runs the rest of each lifecycle, so screens release what they registered before the
            // next test starts.
            controller.pause().stop().destroy();
        }
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so init has already run and the views exist when
        // this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second limit; each pass sleeps briefly so network threads can progress, then idles
        // the main looper so posted callbacks run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Calls an endpoint directly with a new OkHttpClient, bypassing the app, to seed accounts or
     * fetch expected values; arguments alternate key and value, as in post(url, "a", "1", "b",
     * "2").
     */
    static JsonObject post(String url, String... keysAndValues) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // Blocks until the reply arrives and expects a JSON body.
        return new Gson().fromJson(new OkHttpClient().newCall(request).execute().body().string(), JsonObject.class);
    }
}
