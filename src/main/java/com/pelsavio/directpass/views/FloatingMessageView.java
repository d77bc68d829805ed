package com.pelsavio.directpass.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message bar that CommonViews.showToastMsg lays over the bottom of the activity's content and
 * later dismisses.
 */
public class FloatingMessageView extends TextView {
    public FloatingMessageView(Activity activity) {
        super(activity);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.argb(230, 34, 34, 34));
        setTextColor(Color.WHITE);
    }

    /** Sets the message text. */
    public void setMessage(String msg) {
        setText(msg);
    }

    public void setTextGravity(int gravity) {
        setGravity(gravity);
    }

    /** Removes the view from its parent, after a short fade-out when animate is true. */
    public void dismiss(boolean animate) {
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        if (!animate) {
            parent.removeView(this);
            return;
        }
        // The null listener drops the one CommonViews.animateViewIn left on this view's animator.
        animate().alpha(0f).setDuration(200).setListener(null).withEndAction(new Runnable() {
            @Override
            public void run() {
                parent.removeView(FloatingMessageView.this);
            }
        });
    }
}
