package com.pelsavio.directpass.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.activity.LoginActivity;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.ICreateAccountAidlCallback;
import com.pelsavio.directpass.helper.ICreateAccountAidlInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.ReplacementServer;
import stubs.server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountAidlServiceTest {
    private final Application context = ApplicationProvider.getApplicationContext();

    /** The results the tasks post, as the app's subscribers see them. */
    public static class Results {
        final List<Integer> seen = new CopyOnWriteArrayList<>();
        int licenceRefusal;

        @Subscribe
        public void onEvent(RetrofitHttpEvent event) {
            seen.add(event.what);
            if (event.what == 1441) {
                licenceRefusal = event.errorCode;
            }
        }
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void trialPurchaseIsRefusedByTheLicenceServerAndTheLocalDataMovesToTheNewAccount() throws Exception {
        ReplacementServer server = TestServer.start();
        server.addAccount("ann@example.com", "Secret#1");
        String session = TestServer.signIn("ann@example.com", "Secret#1").getString("ci_session");
        AccountStatusHelper.setLocalMode(context, true);
        AccountStatusHelper.setMPtable(context, "{\"Initiator\":\"local\"}");
        AccountStatusHelper.setMPHint(context, "blue");
        Results results = new Results();
        EventBus.getDefault().register(results);

        ICreateAccountAidlInterface service = ICreateAccountAidlInterface.Stub.asInterface(
                Robolectric.setupService(CreateAccountAidlService.class).onBind(new Intent()));
        List<Integer> done = new CopyOnWriteArrayList<>();
        service.registerEventController(new ICreateAccountAidlCallback.Stub() {
            @Override
            public void actionPerformed(int id) {
                done.add(id);
            }
        });
        // What the sign-up page does once the account exists in local mode.
        service.setCISession(session, false);
        service.updateLicense("{\"itemType\":\"subs\",\"sku\":\"pwm_yearly\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"t1\"}");
        service.setLocalModePurchasedButNotCreateAccount(false);
        service.setLocalModeAccountCreatedButNoMasterPin(true);
        service.setLocalModeAccountCreatedButNotUploadData(true);
        TestServer.await(() -> done.contains(1120));

        assertEquals(List.of(1441, 1170, 1100, 1110, 1120), results.seen);
        assertEquals(94060001, results.licenceRefusal);
        assertNull(ShadowToast.getLatestToast());
        ServerState.Account account = server.state.account("ann@example.com");
        assertEquals("{\"Initiator\":\"local\"}", account.masterPasswordTable);
        assertEquals("blue", account.masterPasswordHint);
        assertTrue(account.localDataUploaded);
        assertFalse(AccountStatusHelper.isLocalMode(context));
        assertFalse(service.isLocalModeAccountCreatedButNoMasterPin());
        assertFalse(service.isLocalModeAccountCreatedButNotUploadData());
        Intent signIn = shadowOf(context).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra(LoginActivity.WAITFORUSERDATARESPONSE, false));
    }
}
