/*
 * Extends the custom dialog with one flag that makes links in the message respond to taps once the
 * parent has built its views. The Builder creates the dialog at once, and each setter writes
 * straight into the parent's fields, so the values take effect only when setUpView runs. build()
 * returns that same instance, so one builder yields one dialog. Only a positive button can be set
 * here; its click runs the caller's listener and then dismisses the dialog.
 */
package com.pelsavio.directpass.views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.pelsavio.directpass.dialog.CustomDialog;

/**
 * A full notice page: the custom dialog with a top image, a heading and a message whose links
 * can be clicked. Its builder sets the same fields as CustomDialog.Builder.
 */
public class WhatsNewView extends CustomDialog {
    /**
     * False unless the builder sets it; only setUpView reads it.
     */
    private boolean mMessageClickable;

    public WhatsNewView(Context context) {
        super(context);
    }

    @Override
    public void setUpView() {
        // The movement method is set after super, which is where mMessageView is expected to be
        // created; the null check skips it otherwise.
        super.setUpView();
        if (mMessageClickable && mMessageView != null) {
            // LinkMovementMethod sends taps to the ClickableSpans in a spannable message; without
            // it, links are drawn but do nothing.
            mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static class Builder {
        private final WhatsNewView mDialog;

        public Builder(Context context) {
            mDialog = new WhatsNewView(context);
        }

        public Builder setContentImage(int resourceId) {
            mDialog.mImageResourceId = resourceId;
            return this;
        }

        public Builder setMessageTop(String message) {
            mDialog.mMessageTop = message;
            return this;
        }

        public Builder setMessageTopTextSize(int size) {
            mDialog.mMessageTopTextSize = size;
            return this;
        }

        public Builder setMessageTopTextColor(int color) {
            mDialog.mMessageTopTextColor = color;
            return this;
        }

        public Builder setMessageTopTextStyle(int style) {
            mDialog.mMessageTopTextStyle = style;
            return this;
        }

        public Builder setMessageTopGravity(int gravity) {
            mDialog.mMessageTopGravity = gravity;
            return this;
        }

        public Builder setMessageClickable(boolean clickable) {
            mDialog.mMessageClickable = clickable;
            return this;
        }

        /**
         * Takes a CharSequence so that spans such as links survive; plain text works too.
         */
        public Builder setSpannableMessage(CharSequence message) {
            mDialog.mMessageChars = message;
            return this;
        }

        public Builder setMessageTextSize(int size) {
            mDialog.mMessageTextSize = size;
            return this;
        }

        public Builder setMessageTextColor(int color) {
            mDialog.mMessageTextColor = color;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            mDialog.mMessageGravity = gravity;
            return this;
        }

        public Builder setPositiveButton(String text, final View.OnClickListener listener) {
            mDialog.mPositiveText = text;
            mDialog.mPositiveButtonEnabled = true;
            // The listener is called before dismiss, so it must not be null; a null listener
            // throws on click, and the dialog then stays open.
            mDialog.mPositiveClickListener = v -> {
                listener.onClick(v);
                mDialog.dismiss();
            };
            return this;
        }

        public Builder setVerticalButtonEnable(boolean enable) {
            mDialog.mVerticalButtonEnabled = enable;
            return this;
        }

        /**
         * Returns the instance the builder has been filling, not a copy; calling build twice gives
         * the same dialog.
         */
        public WhatsNewView build() {
            return mDialog;
        }
    }
}
