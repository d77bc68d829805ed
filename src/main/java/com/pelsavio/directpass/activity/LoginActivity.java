package com.pelsavio.directpass.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Cloud sign-in screen (plainest form): shows its title and whether it was opened to wait for the
 * user data (extra WAITFORUSERDATARESPONSE).
 */
public class LoginActivity extends CustomBaseLoginActivity {
    public static String WAITFORUSERDATARESPONSE = "WaitForUserDataResponse";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getTitle() + (getIntent().getBooleanExtra(WAITFORUSERDATARESPONSE, false) ? "\n" + WAITFORUSERDATARESPONSE : ""));
        setContentView(text);
    }
}
