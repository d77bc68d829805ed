/*
 * Asks whether the vault may be unlocked with biometrics and stores the answer in the
 * fingerprint-mode preference before moving on to IDSafeMainConsoleWebView. onCreate resets the
 * preference to false. OK encrypts the stored master PIN through BiometricsHelper, and on success
 * it plays a fade animation, sets the preference to true and opens the main console once the
 * animation ends. An encryption failure or Cancel keeps the preference false and leaves at once.
 * Back is ignored.
 */
package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Toast;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.helper.BiometricsHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.tracker.UBMTracker;
import com.pelsavio.directpass.utils.CommonUtils;

import org.slf4j.LoggerFactory;

public class SetupFingerPrintActivity extends BaseActivity implements View.OnClickListener {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(SetupFingerPrintActivity.class), "[Biometric][VP] ");

    private View imgFingerprint = null;
    private View imgFingerprintDone = null;
    private Button btnOk = null;
    private Button btnCancel = null;

    private BiometricsHelper bioHelper = null;

    /**
     * when enter this page:
     * <br>fingerprint preference set to false in default,
     * <br>will save true when click OK button and authenticate successfully
     */

    private void allowBiometricAuth() {
        // An empty master PIN ends the attempt with a toast. The page stays open, and the
        // preference keeps the false set in onCreate.
        String userMasterPin = AccountStatusHelper.getMasterPin(this);
        if (TextUtils.isEmpty(userMasterPin)) {
            Toast.makeText(this, R.string.toast_error_pin_validate_failed, Toast.LENGTH_LONG).show();

            return;
        } else {
            // The PIN is encrypted under the consumer account ID. Only the onSuccess and onFailure
            // outcomes change the preference and navigate.
            new BiometricsHelper(this).encrypt(AccountStatusHelper.getConsumerAccountID(this), userMasterPin, new BiometricsHelper.OnAuthResult() {

                @Override
                public void onSuccess(String encryptedString) {
                    // Worked timing: after a 500 ms delay the 1000 ms animation starts, and
                    // gotoMainConsole waits the same 1000 ms. The main console therefore opens
                    // about 1.5 s after success, once the fade has finished.
                    CommonUtils.delayedUiAction(new Runnable() {
                        public void run() {
                            int durationMs = 1000;
                            updateUI(durationMs);

                            setFingerprintPrefence(true);
                            gotoMainConsole(durationMs);
                        }
                    }, 500);
                }

                @Override
                public void onFailure(Exception exception) {
                    Log.error("allowBiometricAuth: " + exception.getLocalizedMessage());

                    // A failure shows no message. The user goes straight to the main console with
                    // biometrics off.
                    setFingerprintPrefence(false);
                    gotoMainConsole(0);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onLockout() {

                }

                @Override
                public void onLockoutPermanent() {

                }
            });
        }
    }

    /**
     * Cross-fades the fingerprint image into the done image over the given duration and dims both
     * buttons to 0.3 alpha.
     */
    private void updateUI(int duration) {
        Animation fadeOutAni = new AlphaAnimation(1.0f, 0.0f);
        Animation fadeInAni = new AlphaAnimation(0.0f, 1.0f);

        fadeOutAni.setDuration(duration);
        fadeInAni.setDuration(duration);

        imgFingerprint.startAnimation(fadeOutAni);
        imgFingerprint.setVisibility(View.GONE);
        imgFingerprintDone.startAnimation(fadeInAni);
        imgFingerprintDone.setVisibility(View.VISIBLE);

        /** dim the buttons using an animation */
        Animation animation = new AlphaAnimation(1.0f, 0.3f);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        btnOk.startAnimation(animation);
        btnCancel.startAnimation(animation);

        // AlphaAnimation does not keep its end state by default, so setting alpha here keeps the
        // buttons dimmed after the animation ends.
        btnOk.setAlpha(0.3f);
        btnCancel.setAlpha(0.3f);
    }

    @Override
    public void onClick(View v) {
        // Cancel records its tracker event, stores false and leaves with no delay.
        switch (v.getId()) {
            case R.id.setup_fp_ok_btn:

                UBMTracker.getInstance(this).recordPageEvent("ENABLE_FINGERPRINT");

                tc("allow_biometric", "allow_biometric");

                allowBiometricAuth();

                break;

            case R.id.setup_fp_cancel_btn:

                //just goto main console
                tc("deny_biometric", "deny_biometric");

                setFingerprintPrefence(false);
                gotoMainConsole(0);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setDefaultOrientation(this);

        setContentView(R.layout.setup_fingerprint);
        getSupportActionBar().hide();

        bioHelper = new BiometricsHelper(this);

        btnOk = (Button) findViewById(R.id.setup_fp_ok_btn);
        btnCancel = (Button) findViewById(R.id.setup_fp_cancel_btn);

        imgFingerprint = findViewById(R.id.img_fingerprint);
        imgFingerprintDone = findViewById(R.id.img_fingerprint_done);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        tc("intro_biometric", "PageView");

        setFingerprintPrefence(false);
    }

    /**
     * Posts to a Handler created on the calling thread and then runs on the UI thread. The main
     * console starts as a new task, and finish removes this page from the back stack. A delay of 0
     * still waits for the next message-loop turn.
     */
    private void gotoMainConsole(int delayMillis) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.setClass(SetupFingerPrintActivity.this, IDSafeMainConsoleWebView.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        finish();
                    }
                });
            }
        }, delayMillis);
    }

    private void setFingerprintPrefence(boolean turnOn) {
        AccountStatusHelper.setFingerprintMode(this, turnOn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back does nothing. The page can be left only through OK or Cancel.
     */
    @Override
    public void onBackPressed() {
    }
}
