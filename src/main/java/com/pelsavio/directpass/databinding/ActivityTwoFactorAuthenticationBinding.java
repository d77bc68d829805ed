/*
 * Gives typed fields for the views of the two-factor page, each looked up once by id in the
 * constructor, so callers read fields instead of calling findViewById again. The top bar inside
 * the layout gets its own Layout2faActionbarBinding, built from the view under its include id. The
 * usual path is inflate, then bind, then the constructor, after which getRoot supplies the view to
 * show.
 */
package com.pelsavio.directpass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;

/**
 * Binding of layout/activity_two_factor_authentication.xml, written by hand in the form the
 * data-binding compiler would generate (the build has no data-binding compiler, and
 * DataBindingUtil needs the mapper classes it generates): one field per view with an id, and
 * the binding of the included top bar.
 */
public final class ActivityTwoFactorAuthenticationBinding {
    /**
     * The layout's top element; bind casts to this type, so the layout must keep a RelativeLayout
     * as its root.
     */
    private final RelativeLayout rootView;
    public final Layout2faActionbarBinding twoFaTopActionbar;
    public final TextView text2faDesc;
    public final EditText input2faVerificationCode;
    public final TextView text2faErrorMsg;
    public final Button btn2faVerifyCode;
    public final TextView text2faDidntReceiveACode;
    public final TextView btn2faActionbarResendOrChooseAnotherMethod;
    public final TextView btn2faActionbarResendOrContactSupport;
    public final TextView btn2faActionbarChooseAnotherMethod;
    public final TextView btn2faActionbarContactSupport;
    public final View group2faActionbarResendProgress;
    public final ImageView image2faActionbarResendProgressImage;
    public final TextView text2faActionbarResendProgressTail;
    public final TextView text2faCodeSent;
    public final TextView text2faTryAgainLater;
    public final RelativeLayout installLoginLayout;

    private ActivityTwoFactorAuthenticationBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        // The include's id must be found: if it is missing, bind receives null, and the nested
        // constructor throws a NullPointerException when it calls findViewById.
        twoFaTopActionbar = Layout2faActionbarBinding.bind(rootView.findViewById(R.id.two_fa_top_actionbar));
        // An id missing from the layout leaves its field null, and nothing here checks it, so the
        // failure appears only where the field is first used.
        text2faDesc = rootView.findViewById(R.id.text_2fa_desc);
        input2faVerificationCode = rootView.findViewById(R.id.input_2fa_verification_code);
        text2faErrorMsg = rootView.findViewById(R.id.text_2fa_error_msg);
        btn2faVerifyCode = rootView.findViewById(R.id.btn_2fa_verify_code);
        text2faDidntReceiveACode = rootView.findViewById(R.id.text_2fa_didnt_receive_a_code);
        btn2faActionbarResendOrChooseAnotherMethod = rootView.findViewById(R.id.btn_2fa_actionbar_resend_or_choose_another_method);
        btn2faActionbarResendOrContactSupport = rootView.findViewById(R.id.btn_2fa_actionbar_resend_or_contact_support);
        btn2faActionbarChooseAnotherMethod = rootView.findViewById(R.id.btn_2fa_actionbar_choose_another_method);
        btn2faActionbarContactSupport = rootView.findViewById(R.id.btn_2fa_actionbar_contact_support);
        group2faActionbarResendProgress = rootView.findViewById(R.id.group_2fa_actionbar_resend_progress);
        image2faActionbarResendProgressImage = rootView.findViewById(R.id.image_2fa_actionbar_resend_progress_image);
        text2faActionbarResendProgressTail = rootView.findViewById(R.id.text_2fa_actionbar_resend_progress_tail);
        text2faCodeSent = rootView.findViewById(R.id.text_2fa_code_sent);
        text2faTryAgainLater = rootView.findViewById(R.id.text_2fa_try_again_later);
        installLoginLayout = rootView.findViewById(R.id.install_login_layout);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching, so the root's layout_ attributes are not
     * resolved here; the caller attaches getRoot(), for example through setContentView.
     */
    public static ActivityTwoFactorAuthenticationBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_two_factor_authentication, null, false));
    }

    /**
     * The cast throws a ClassCastException when the given view is not a RelativeLayout.
     */
    public static ActivityTwoFactorAuthenticationBinding bind(View rootView) {
        return new ActivityTwoFactorAuthenticationBinding((RelativeLayout) rootView);
    }
}
