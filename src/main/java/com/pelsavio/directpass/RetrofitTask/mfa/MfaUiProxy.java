/*
 * Drives the two-factor verification screen. It wires clicks on a view binding to verify a code,
 * go back, resend a code, pick another method or open the support article, and it switches which
 * action bar is visible according to the current method in the MFA config. The config object and
 * the input box are shared by the proxy and its inner ClickHandler; switching method reorders the
 * config's method list in place and posts the config as an event. The expected call order is:
 * construct, optionally setCallback, then onCreate, then setupViewsWithConfig to show the method's
 * action bar, and finally onDestroy to restore auto-lock. Resending goes resendCode, then
 * startSendCodeProgressUI, then a 20-second countdown, then onCodeSent, and about 2000 ms later
 * setupViewsWithConfig brings the normal action bar back.
 */
package com.pelsavio.directpass.RetrofitTask.mfa;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.databinding.ActivityTwoFactorAuthenticationBinding;
import com.pelsavio.directpass.event.NCEvent;
import com.pelsavio.directpass.firebase.FcmAnalytics;
import com.pelsavio.directpass.fragment.BaseFragment;
import com.pelsavio.directpass.helper.PendingEventHelper;
import com.pelsavio.directpass.misc.MyLogger;
import com.pelsavio.directpass.utils.CommonUtils;
import com.pelsavio.directpass.utils.CountDownLogic;
import com.pelsavio.directpass.utils.DeviceUtils;
import com.pelsavio.directpass.views.CommonViews;
import com.pelsavio.directpass.views.TwoFactorAuthInputBox;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.LoggerFactory;

public class MfaUiProxy {
    /**
     * Prefix used only in the choose-method error logs; Log adds its own prefix to every message,
     * so those lines carry both.
     */
    private static final String TAG = "[MfaUiProxy]";
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(MfaUiProxy.class),
            "[MfaUiProxy][2FA] ");

    /**
     * Hosting activity, used as the context for strings, resources, dialogs, toasts and the
     * auto-lock helper.
     */
    private final Activity self;
    private final ActivityTwoFactorAuthenticationBinding ui;
    /**
     * The same object is handed to every ClickHandler, so a method switch made in the dialog is
     * seen by the proxy when it rebuilds its views.
     */
    private final MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig;
    private final TwoFactorAuthInputBox inputBox;
    private Callback callback;
    /**
     * Null until startSendCodeProgressUI first runs; onCodeSent checks for null, so a result
     * arriving without a countdown is still handled.
     */
    private CountDownLogic resendCountDownLogic;

    /**
     * Lets the host react to the back arrow; ClickHandler.onClickBackButton does nothing while no
     * callback is set.
     */
    public interface Callback {
        void onBackButtonPressed();
    }

    public MfaUiProxy(Activity self,
                      ActivityTwoFactorAuthenticationBinding ui,
                      MfaCheckAccountResponse.DataBean.MfaConfig mfaConfig) {
        this.self = self;
        this.ui = ui;
        this.mfaConfig = mfaConfig;
        // Focusing the code box clears any shown error through showError(0).
        this.inputBox = new TwoFactorAuthInputBox(
                this.self,
                this.ui.input2faVerificationCode,
                new TwoFactorAuthInputBox.OnInputBoxEventListener() {
                    @Override
                    public void onGetFocus() {
                        showError(0);
                    }
                }
        );
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Must run once, after the binding's views exist. Each listener gets its own ClickHandler, but
     * all of them share the same config and input box. The final hideError and hideAllActionbars
     * leave no action bar visible until setupViewsWithConfig is called.
     */
    public void onCreate() {
        ui.btn2faVerifyCode.setOnClickListener(new View.OnClickListener() {
            final ClickHandler click = new ClickHandler(self, ui,
                    mfaConfig);
            @Override
            public void onClick(View v) {
                click.onClickVerifyButton(v);
            }
        });
        ui.twoFaTopActionbar.btn2faBack.setOnClickListener(new View.OnClickListener() {
            final ClickHandler click = new ClickHandler(self, ui,
                    mfaConfig);
            @Override
            public void onClick(View v) {
                click.onClickBackButton();
            }
        });

        View.OnClickListener resendClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current method is read at click time, not at setup, so the analytics
                // category follows any later method switch.
                final String selfMethod = MfaUtils.getCurrentMethod(mfaConfig);
                Bundle bundle = new Bundle();
                bundle.putString("category", selfMethod);
                FcmAnalytics.logEvent("click_mfa_resend", bundle);
                // The method is passed as resendCode's origin, but resendCode reads the method
                // again from mfaConfig and does not use origin.
                MfaUiProxy.this.resendCode(selfMethod, true);
            }
        };

        View.OnClickListener chooseMethodClick = new View.OnClickListener() {
            final ClickHandler click = new ClickHandler(self, ui,
                    mfaConfig);

            @Override
            public void onClick(View v) {
                click.onClickChooseMethodButton(v);
            }
        };

        View.OnClickListener contactSupportClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MfaUiProxy.this.contactSupport("2FA");
            }
        };

        // These builders only set span text and click routing; which bar is visible is decided by
        // setupViewsWithConfig and the resend flow.
        setupActionbarContactSupport(contactSupportClick);
        setupActionbarAnotherMethod(chooseMethodClick);

        setupActionbarResendOrContactSupport(
                resendClick,
                contactSupportClick);
        setupActionbarResendOrChooseAnotherMethod(resendClick, chooseMethodClick);

        setupActionbarResendProgressUI();

        show(ui.text2faDesc);
        show(ui.text2faDidntReceiveACode);

        hideError();
        hideAllActionbars();

        // An invalid config only logs and shows a toast; the screen stays open with every action
        // bar hidden.
        if (!MfaUtils.isMfaConfigValid(mfaConfig)) {
            Log.error("Fatal error: no mfa method");
            CommonViews.showToastMsg(self, "Fatal error: No Two-factor Authentication method", Toast.LENGTH_SHORT);
        }

        // Auto-lock stays blocked for the life of the screen; onDestroy's recoverAutoLock is the
        // only place here that undoes it, so onCreate and onDestroy must be called as a pair.
        PendingEventHelper.getInstance().blockAutoLock();
    }

    public void onDestroy() {
        PendingEventHelper.getInstance().recoverAutoLock(self);
    }

    /**
     * Swaps whatever action bar was showing for the progress group and starts a countdown on the
     * progress image. If the countdown ends before onCodeSent is called from outside, it reports
     * failure itself through onCodeSent(false).
     */
    public void startSendCodeProgressUI() {
        hideAllActionbars();
        show(ui.group2faActionbarResendProgress);

        // Each call creates a new countdown and overwrites the field, so onCodeSent pauses only
        // the most recent one.
        resendCountDownLogic = new CountDownLogic(new CountDownLogic.Callback() {
            @Override
            public void onTick(String tick) {
            }

            @Override
            public void onFinished() {
                onCodeSent(false);
            }

            @Override
            public void onStart(CountDownLogic self) {
                // Duration is set to 20 seconds as the countdown starts, so every resend waits the
                // same time before the try-again state.
                self.setDurationSec(20);
            }
        });
        CountDownLogic.runCountDown(self, resendCountDownLogic, ui.image2faActionbarResendProgressImage);
    }

    /**
     * Chooses the description and exactly one action bar from two facts: the current method and
     * whether a backup method exists. For example, sms with a backup shows the
     * resend-or-choose-method bar, while googleauth without a backup shows only the
     * contact-support bar. A method matching no case leaves desc empty and hides nothing, so the
     * previous text and bars stay as they were.
     */
    public void setupViewsWithConfig(MfaCheckAccountResponse.DataBean.MfaConfig config) {
        /* type and description text */
        String desc = "";
        final String selfMethod = MfaUtils.getCurrentMethod(config);

        switch (selfMethod) {
            case "sms":
                desc = String.format(self.getString(R.string.two_fa_sms_desc),
                        MfaUtils.getSmsPhoneNumber(config));

                hideAllActionbars();
                if (MfaUtils.hasBackupMethod(config)) {
                    show(ui.btn2faActionbarResendOrChooseAnotherMethod);
                } else {
                    show(ui.btn2faActionbarResendOrContactSupport);
                }
                break;
            case "email":
                desc = String.format(self.getString(R.string.two_fa_email_desc),
                        MfaUtils.getEmail(config));

                hideAllActionbars();
                if (MfaUtils.hasBackupMethod(config)) {
                    show(ui.btn2faActionbarResendOrChooseAnotherMethod);
                } else {
                    show(ui.btn2faActionbarResendOrContactSupport);
                }
                break;
            case "googleauth":
                desc = self.getString(R.string.two_fa_authenticator_desc);

                hideAllActionbars();
                if (MfaUtils.hasBackupMethod(config)) {
                    show(ui.btn2faActionbarChooseAnotherMethod);
                } else {
                    show(ui.btn2faActionbarContactSupport);
                }
                break;
        }
        // An empty desc means no case matched; the text already on screen is kept rather than
        // blanked.
        if (!TextUtils.isEmpty(desc)) {
            ui.text2faDesc.setText(desc);
        }

        hideError();
    }

    /**
     * Also hides the code-sent and try-again status lines, so every state change starts from an
     * empty action area.
     */
    public void hideAllActionbars() {
        hide(ui.btn2faActionbarChooseAnotherMethod);
        hide(ui.btn2faActionbarContactSupport);
        hide(ui.btn2faActionbarResendOrChooseAnotherMethod);
        hide(ui.btn2faActionbarResendOrContactSupport);
        hide(ui.group2faActionbarResendProgress);
        hide(ui.text2faCodeSent);
        hide(ui.text2faTryAgainLater);
    }

    /**
     * origin only becomes an analytics parameter; it does not change which article opens.
     */
    public void contactSupport(String origin) {
        String kb = self.getString(R.string.gr_link_2fa_contact_support);
        CommonUtils.openKB(self, kb, "two_factor_contact_support");

        Bundle bundle = new Bundle();
        bundle.putString("origin", origin);
        FcmAnalytics.logEvent("click_contact_support", bundle);
    }

    /**
     * The progress UI starts only when mfaSendCode returns true and showProgressUI is set; on
     * false the screen does not change. origin is not read here.
     */
    public void resendCode(String origin, boolean showProgressUI) {
        if (MfaUtils.mfaSendCode(self, MfaUtils.getCurrentMethod(mfaConfig))) {
            if (showProgressUI) {
                startSendCodeProgressUI();
            }
        }
    }

    /**
     * Reached either from the resend result or from the countdown finishing with false. It stops
     * and clears the countdown, shows a status line, and 2000 ms later rebuilds the bars, so the
     * status stays visible for about two seconds. On success the box is cleared so an old code is
     * not submitted against the new one.
     */
    public void onCodeSent(boolean success) {
        if (resendCountDownLogic != null) {
            resendCountDownLogic.pause(self);
            CountDownLogic.clearData(self);
        }
        hideAllActionbars();
        if (success) {
            inputBox.clear();
            show(ui.text2faCodeSent);
        } else {
            show(ui.text2faTryAgainLater);
        }

        CommonUtils.delayedUiAction(new Runnable() {
            @Override
            public void run() {
                // Uses the field mfaConfig, so the rebuild reflects a method switch made through
                // the dialog, which edits this same object.
                MfaUiProxy.this.setupViewsWithConfig(mfaConfig);
            }
        }, 2000);
    }

    /**
     * The null checks let these helpers take views that findViewById may not find, as in the
     * choose-method dialog.
     */
    protected void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the view's layout space, whereas hide uses GONE and removes it.
     */
    protected void notShow(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The whole label is a single clickable span. Span clicks only fire on a TextView with
     * LinkMovementMethod set, which is why it is installed below.
     */
    private void setupActionbarContactSupport(View.OnClickListener clickSupport) {
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.debug("Clicked Contact Support");
                clickSupport.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(self.getResources().getColor(R.color.link_on_light_background));
            }
        };
        String content = self.getString(R.string.two_fa_actionbar_contact_support);
        SpannableString spu = new SpannableString(content);
        spu.setSpan(clickSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ui.btn2faActionbarContactSupport.setText(spu);
        ui.btn2faActionbarContactSupport.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupActionbarAnotherMethod(View.OnClickListener clickMethod) {
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.debug("Clicked Choose another method");
                clickMethod.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(self.getResources().getColor(R.color.link_on_light_background));
            }
        };

        String content = self.getString(R.string.two_fa_actionbar_choose_another_method);
        SpannableString spu = new SpannableString(content);
        spu.setSpan(clickSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ui.btn2faActionbarChooseAnotherMethod.setText(spu);
        ui.btn2faActionbarChooseAnotherMethod.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds one line from the two_fa_actionbar format with the resend label as its first argument
     * and the contact-support label as its second, and makes each label its own clickable link.
     */
    private void setupActionbarResendOrContactSupport(
            View.OnClickListener clickResend,
            View.OnClickListener clickSupport) {
        ClickableSpan clickResendSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.debug("Clicked Resend");
                clickResend.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(self.getResources().getColor(R.color.link_on_light_background));
            }
        };

        ClickableSpan clickContactSupportSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.debug("Clicked Contact Support");
                clickSupport.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(self.getResources().getColor(R.color.link_on_light_background));
            }
        };

        String titleFormat = self.getString(R.string.two_fa_actionbar);
        String resendLabel = self.getString(R.string.two_fa_action_resend);
        String contactSupportLabel = self.getString(R.string.two_fa_action_contact_support);
        String title = String.format(titleFormat, resendLabel, contactSupportLabel);
        SpannableString ss = new SpannableString(title);

        // The resend span is fixed at 0..resendLabel.length(), so the format string must start
        // with its first argument. With a 6-character resend label, for example, characters 0 to 6
        // become the resend link.
        ss.setSpan(
                clickResendSpan,
                0,
                resendLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // indexOf returns the first occurrence, so the support label must appear in the formatted
        // title; if the same text also appears earlier, the link lands on that earlier copy.
        ss.setSpan(
                clickContactSupportSpan,
                title.indexOf(contactSupportLabel),
                title.indexOf(contactSupportLabel) + contactSupportLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ui.btn2faActionbarResendOrContactSupport.setText(ss);
        ui.btn2faActionbarResendOrContactSupport.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same construction as the contact-support variant, but the second link opens the
     * choose-method dialog.
     */
    private void setupActionbarResendOrChooseAnotherMethod(View.OnClickListener clickResend,
                                                           View.OnClickListener clickMethod) {
        ClickableSpan clickResendSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.debug("Clicked Resend");
                clickResend.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(self.getResources().getColor(R.color.link_on_light_background));
            }
        };

        ClickableSpan clickChooseAnotherMethodSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.debug("Clicked Choose another method");
                clickMethod.onClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(self.getResources().getColor(R.color.link_on_light_background));
            }
        };

        String titleFormat = self.getString(R.string.two_fa_actionbar);
        String resendLabel = self.getString(R.string.two_fa_action_resend);
        String chooseMethodLabel = self.getString(R.string.two_fa_action_choose_another_method);
        String title = String.format(titleFormat, resendLabel, chooseMethodLabel);
        SpannableString ss = new SpannableString(title);

        ss.setSpan(
                clickResendSpan,
                0,
                resendLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same rule as the resend span applies here: the method label has to be found in title
        // for these bounds to be valid.
        ss.setSpan(
                clickChooseAnotherMethodSpan,
                title.indexOf(chooseMethodLabel),
                title.indexOf(chooseMethodLabel) + chooseMethodLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ui.btn2faActionbarResendOrChooseAnotherMethod.setText(ss);
        ui.btn2faActionbarResendOrChooseAnotherMethod.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the text shown beside the progress image. The first format argument is empty, so only
     * the second action's label remains, underlined and not clickable, since no span or movement
     * method is set. For an invalid config the text is left as the layout defines it.
     */
    private void setupActionbarResendProgressUI() {
        if (!MfaUtils.isMfaConfigValid(mfaConfig)) {
            return;
        }
        String title = String.format(self.getString(R.string.two_fa_actionbar), "",
                (
                        MfaUtils.hasBackupMethod(mfaConfig)
                                ? self.getString(R.string.two_fa_action_choose_another_method)
                                : self.getString(R.string.two_fa_action_contact_support))
        );
        // Underlining is asked for by passing an underline tag to StyledString, not by a span.
        CommonUtils.StyledString s = new CommonUtils.StyledString().append(title, "<u>");
        ui.text2faActionbarResendProgressTail.setText(s.getStyledString());
    }

    /**
     * A resId of 0 means "no error" and hides the message; any other value must be a string
     * resource id.
     */
    public void showError(int resId) {
        if (resId == 0) {
            hideError();
        } else {
            ui.text2faErrorMsg.setText(self.getString(resId));
            show(ui.text2faErrorMsg);
        }
    }

    /**
     * Uses GONE, so the empty message takes no layout space.
     */
    public void hideError() {
        ui.text2faErrorMsg.setText("");
        ui.text2faErrorMsg.setVisibility(View.GONE);
    }

    /**
     * Maps a verification status to what the user sees and to an analytics result. Status 94000002
     * shows the inline wrong-code error, 94000004 opens a general error dialog that shows the
     * status, and every other status, including 94010007, shows nothing. Every path logs analytics
     * with 0 as the first argument and either "WrongCode" or "Others".
     */
    public void displayVerificationErrorMessage(int status, String detail) {
        String resultInAna;
        switch (status) {
            /* negative cases */
            case 94000002:
                Log.debug(detail + ", 94020002: verification code incorrect");
                showError(R.string.two_fa_error_wrong_code);
                resultInAna = "WrongCode";
                break;
            // Only recorded as a non-fatal error; the user gets no message.
            case 94010007:
                MfaUtils.recordNonFatalError(detail + ", 94010007: Exceed rate limit by wse requests throttling(Will be release in future)");
                resultInAna = "Others";
                break;
            case 94000004:
                Log.error(detail + ", 94000004: WSE api error");
                MfaUtils.recordNonFatalError(detail + ", 94000004: WSE api error");
                CommonViews.createGeneralErrorDialog(self, String.valueOf(status), null).show();
                resultInAna = "Others";
                break;
            default:
                resultInAna = "Others";
                break;
        }
        FcmAnalytics.logEventMfaVerification(0, resultInAna, detail);
    }

    /**
     * Inner, not static, so it can reach the proxy's input box, error helpers and callback.
     * selMethod holds the dialog choice and stays empty until a method button is tapped; the
     * continue button stays disabled until then.
     */
    public class ClickHandler {
        Activity activity;
        ActivityTwoFactorAuthenticationBinding ui;
        MfaCheckAccountResponse.DataBean.MfaConfig config;
        String selMethod = "";

        ClickHandler(Activity activity, ActivityTwoFactorAuthenticationBinding ui,
                     MfaCheckAccountResponse.DataBean.MfaConfig config) {
            this.activity = activity;
            this.ui = ui;
            this.config = config;
        }

        /**
         * Checks run in this order: clear the old error, reject an empty box, reject a wrong
         * length, reject an invalid config, reject no network, and only then start verification. A
         * 5-character code, for instance, stops at the length check with the wrong-code error and
         * makes no network call.
         */
        public void onClickVerifyButton(View view) {
            MfaUiProxy.this.showError(0);
            if (inputBox.isEmpty()) {
                Log.debug("onClickVerifyButton: No valid verification code provided.");
                MfaUiProxy.this.showError(R.string.two_fa_error_no_data);
                return;
            }
            String verCode = inputBox.getText();
            if (verCode.length() != MfaUtils.MFA_VERIFICATION_CODE_LEN) { // verification code must have exactly 6 characters
                Log.debug("onClickVerifyButton: Invalid verification code.");
                MfaUiProxy.this.showError(R.string.two_fa_error_wrong_code);
                return;
            }

            // The method is read before the validity check only so the error log can name it.
            String selfMethod = MfaUtils.getCurrentMethod(config);
            if (!MfaUtils.isMfaConfigValid(config)) {
                Log.error("onClickVerifyButton() wrong method: " + selfMethod);
                return;
            }

            if (!DeviceUtils.isNetworkConnected(self)) {
                CommonViews.createNoConnectivityDialog(self, null).show();
                return;
            }
            // The loading layout is shown here and this class never hides it again.
            ui.installLoginLayout.setVisibility(View.VISIBLE);
            MfaUtils.mfaVerification(activity, selfMethod, verCode);
        }

        /**
         * Shows a dialog offering the supported methods other than the current one, plus a support
         * link. A tap stores the choice, and continue moves the choice to the front of the
         * config's method list and posts it. Nothing opens for an invalid config or when no backup
         * method exists.
         */
        public void onClickChooseMethodButton(View view) {
            if (!MfaUtils.isMfaConfigValid(config)) {
                Log.error(TAG + "onClickChooseMethodButton() invalid config");
                CommonUtils.recordNonFatalException(TAG + "onClickChooseMethodButton() invalid config");
                return;
            }
            if (!MfaUtils.hasBackupMethod(config)) {
                Log.error(TAG + "onClickChooseMethodButton() has no backup method");
                return;
            }

            final String selfMethod = MfaUtils.getCurrentMethod(config);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.fragment_2fa_choose_method, null);
            // The support flags read the proxy's mfaConfig while the rest reads config; both are
            // the object passed in onCreate.
            boolean isSupportedSms = MfaUiProxy.this.mfaConfig.getMfaMethod().contains("sms");
            boolean isSupportedEmail = MfaUiProxy.this.mfaConfig.getMfaMethod().contains("email");
            boolean isSupportedAuthenticator = MfaUiProxy.this.mfaConfig.getMfaMethod().contains("googleauth");

            Button btnSms = dialogView.findViewById(R.id.btn_2fa_method_sms);
            Button btnAuthenticator = dialogView.findViewById(R.id.btn_2fa_method_googleauth);
            Button btnEmail = dialogView.findViewById(R.id.btn_2fa_method_email);
            Button btnContactUs = dialogView.findViewById(R.id.btn_2fa_method_contact_support);

            // All method buttons start hidden. Each is shown below only if it is supported and is
            // not the current method, so the current method is never offered.
            MfaUiProxy.this.hide(btnAuthenticator);
            MfaUiProxy.this.hide(btnEmail);
            MfaUiProxy.this.hide(btnSms);
            if (btnContactUs != null) {
                btnContactUs.setText(new CommonUtils.StyledString().append(btnContactUs.getText().toString(), "<u>").getStyledString());
                btnContactUs.setClickable(true);
                btnContactUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MfaUiProxy.this.contactSupport("2FA");
                    }
                });
            }

            Button btnContinue = dialogView.findViewById(R.id.btn_2fa_method_continue);
            if (btnContinue != null) {
                // Continue starts disabled and is enabled by the first method tap.
                btnContinue.setEnabled(false);
                BaseFragment.off(btnContinue);
            }

            if (btnSms != null && isSupportedSms) {
                if (TextUtils.equals(selfMethod, "sms")) {
                    MfaUiProxy.this.hide(btnSms);
                } else {
                    MfaUiProxy.this.show(btnSms);
                }

                // The trailing newline puts the normal-weight description on a second line under
                // the bold title.
                String smsTitle = MfaUiProxy.this.self.getString(R.string.two_fa_method_sms) + "\n";
                String smsDesc = MfaUiProxy.this.self.getString(R.string.two_fa_method_sms_desc);
                String strSmsDesc = String.format(smsDesc, MfaUtils.getSmsPhoneNumber(mfaConfig));
                btnSms.setText(new CommonUtils.StyledString()
                        .append(smsTitle, new StyleSpan(Typeface.BOLD))
                        .append(strSmsDesc, new StyleSpan(Typeface.NORMAL))
                        .getStyledString());
                btnSms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selMethod = "sms";
                        if (btnContinue != null) {
                            btnContinue.setEnabled(true);
                            BaseFragment.on(btnContinue);
                        }
                    }
                });
            }

            if (btnAuthenticator != null && isSupportedAuthenticator) {
                if (TextUtils.equals(selfMethod, "googleauth")) {
                    MfaUiProxy.this.hide(btnAuthenticator);
                } else {
                    MfaUiProxy.this.show(btnAuthenticator);
                }

                String authenticatorTitle = MfaUiProxy.this.self.getString(R.string.two_fa_method_googleauth) + "\n";
                String authenticatorDesc = MfaUiProxy.this.self.getString(R.string.two_fa_method_googleauth_desc);
                btnAuthenticator.setText(new CommonUtils.StyledString()
                .append(authenticatorTitle, new StyleSpan(Typeface.BOLD))
                .append(authenticatorDesc, new StyleSpan(Typeface.NORMAL))
                .getStyledString());
                btnAuthenticator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selMethod = "googleauth";
                        if (btnContinue != null) {
                            btnContinue.setEnabled(true);
                            BaseFragment.on(btnContinue);
                        }
                    }
                });
            }

            if (btnEmail != null && isSupportedEmail) {
                if (TextUtils.equals(selfMethod, "email")) {
                    MfaUiProxy.this.hide(btnEmail);
                } else {
                    MfaUiProxy.this.show(btnEmail);
                }
                String emailTitle = MfaUiProxy.this.self.getString(R.string.two_fa_method_email) + "\n";
                String emailDesc = MfaUiProxy.this.self.getString(R.string.two_fa_method_email_desc);
                String strEmailDesc = String.format(emailDesc, MfaUtils.getEmail(config));
                btnEmail.setText(new CommonUtils.StyledString()
                        .append(emailTitle, new StyleSpan(Typeface.BOLD))
                        .append(strEmailDesc, new StyleSpan(Typeface.NORMAL))
                        .getStyledString());
                btnEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selMethod = "email";
                        if (btnContinue != null) {
                            btnContinue.setEnabled(true);
                            BaseFragment.on(btnContinue);
                        }
                    }
                });
            }

            // The dialog is created before the close and continue handlers so they can capture and
            // dismiss it; its view is attached just before show.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final AlertDialog dialog = builder.create();

            ImageButton imageButton = dialogView.findViewById(R.id.button_2fa_choose_method_close);
            if (imageButton != null) {
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            if (btnContinue != null) {
                btnContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The input box is cleared even if the config then turns out to be
                        // invalid.
                        inputBox.clear();
                        if (MfaUtils.isMfaConfigValid(config)) {
                            List<String> methods = config.getMfaMethod();
                            if (methods == null) {
                                Log.error("Somehow config method list is invalid.");
                            } else {
                                // put the selected method first
                                methods.remove(selMethod);
                                // For example, methods [sms, email, googleauth] with email chosen
                                // become [email, sms, googleauth]. remove drops only the first
                                // match, and the rebuilt list is set back on the shared config.
                                List<String> newSorted = new ArrayList<>();
                                newSorted.add(selMethod);
                                newSorted.addAll(methods);
                                config.setMfaMethod(newSorted);

                                // The event carries the same config object the proxy reads, so
                                // listeners and the proxy see the same reordered list.
                                NCEvent event = new NCEvent(
                                        8200,
                                        config
                                );
                                EventBus.getDefault().post(event);
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }

            dialog.setView(dialogView);
            dialog.show();
        }

        /**
         * Does nothing when no callback has been set.
         */
        public void onClickBackButton() {
            if (MfaUiProxy.this.callback != null) {
                MfaUiProxy.this.callback.onBackButtonPressed();
            }
        }
    }
}
