package com.pelsavio.directpass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.tower.TowerRetrofit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.server.ReplacementServer;

/**
 * Runs the replacement server for the tests and points the app's server setting at it.
 * start() gives a fresh server with empty state each time; stop() stops it and clears the setting.
 */
public class TestServer {
    private static ReplacementServer server;

    public static synchronized ReplacementServer start() throws Exception {
        stop();
        // A fresh bus for each test: one left from an earlier test may hold subscribers and a
        // main-thread delivery that the earlier test's looper never ran.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = new ReplacementServer();
        BaseClient.sServer = server.start();
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        BaseClient.sServer = null;
    }

    /** Signs in at the identity provider as its sign-in page would: the token answer. */
    public static JSONObject tokens(String account, String password) throws Exception {
        JSONObject code = post("authorize", new FormBody.Builder().add("account", account)
                .add("password", password).add("action", "sign_in").add("client_id", "directpass").build());
        return post("token", new FormBody.Builder().add("grant_type", "authorization_code")
                .add("code", code.getString("code")).build());
    }

    /** Signs in at the Tower with the identity provider's access token: its answer (ci_session, data). */
    public static JSONObject signIn(String account, String password) throws Exception {
        String token = tokens(account, password).getString("access_token");
        return new JSONObject(new TowerRetrofit().getBaseAPI().signinWithAccessToken("Bearer " + token).execute().body().string());
    }

    private static JSONObject post(String path, FormBody form) throws Exception {
        Request request = new Request.Builder().url(BaseClient.url("https://login.example/" + path)).post(form).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met within 10 s", condition.getAsBoolean());
    }
}
