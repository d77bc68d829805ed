/*
 * Shows the second privacy-consent screen. It turns one phrase of a text view into a link to an
 * online page, and each of two buttons records whether the user agrees to anonymous feedback.
 * After that, the user is sent to SsoLoginActivity. onCreate reads the "try-local-mode" extra
 * first, so doSignPage can choose which action id the sign-in screen is started with.
 */
package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.TrendStrSpan;
import com.pelsavio.directpass.tracker.GlobalTracker;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

public class PrivacyPageSecondActivity extends BaseActivity implements View.OnClickListener {

    TextView mGRLinkText;

    /**
     * Set only from the launching intent's "try-local-mode" extra, and false when the intent
     * carries no extras.
     */
    boolean mTryLocalMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            mTryLocalMode = bundle.getBoolean("try-local-mode", false);
        }
        setDefaultOrientation(this);
        setContentView(R.layout.privacy_second_view);
        // Makes the window accept touch input, since a set FLAG_NOT_TOUCHABLE would block both
        // buttons and the link.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        getSupportActionBar().hide();
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        mGRLinkText = (TextView) findViewById(R.id.link_1);
        initState();
    }

    protected void initState() {
        String[] grLinkText = new String[2];
        grLinkText[0] = getResources().getString(R.string.ubm_gr_link_text);
        grLinkText[1] = getResources().getString(R.string.ubm_gr_link_1);

        // Finds the link phrase inside the full sentence, taking its last occurrence. For example,
        // text "Read our policy here" with phrase "policy" gives 9..15. If the phrase is absent,
        // startIndex is -1 and setSpan throws below.
        int startIndex = grLinkText[0].lastIndexOf(grLinkText[1]);
        int endIndex = startIndex + grLinkText[1].length();

        SpannableString spannableString = new SpannableString(grLinkText[0]);
        // The id 1 is passed back to doClick; this callback does not look at it.
        TrendStrSpan trendStrSpan = new TrendStrSpan(1);
        trendStrSpan.registerCallback(new TrendStrSpan.SpanCallback() {
            @Override
            public void doClick(int id) {
                GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidPRIVACYPAGE", "action_ReadPrivacyPolicy2");
                String dispLocale = CommonUtils.getDispLocale(getApplicationContext());
                // Any package name containing "jp" always opens the Japanese page, whatever the
                // device locale.
                if (getPackageName().indexOf("jp") != -1) {
                    dispLocale = "ja-JP";
                }
                // The locale is appended straight to the base link string, e.g. base + "ja-JP".
                String uriStr = getString(R.string.gr_link_ubmpage) + dispLocale;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));

                Log.debug("uriStr:" + uriStr);
                // Starts the viewer only when some activity can handle the VIEW intent, because
                // startActivity throws ActivityNotFoundException otherwise.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        // If the phrase was not found, the exception is caught and the sentence is shown as plain
        // text without a link.
        try {
            spannableString.setSpan(trendStrSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException ioobe) {
            ioobe.printStackTrace();
        }
        mGRLinkText.setText(spannableString);
        // Without a movement method, a TextView does not pass taps to the spans set on its text.
        mGRLinkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1: {
                doSignPage(true);
                break;
            }
            case R.id.button2: {
                doSignPage(false);
                break;
            }
        }
    }

    /**
     * button1 passes true and button2 false. Both paths accept the EULA, store the flag as the
     * anonymous-feedback setting and pick the tracked event name from it. The action id defaults
     * to welcome_sign_in_now. In try-local-mode, global local-mode support takes priority over
     * Japan local-mode, and when neither is supported the default stays.
     */
    private void doSignPage(boolean doTracking) {
        GlobalTracker.getInstance(getApplicationContext()).sendEvent("CAT_AndroidPRIVACYPAGE", (doTracking ? "action_AcceptTracking" : "action_SkipTracking"));
        AccountStatusHelper.acceptEula();
        AccountStatusHelper.setAnonymousfeedback(getApplicationContext(), doTracking);
        int actionId = R.id.welcome_sign_in_now;
        if (mTryLocalMode) {
            if (AccountStatusHelper.globalLocalModeSupported()) {
                actionId = R.id.login_singin_btn;
            } else if (AccountStatusHelper.jpLocalModeSupported()) {
                actionId = R.id.welcome_jp_create_local_mode_btn;
            }
        }
        Intent intent = new Intent(PrivacyPageSecondActivity.this, SsoLoginActivity.class);
        intent.putExtra("action_id", actionId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-slide transition after the default back handling has finished the
        // activity.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the page view on every resume, including a return from SsoLoginActivity.
        UBMTracker.getInstance(this).recordPageEvent("AndroidScreen_PrivacyPageSecond");
    }
}
