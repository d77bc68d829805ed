package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.utils.CountDownLogic;

/**
 * The lockout after five wrong vault passwords: counts down (the end time is kept, so the lock
 * screen sends the user back here until it has passed), then returns to the lock screen.
 */
public class ValidateMasterPasswordCountDown extends BaseActivity {
    static final int LOCKOUT_SEC = 60;
    private CountDownLogic mCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView text = new TextView(this);
        setContentView(text);
        final long remaining = CountDownLogic.getRemainingSec(this);
        mCountDown = new CountDownLogic(new CountDownLogic.Callback() {
            @Override
            public void onTick(String tick) {
                text.setText(getString(R.string.count_down_text, tick));
            }

            @Override
            public void onFinished() {
                startActivity(new Intent(ValidateMasterPasswordCountDown.this, ValidateMasterPassword.class));
                finish();
            }

            @Override
            public void onStart(CountDownLogic self) {
                self.setDurationSec(remaining > 0 ? (int) remaining : LOCKOUT_SEC);
            }
        });
        text.setText(getString(R.string.count_down_text, String.valueOf(remaining > 0 ? remaining : LOCKOUT_SEC)));
        CountDownLogic.runCountDown(this, mCountDown, null);
    }

    @Override
    protected void onDestroy() {
        mCountDown.pause(this);
        super.onDestroy();
    }
}
