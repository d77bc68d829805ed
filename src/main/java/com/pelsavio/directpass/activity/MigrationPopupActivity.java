package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.properties.EnvProperty;

/**
 * Notice shown once after a migrated account's vault password is validated; closing it marks the
 * notice as dismissed.
 */
public class MigrationPopupActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.migration_popup_text);
        setContentView(text);
    }

    @Override
    public void finish() {
        EnvProperty.MIGRATION_ALERT_DISMISS = true;
        super.finish();
    }
}
