package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelsavio.directpass.R;

/**
 * Help page about the master password (the vault password).
 */
public class AboutMasterPassword extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.about_master_password_text);
        setContentView(text);
    }
}
