package com.pelsavio.directpass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.DWMEvent;
import com.pelsavio.directpass.fragment.passcard.PasswordListFragment;
import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.utils.DWMUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Set;
import java.util.TreeSet;

/**
 * The main console after sign-in or unlock, in its plainest form: the passcard list in
 * R.id.main_view (sharing opens there too), one row per e-mail address to verify (the account's
 * and those DWMUtils records as unverified), and the settings in the options menu.
 */
public class IDSafeMainConsoleWebView extends BaseActivity {
    /** The options-menu entry that opens the settings. */
    public static final int MENU_SETTINGS = Menu.FIRST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultOrientation(this);
        setTitle(R.string.main_console_title);
        setContentView(R.layout.activity_main_console);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_view, new PasswordListFragment()).commit();
        }
        EventBus.getDefault().register(this);
        showMonitors();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.setting_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 8001: the address was verified; DWMUtils records it so and its row shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DWMEvent event) {
        if (event.type == 8001) {
            DWMUtils.getInstance(this).verifiedEmailAdd(event.value);
            showMonitors();
        }
    }

    /** A row per address: a button that opens its verification, or the address shown verified. */
    private void showMonitors() {
        LinearLayout monitors = findViewById(R.id.monitor_list);
        monitors.removeAllViews();
        Set<String> emails = new TreeSet<>(DWMUtils.getInstance(this).getUnverifiedEmails());
        String account = AccountStatusHelper.getAccountInfo(this).getAccount();
        if (!TextUtils.isEmpty(account)) {
            emails.add(account);
        }
        for (String email : emails) {
            boolean verified = DWMUtils.getInstance(this).isEmailVerified(email);
            Button row = new Button(this);
            row.setText(getString(verified ? R.string.main_console_email_verified : R.string.main_console_verify_email, email));
            row.setEnabled(!verified);
            row.setOnClickListener(v -> startActivity(new Intent(this, VerifyMonitorItemActivity.class)
                    .putExtra(VerifyMonitorItemActivity.KEY_VERIFY_MONITOR_VALUE, email)));
            monitors.addView(row);
        }
    }
}
