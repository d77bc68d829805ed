/*
 * Drives the sign-up page end to end. The activity loads the server's sign-up URL in its WebView;
 * the test then acts as the browser, fetching the form and posting a new account, and hands the
 * redirect target to the page's WebViewClient. Afterwards it checks four results: the page started
 * LoginActivity, a stored session equals EnvProperty.CI_SESSION and is known to the server under
 * the new address, the user is marked signed in, and the page is finishing. setUp starts a fresh
 * server and binds the app's account service to a real instance; tearDown closes the activity
 * before stopping the server.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.core.app.ApplicationProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.TestServer;
import com.pelsavio.directpass.client.BaseClient;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.service.CreateAccountAidlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {
    private final Application context = ApplicationProvider.getApplicationContext();
    private ReplacementServer server;
    private ActivityController<CreateAccount> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Registering the service's binder under its component name makes a bindService call for
        // CreateAccountAidlService deliver that binder to the caller.
        CreateAccountAidlService service = Robolectric.setupService(CreateAccountAidlService.class);
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, CreateAccountAidlService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        controller.close();
        TestServer.stop();
    }

    @Test
    public void signUpInThePageStoresTheSessionAndOpensSignIn() throws Exception {
        controller = Robolectric.buildActivity(CreateAccount.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CreateAccount page = controller.get();
        WebView web = page.findViewById(R.id.web_browser);
        // ShadowWebView records the URL without fetching it, so the page content is fetched with
        // OkHttp below.
        String signupUrl = shadowOf(web).getLastLoadedUrl();
        // The expected prefix is built with BaseClient.url, the same way the app builds it, and
        // the query must begin with LOCALE=en-US followed by a UA parameter.
        assertTrue(signupUrl, signupUrl.startsWith(BaseClient.url("https://accounts.example/mobile_signup") + "?LOCALE=en-US&UA="));

        // What the page's form does: post account and password, then follow to the next page.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        // The GET only checks that the page has account and password fields; an OkHttpClient
        // without a cookie jar keeps no cookies from it.
        String form = browser.newCall(new Request.Builder().url(signupUrl).build()).execute().body().string();
        assertTrue(form.contains("name=\"account\"") && form.contains("name=\"password\""));
        // The client does not follow redirects, so the post's own Location and Set-Cookie headers
        // stay readable on this response.
        Response created = browser.newCall(new Request.Builder().url(BaseClient.url("https://accounts.example/mobile_signup"))
                .post(new FormBody.Builder().add("account", "new@example.com").add("password", "Fresh#2025").build()).build()).execute();
        // Location may be relative; resolving it against the request URL makes it absolute, e.g.
        // "/next" gets the same scheme and host with the path /next.
        String next = created.request().url().resolve(created.header("Location")).toString();
        // Copies the cookie set by the post into CookieManager under the next URL, where a WebView
        // page at that URL would find it.
        CookieManager.getInstance().setCookie(next, created.header("Set-Cookie"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true result means the page's client takes over this navigation instead of letting the
        // WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, next));
        // Called by hand because the shadow WebView never loads pages, so this callback would not
        // fire on its own.
        client.onPageFinished(web, next);

        Intent signIn = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        // The session kept in preferences must equal the one in memory and must name a server
        // session that belongs to the new address.
        String session = AccountStatusHelper.getCISession(context);
        assertEquals(session, EnvProperty.CI_SESSION);
        assertEquals("new@example.com", server.state.sessions.get(session).email);
        assertTrue(AccountStatusHelper.isCurrentLoggedIn(context));
        assertTrue(page.isFinishing());
    }
}
