package com.pelsavio.directpass.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.views.CommonViews;

/**
 * The local-mode (trial) user's sign-in to a cloud account. Its sign-in logic lives in
 * LocalLoginBaseActivity, which is not in the build yet; until then the page shows its title and
 * keeps what MfaUtils relies on: the last error code and the general error dialog (8).
 */
public class LocalLoginActivity extends BaseActivity {
    private String mLatestErrorCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.local_login_page_title);
        setContentView(title);
    }

    public void setLastErrorCodeStr(String errorCode) {
        mLatestErrorCode = errorCode;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == CustomBaseLoginActivity.DIALOG_GENERAL_ERROR) {
            return CommonViews.createGeneralErrorDialog(this, mLatestErrorCode, null);
        }
        return super.onCreateDialog(id);
    }
}
