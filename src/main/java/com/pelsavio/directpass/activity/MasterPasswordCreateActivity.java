package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Creates the new master password after a reset (plainest form): shows its title.
 */
public class MasterPasswordCreateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getTitle());
        setContentView(text);
    }
}
