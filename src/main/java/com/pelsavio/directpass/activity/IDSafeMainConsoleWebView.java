package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelsavio.directpass.R;

/**
 * The main console after sign-in or unlock, in its plainest form: its title and what the extras
 * of its callers carry.
 */
public class IDSafeMainConsoleWebView extends BaseActivity {
    public static final String EXTRA_WAIT_FOR_USER_DATA_RESPONSE = "WaitForUserDataResponse";
    public static final String EXTRA_POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT = "POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT";
    public static final String EXTRA_IS_AFTER_VALIDATED = "isAfterValidated";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.main_console_title);
        TextView text = new TextView(this);
        text.setText(getString(R.string.main_console_title)
                + "\n" + EXTRA_WAIT_FOR_USER_DATA_RESPONSE + ": " + getIntent().getBooleanExtra(EXTRA_WAIT_FOR_USER_DATA_RESPONSE, false)
                + "\n" + EXTRA_POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT + ": " + getIntent().getStringExtra(EXTRA_POPUP_MASTERPIN_CHANGED_FOR_CLOUD_ACCOUNT)
                + "\n" + EXTRA_IS_AFTER_VALIDATED + ": " + getIntent().getBooleanExtra(EXTRA_IS_AFTER_VALIDATED, false));
        setContentView(text);
    }
}
