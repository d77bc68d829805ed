package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Sign-in chooser over the shared sign-on store. Shows its title and the action it was opened
 * for (extra "action_id": sign in, or a local-mode start).
 */
public class SsoLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int actionId = getIntent().getIntExtra("action_id", 0);
        TextView text = new TextView(this);
        text.setText(getTitle() + "\n" + (actionId == 0 ? "" : getResources().getResourceEntryName(actionId)));
        setContentView(text);
    }
}
