package com.pelsavio.directpass.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.pelsavio.directpass.activity.GenerateVPActivity;
import com.pelsavio.directpass.activity.ResetMasterPasswordCfm;
import com.pelsavio.directpass.activity.ResetMasterPasswordOidc;
import com.pelsavio.directpass.RetrofitTask.UpdateLicenseByIAPSubTask;
import com.pelsavio.directpass.client.RetrofitCallback;
import com.pelsavio.directpass.client.portal.PortalRetrofit;
import com.pelsavio.directpass.event.RetrofitHttpEvent;
import com.pelsavio.directpass.activity.OnlineHelpActivity;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.model.UpdateLicenseByIAPSubPayload;
import com.pelsavio.directpass.properties.EnvProperty;
import com.pelsavio.directpass.utils.Iab.Purchase;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.slf4j.LoggerFactory;

import okhttp3.ResponseBody;
import android.content.ClipData;
import android.content.ClipboardManager;
import com.pelsavio.directpass.NativeMethodPool;
import com.pelsavio.directpass.helper.AccountStatusHelper;

/**
 * Static utilities shared by the screens.
 */
public class CommonUtils {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(CommonUtils.class), "[CommonUtils] ");
    private static final String APP_PREF = "APP_PREF";
    private static final String KEY_FIRST_TIME_LAUNCHED = "FIRST_TIME_LAUNCHED";

    /** The display locale as language-COUNTRY, e.g. "en-US". */
    public static String getDispLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /** Records a handled failure; no crash service runs here, so it goes to the log. */
    public static void recordNonFatalException(String message) {
        Log.error("non-fatal: " + message);
    }

    public static void recordNonFatalException(String message, Object detail) {
        recordNonFatalException(message + " " + detail);
    }

    /** Runs the action on the main thread after the delay. */
    public static void delayedUiAction(Runnable action, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delayMs);
    }

    /** Slides the view up into place from below. */
    public static void animateViewIn(View view, long durationMs, ViewPropertyAnimatorListenerAdapter listener) {
        view.setTranslationY(view.getHeight());
        ViewCompat.animate(view).translationY(0).setDuration(durationMs).setListener(listener).start();
    }

    public static boolean isFirstTimeLaunched(Context context) {
        return appPref(context).getBoolean(KEY_FIRST_TIME_LAUNCHED, true);
    }

    public static void setFirstTimeLaunched(Context context) {
        appPref(context).edit().putBoolean(KEY_FIRST_TIME_LAUNCHED, false).apply();
    }

    public static void acquireNotificationPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    private static SharedPreferences appPref(Context context) {
        return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Gives the activity the app's locale again (creating a WebView resets an activity's
     * resources to the system locale).
     */
    public static void fixupLocale(Activity activity) {
        Locale appLocale = activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
        android.content.res.Configuration config = activity.getResources().getConfiguration();
        if (!appLocale.equals(config.getLocales().get(0))) {
            config.setLocale(appLocale);
            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        }
    }

    /** Opens the vault-password creation screen. */
    public static void generateVaultPassword(Activity activity) {
        activity.startActivity(new Intent(activity, GenerateVPActivity.class));
    }

    public static boolean isSubscribePurchaseItem(Purchase purchase) {
        return Purchase.ITEM_TYPE_SUBS.equals(purchase.getItemType());
    }

    /** Asks the Portal to give the account the licence of a subscription purchase (1440/1441). */
    public static void updatesSubscriptionLicense(Context context, Purchase purchase) {
        new UpdateLicenseByIAPSubTask(context, EnvProperty.CI_SESSION, new UpdateLicenseByIAPSubPayload(purchase), purchase).executeAsync();
    }

    /**
     * Asks the Portal to give the account the licence of a one-off purchase; once given, the
     * purchase is consumed at the store. Posts 1180, or 1181 with the returncode.
     */
    public static void updateLicenseAndConsumePurchase(Context context, final Purchase purchase) {
        new PortalRetrofit().getBaseAPI().updateLicenseByIAPPurchase("ci_session=" + EnvProperty.CI_SESSION,
                new UpdateLicenseByIAPSubPayload(purchase)).enqueue(new RetrofitCallback<ResponseBody>(context) {
            @Override
            public void onResponse(retrofit2.Response<ResponseBody> response) {
                super.onResponse(response);
                RetrofitHttpEvent event;
                try {
                    JSONObject body = new JSONObject(response.body().string());
                    String ret = body.optString("returncode");
                    if (ret.equals("0")) {
                        IABHandler.getInstance().consumePurchase(purchase.newPurchaseObj);
                        event = new RetrofitHttpEvent(1180, null);
                    } else {
                        JSONObject data = body.optJSONObject("data");
                        event = new RetrofitHttpEvent(1181, null, ret, data == null ? "" : data.optString("description"));
                    }
                } catch (Exception e) {
                    event = new RetrofitHttpEvent(1181, null, "-1", "Unknown error");
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                EventBus.getDefault().post(RetrofitHttpEvent.BestOnFailureRetrofitEvent(t, 1181, true));
            }
        });
    }

    /** Opens the URL in the system's default browser; nothing happens when no app can open it. */
    public static void startSystemDefaultBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /** Opens a help-page link in the app's online help page. */
    public static void openKB(Activity activity, String kbLink, String label) {
        Log.debug("openKB " + label);
        activity.startActivity(new Intent(activity, OnlineHelpActivity.class).putExtra("IKB_HELP_URL", kbLink));
    }

    /** Text built from pieces, each with its own style. */
    public static class StyledString {
        private final SpannableStringBuilder builder = new SpannableStringBuilder();

        /** Appends the text inside an HTML tag, e.g. "<u>". */
        public StyledString append(String text, String htmlTag) {
            builder.append(Html.fromHtml(htmlTag + TextUtils.htmlEncode(text) + "</" + htmlTag.substring(1), Html.FROM_HTML_MODE_LEGACY));
            return this;
        }

        /** Appends the text with a span, e.g. a StyleSpan. */
        public StyledString append(String text, Object span) {
            builder.append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public CharSequence getStyledString() {
            return builder;
        }
    }

    /**
     * True when pin opens the master-password table; then EnvProperty.encryptedSessionKeyPackage
     * holds the session key encrypted under the vault key.
     */
    public static boolean validateMasterPassword(Context context, String masterPinTable, String pin, String sessionKey) {
        String sessionKeyPackage = NativeMethodPool.ValidatePin(masterPinTable, pin, sessionKey);
        if (sessionKeyPackage == null) {
            return false;
        }
        EnvProperty.encryptedSessionKeyPackage = sessionKeyPackage;
        return true;
    }

    /** Starts the activity as the only one of a new task. */
    public static void startActivityAndClearStack(Activity activity, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void copyTextToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Opens the reset of a forgotten vault password: with the account password in local mode,
     * through the identity provider otherwise; finishCaller closes the calling page.
     */
    public static void actionForForgetMasterPassword(Activity activity, boolean finishCaller) {
        activity.startActivity(new Intent(activity, AccountStatusHelper.isLocalMode(activity) ? ResetMasterPasswordCfm.class : ResetMasterPasswordOidc.class));
        if (finishCaller) {
            activity.finish();
        }
    }

    /**
     * Opens the URL in the system's browser (screenName names the page for tracking; every caller
     * asks for the system browser, not the in-app one). Throws ActivityNotFoundException when no
     * app can open it.
     */
    public static void startGeneralBrowser(Activity activity, String url, String screenName, boolean inAppBrowser) {
        Log.debug("open browser: " + screenName);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A vault item's text encrypted under the current vault key (null when there is none); empty
     * text stays as it is.
     */
    public static String encryptString(Context context, String text) {
        return TextUtils.isEmpty(text) ? text : NativeMethodPool.SealItem(runtimeGoldenKey(), text);
    }

    /** The text of a vault item encrypted under the current vault key; null if it does not open. */
    public static String decryptString(Context context, String data) {
        return TextUtils.isEmpty(data) ? data : NativeMethodPool.OpenItem(runtimeGoldenKey(), data);
    }

    /**
     * The current vault key: EnvProperty.RUNTIME_GOLDEN_KEY, or, while that is empty, the key of
     * MASTERPIN_TABLE opened with MASTER_PIN, which is then kept there ("" if they do not open).
     */
    private static String runtimeGoldenKey() {
        if (TextUtils.isEmpty(EnvProperty.RUNTIME_GOLDEN_KEY)) {
            String key = NativeMethodPool.VaultKey(EnvProperty.MASTERPIN_TABLE, EnvProperty.MASTER_PIN);
            EnvProperty.RUNTIME_GOLDEN_KEY = key == null ? "" : key;
        }
        return EnvProperty.RUNTIME_GOLDEN_KEY;
    }

    /** The display language is Japanese. */
    public static boolean isJPLocale(Context context) {
        return Locale.JAPANESE.getLanguage().equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Ends the session at the Tower (blocking, so not on the main thread): "OK" when it is ended,
     * otherwise the returncode or the failure.
     */
    public static String executeLogoutTask(Context context) {
        try {
            retrofit2.Response<ResponseBody> response = new com.pelsavio.directpass.client.tower.TowerRetrofit().getBaseAPI()
                    .signout("ci_session=" + EnvProperty.CI_SESSION).execute();
            String ret = response.body() == null ? "-1" : new JSONObject(response.body().string()).optString("returncode");
            return ret.equals("0") ? "OK" : ret;
        } catch (Exception e) {
            Log.error("logout: " + e);
            return String.valueOf(e.getMessage());
        }
    }

    /** The text, a new line, and the link text, which calls the listener when tapped. */
    public static CharSequence createClickableStringWithNewLine(Activity activity, String text, String linkText, final View.OnClickListener listener) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text).append("\n");
        int start = builder.length();
        builder.append(linkText);
        builder.setSpan(new android.text.style.ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** Offers the text to the apps that take shared plain text. */
    public static void sharePlainText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
