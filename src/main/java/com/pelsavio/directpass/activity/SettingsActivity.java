package com.pelsavio.directpass.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.event.ApplyVpEvent;
import com.pelsavio.directpass.event.TakeScreenshotAndApplyVpEvent;
import com.pelsavio.directpass.helper.VPScreenshotHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Host of the settings pages: they add themselves to R.id.main_view.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    /** The storage permission asked for by the screenshot page, as GenerateVPActivity answers it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == VPScreenshotHelper.REQUEST_CODE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new TakeScreenshotAndApplyVpEvent());
            } else {
                EventBus.getDefault().post(new ApplyVpEvent());
            }
        }
    }
}
