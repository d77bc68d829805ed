package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelsavio.directpass.RetrofitTask.mfa.MfaCheckAccountResponse;
import com.pelsavio.directpass.RetrofitTask.mfa.MfaUtils;
import com.pelsavio.directpass.model.AccountData;

/**
 * The local-mode twin of the two-factor page: it shows its title (the manifest's label) and what
 * its extras carry, the account and its two-factor methods.
 */
public class LocalLogin2faActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MfaCheckAccountResponse.DataBean.MfaConfig config =
                (MfaCheckAccountResponse.DataBean.MfaConfig) getIntent().getSerializableExtra(MfaUtils.EXTRA_MFA_CONFIG);
        AccountData accountData = (AccountData) getIntent().getSerializableExtra(MfaUtils.EXTRA_MFA_ACCOUNT_DATA);
        TextView text = new TextView(this);
        text.setText((accountData == null ? "" : accountData.account) + "\n"
                + (config == null ? "" : String.join(", ", config.getMfaMethod())));
        setContentView(text);
    }
}
