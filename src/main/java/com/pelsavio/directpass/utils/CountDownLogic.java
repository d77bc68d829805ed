package com.pelsavio.directpass.utils;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * A countdown whose end time is kept in the app's preferences, shown by a turning image while it
 * runs.
 */
public class CountDownLogic {
    private static final String PREF = "COUNT_DOWN";
    private static final String KEY_END_TIME = "END_TIME";

    public interface Callback {
        void onTick(String tick);

        void onFinished();

        void onStart(CountDownLogic self);
    }

    private final Callback mCallback;
    private int mDurationSec;
    private CountDownTimer mTimer;
    private View mImage;

    public CountDownLogic(Callback callback) {
        mCallback = callback;
    }

    public void setDurationSec(int durationSec) {
        mDurationSec = durationSec;
    }

    /** Stops the countdown and the image; the stored end time stays. */
    public void pause(Context context) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mImage != null) {
            mImage.clearAnimation();
        }
    }

    /** Starts the countdown: the callback sets its duration, then ticks each second until the end. */
    public static void runCountDown(Activity activity, final CountDownLogic logic, View image) {
        logic.mCallback.onStart(logic);
        long durationMs = logic.mDurationSec * 1000L;
        activity.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                .putLong(KEY_END_TIME, System.currentTimeMillis() + durationMs).apply();
        logic.mImage = image;
        if (image != null) {
            RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            turn.setDuration(1000);
            turn.setRepeatCount(Animation.INFINITE);
            turn.setInterpolator(new LinearInterpolator());
            image.startAnimation(turn);
        }
        logic.mTimer = new CountDownTimer(durationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                logic.mCallback.onTick(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                logic.pause(activity);
                clearData(activity);
                logic.mCallback.onFinished();
            }
        }.start();
    }

    public static void clearData(Context context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().remove(KEY_END_TIME).apply();
    }

    /** Seconds left of the stored countdown (ValidateMasterPassword's lockout reads it); 0 when none. */
    public static long getRemainingSec(Context context) {
        long endTime = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getLong(KEY_END_TIME, 0);
        return Math.max(0, (endTime - System.currentTimeMillis() + 999) / 1000);
    }
}
