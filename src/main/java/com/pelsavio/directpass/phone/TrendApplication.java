package com.pelsavio.directpass.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.directpass.helper.AccountStatusHelper;
import com.pelsavio.directpass.properties.EnvProperty;

/**
 * The app's Application: keeps the application context for code that has none at hand and loads
 * the stored allow-screenshots choice.
 */
public class TrendApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        EnvProperty.ENABLE_SCREEN_CAPTURE = AccountStatusHelper.getAllowScreenshots(this);
    }

    public static Context getContext() {
        return sContext;
    }

    /** Starts the app again from its launcher page, on a fresh task. */
    public static void restartApplication(Activity activity, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        activity.finish();
    }
}
