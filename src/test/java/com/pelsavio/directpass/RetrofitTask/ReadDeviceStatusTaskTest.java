package com.pelsavio.directpass.RetrofitTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.client.RetrofitBaseApi;
import com.pelsavio.directpass.client.tower.TowerRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ReadDeviceStatusTaskTest {
    private final List<RetrofitHttpEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServer.start().addAccount("ann@example.com", "Secret#1");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        TestServer.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrofitHttpEvent(RetrofitHttpEvent event) {
        events.add(event);
    }

    @Test
    public void deviceStatusAnswersTheSignedInSessionAndRefusesAnUnknownOne() throws Exception {
        OkHttpClient http = new OkHttpClient();
        JSONObject code = post(http, "authorize", new FormBody.Builder().add("account", "ann@example.com")
                .add("password", "Secret#1").add("action", "sign_in").add("client_id", "directpass").build());
        JSONObject tokens = post(http, "token", new FormBody.Builder().add("grant_type", "authorization_code")
                .add("code", code.getString("code")).build());
        RetrofitBaseApi tower = new TowerRetrofit().getBaseAPI();
        JSONObject signin = new JSONObject(tower.signinWithAccessToken("Bearer " + tokens.getString("access_token"))
                .execute().body().string());
        assertEquals("0", signin.getString("returncode"));

        Context context = ApplicationProvider.getApplicationContext();
        new ReadDeviceStatusTask(context, tower, signin.getString("ci_session")).executeAsync();
        RetrofitHttpEvent status = awaitEvent();
        assertEquals(1170, status.what);
        assertEquals("ann@example.com", ((JSONObject) status.obj).getString("account"));

        new ReadDeviceStatusTask(context, tower, "unknown").executeAsync();
        RetrofitHttpEvent refused = awaitEvent();
        assertEquals(1171, refused.what);
        assertEquals(94010001, refused.errorCode);
    }

    private static JSONObject post(OkHttpClient http, String path, FormBody form) throws Exception {
        Request request = new Request.Builder().url(BaseClient.url("https://login.example/" + path)).post(form).build();
        return new JSONObject(http.newCall(request).execute().body().string());
    }

    private RetrofitHttpEvent awaitEvent() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no event within 10 s", events.isEmpty() ? null : events.get(0));
        return events.remove(0);
    }
}
