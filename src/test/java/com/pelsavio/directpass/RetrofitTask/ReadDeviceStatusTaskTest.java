package com.pelsavio.directpass.RetrofitTask;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.TestServer;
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
        JSONObject tokens = TestServer.tokens("ann@example.com", "Secret#1");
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

    private RetrofitHttpEvent awaitEvent() throws InterruptedException {
        TestServer.await(() -> !events.isEmpty());
        return events.remove(0);
    }
}
