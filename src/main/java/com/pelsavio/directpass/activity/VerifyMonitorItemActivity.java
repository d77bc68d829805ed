package com.pelsavio.directpass.activity;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.ViewModel.MonitorVerificationViewModel;
import com.pelsavio.directpass.fragment.verify.MonitorEmailGenerateCodeFragment;

/**
 * Verifies a monitored e-mail address (extra KEY_VERIFY_MONITOR_VALUE): the page that sends a
 * PIN code to it, then the page that checks the code, in R.id.main_view. The pages read the
 * address from the activity's view model and from the intent, so it is put in both; they finish
 * the activity when done.
 */
public class VerifyMonitorItemActivity extends BaseActivity {
    public static final String KEY_VERIFY_MONITOR_VALUE = "KEY_VERIFY_MONITOR_VALUE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_monitor_item);
        new ViewModelProvider(this).get(MonitorVerificationViewModel.class)
                .setMonitorValue(getIntent().getStringExtra(KEY_VERIFY_MONITOR_VALUE));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_view, new MonitorEmailGenerateCodeFragment())
                    .commit();
        }
    }
}
