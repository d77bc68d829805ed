/*
 * Builds a configurable dialog: the nested Builder writes settings straight into fields the dialog
 * inherits from BaseDialog, and setUpView later turns those fields into views. Most optional parts
 * (title, images, messages, error text, close button) sit in ViewStubs that are inflated only when
 * their setting is present. A value of -1 for sizes, gravities, styles and the content image, or 0
 * for colours, means "not set" and leaves the layout default. The button row is always inflated,
 * and methods that touch views (setText, setPositiveButtonEnable, setErrorMessage) need setUpView
 * to have run first.
 */
package com.pelsavio.directpass.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;
import com.pelsavio.directpass.R;
import com.pelsavio.directpass.fragment.passcard.PassCardUtils;
import com.pelsavio.directpass.views.CustomEditText;
import com.pelsavio.directpass.views.DialogButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomDialog extends BaseDialog {

    /**
     * Logger Object
     */
    static final Logger Log = LoggerFactory.getLogger(CustomDialog.class);

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int themeId, int layoutId) {
        super(context, themeId, layoutId);
    }

    /**
     * The bitmap passed here feeds the top image of the layout when no top image resource is set.
     */
    public CustomDialog(Context context, int layoutId, Bitmap bitmap) {
        super(context, layoutId, bitmap);
    }

    /**
     * Returns null rather than an empty string when no setEditText call enabled the edit field, so
     * callers must handle null.
     */
    public String getText() {
        String ret = null;
        if (mEditEnabled) {
            ret = mEditText.getEditableText().toString();
        }
        return ret;
    }

    /**
     * Set Error Message
     */
    public void setErrorMessage(String message) {
        // Does nothing unless enableErrorMessage was called on the builder; a null or empty
        // message hides the error view instead of showing blank text.
        if (mErrorMessageEnabled) {
            if (!TextUtils.isEmpty(message)) {
                mErrorMessageView.setVisibility(View.VISIBLE);
                mErrorMessageView.setText(message);
            } else {
                mErrorMessageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set custom Edit text
     */
    public void setText(CharSequence text) {
        // Throws NullPointerException if setUpView has not yet looked up the edit field.
        Objects.requireNonNull(mEditText);
        mEditText.setText(text);
    }

    @Override
    public String setUpThreadName() {
        return "Custom-Dialog-Thread";
    }

    @Override
    public void setUpView() {
        // The base setup runs first, and then a view given through setContentView replaces the
        // whole content layout, so every later lookup searches that view.
        super.setUpView();
        Log.debug("");
        /* View */
        if (mView != null) {
            this.setContentView(mView);
        }

        /* Top Image */
        if (mLayoutResourceId > 0) {
            mImageView = (ImageView) this.$(R.id.dialog_top_image);
            if (mImageView != null) {
                if (mTopImageResourceId > 0) {
                    mImageView.setImageResource(mTopImageResourceId);
                } else {
                    if (mTopImageBitmap != null) {
                        mImageView.setImageBitmap(mTopImageBitmap);
                    } else {
                        mImageView.setImageResource(R.drawable.ic_color1_ico);
                    }
                }
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
            }
        }

        /* Hide Top Red Line */
        if (mHideTopRedLine) {
            View view = this.$(R.id.red_line);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // When setDismissKeyboard(true) was used, tapping the background layout hides the soft
        // keyboard; without an activity there is no input service to ask, so the tap is ignored.
        mDefaultLayout = (LinearLayout) this.$(R.id.default_layout);
        if (mDismissKeyboard && null != mDefaultLayout) {
            mDefaultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == mActivity) {
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager)
                            mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mDefaultLayout.getWindowToken(),
                            0);
                }
            });
        }

        /* Title */
        if (!TextUtils.isEmpty(mTitle)) {
            // A ViewStub can be inflated only once and is removed from the hierarchy when it
            // inflates, so the title text view is found inside the inflated view rather than by
            // the stub's id.
            mViewStubTitleView = (ViewStub) this.$(R.id.stub_dialog_title);
            mTitleViewStub = mViewStubTitleView.inflate();
            mTitleView = (TextView) this.$(mTitleViewStub, R.id.dialog_custom_title);
            mTitleView.setText(mTitle);
        }

        /* Image Center */
        if (mImageResourceId != -1) {
            // -1 is the "no image" marker for the resource id, so 0 still counts as set. A CENTER
            // scale type is treated as the layout default and is not applied.
            mViewStubImageView = (ViewStub) this.$(R.id.stub_dialog_image);
            mImageViewStub = mViewStubImageView.inflate();
            mImageView = (ImageView) this.$(mImageViewStub, R.id.dialog_custom_image);
            if (mImageScaleType != ImageView.ScaleType.CENTER) {
                mImageView.setScaleType(mImageScaleType);
            }
            mImageView.setImageResource(mImageResourceId);
        }

        /* Bitmap Image Center */
        if (mContentBitmap != null) {
            // Uses the same stub as the resource image above, and the bitmap is applied after the
            // resource, so the bitmap path is meant for when only one of the two is given.
            mViewStubImageView = (ViewStub) this.$(R.id.stub_dialog_image);
            mImageViewStub = mViewStubImageView.inflate();
            mImageView = (ImageView) this.$(mImageViewStub, R.id.dialog_custom_image);
            if (mImageScaleType != ImageView.ScaleType.CENTER) {
                mImageView.setScaleType(mImageScaleType);
            }
            mImageView.setImageBitmap(mContentBitmap);
        }

        /* Message String */
        if (!TextUtils.isEmpty(mMessage)) {
            // Layouts without the message stub are expected to hold the message view directly, so
            // the code falls back to a plain id lookup.
            mViewStubMessageView = (ViewStub) this.$(R.id.stub_dialog_message);
            if (mViewStubMessageView != null) {
                mMessageViewStub = mViewStubMessageView.inflate();
                mMessageView = (TextView) this.$(mMessageViewStub, R.id.dialog_custom_message);
            } else {
                mMessageView = (TextView) this.$(R.id.dialog_custom_message);
            }
            mMessageView.setText(mMessage);
            if (mMessageTextSize != -1) {
                mMessageView.setTextSize(mMessageTextSize);
            }
            if (mMessageTextColor != 0) {
                mMessageView.setTextColor(mMessageTextColor);
            }
            if (mMessageGravity != -1) {
                mMessageView.setGravity(mMessageGravity);
            }
        }

        /* Message Chars */
        if (!TextUtils.isEmpty(mMessageChars)) {
            // The two setMessage overloads on the builder each clear the other field, so normally
            // only one of this block and the String block above runs.
            mViewStubMessageView = (ViewStub) this.$(R.id.stub_dialog_message);
            if (mViewStubMessageView != null) {
                mMessageViewStub = mViewStubMessageView.inflate();
                mMessageView = (TextView) this.$(mMessageViewStub, R.id.dialog_custom_message);
            } else {
                mMessageView = (TextView) this.$(R.id.dialog_custom_message);
            }
            mMessageView.setText(mMessageChars);
            if (mMessageTextSize != -1) {
                mMessageView.setTextSize(mMessageTextSize);
            }
            if (mMessageTextColor != 0) {
                mMessageView.setTextColor(mMessageTextColor);
            }
            if (mMessageGravity != -1) {
                mMessageView.setGravity(mMessageGravity);
            }
        }

        /* Top Message String */
        if (!TextUtils.isEmpty(mMessageTop)) {
            // The fallback looks for a different id (dialog_custom_top_message) from the one
            // inside the inflated stub, so both layout styles can carry a top message.
            mViewStubMessageViewTop = (ViewStub) this.$(R.id.stub_dialog_message_top);
            if (mViewStubMessageViewTop != null) {
                mMessageViewStubTop = mViewStubMessageViewTop.inflate();
                mMessageViewTop = (TextView) this.$(mMessageViewStubTop, R.id.dialog_custom_message);
            } else {
                mMessageViewTop = (TextView) this.$(R.id.dialog_custom_top_message);
            }
            if (mMessageViewTop != null) {
                mMessageViewTop.setText(mMessageTop);
            }

            // Each style value of -1, and a colour of 0, means "not set" and leaves the layout
            // default.
            if (mMessageTopGravity != -1) {
                mMessageViewTop.setGravity(mMessageTopGravity);
            }
            if (mMessageTopTextSize != -1) {
                mMessageViewTop.setTextSize(mMessageTopTextSize);
            }

            // The style, such as bold or italic, is applied on top of the view's current typeface
            // rather than replacing the font family.
            if (mMessageTopTextStyle != -1) {
                mMessageViewTop.setTypeface(mMessageViewTop.getTypeface(), mMessageTopTextStyle);
            }

            if (mMessageTopTextColor != 0) {
                mMessageViewTop.setTextColor(mMessageTopTextColor);
            }
        }

        /* Error Message */
        if (mErrorMessageEnabled) {
            // The error view exists only when this flag was set before setup, which is why
            // setErrorMessage checks the same flag.
            mViewStubErrorMessageView = (ViewStub) this.$(R.id.stub_dialog_error_message);
            mErrorMessageViewStub = mViewStubErrorMessageView.inflate();
            mErrorMessageView = (TextView) this.$(mErrorMessageViewStub, R.id.dialog_custom_error_message);
        }
        /* Edit Text */
        mEditText = (CustomEditText) this.$(R.id.dialog_edit_text);
        if (mEditEnabled) {
            mEditText.setText(mEditTextString);
            mEditText.setHint(mEditTextHintString);

            mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Moves the cursor to the end whenever the field gains focus; with initial
                        // text "abc" the selection becomes index 3, so typing appends instead of
                        // inserting at the start.
                        mEditText.setSelection(mEditText.getEditableText().length());
                    }
                }
            });

            // Setting the input type to plain text turns off the multi-line flag that the layout
            // may have set, and the single-line limit is then applied through setMaxLines(1).
            if (mSingleLineEnabled) {
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                mEditText.setMaxLines(1);
            }

            if (mEditTextHeight > 0) {
                // TextView.setHeight takes pixels. Top-left gravity keeps text at the top of a
                // taller box instead of centred vertically.
                mEditText.setHeight(mEditTextHeight);
                mEditText.setGravity(Gravity.LEFT | Gravity.TOP);
            }

            // setFilters replaces the whole filter array, so the length and emoji filters must go
            // in together. For example, length 20 with emoji disabled installs both filters;
            // length 0 with emoji enabled installs none and keeps the layout's own filters.
            if (mEditTextLength > 0) {
                if (!mEditTextEnableEmoji) {
                    InputFilter[] filters = {
                            new InputFilter.LengthFilter(mEditTextLength),
                            new PassCardUtils.EmojiInputFilter()
                    };
                    mEditText.setFilters(filters);
                } else {
                    InputFilter[] filters = {new InputFilter.LengthFilter(mEditTextLength)};
                    mEditText.setFilters(filters);
                }
            } else {
                if (!mEditTextEnableEmoji) {
                    InputFilter[] filters = {new PassCardUtils.EmojiInputFilter()};
                    mEditText.setFilters(filters);
                }
            }

            // The watcher is added after the initial text is set, so it is not notified of that
            // initial text.
            if (mWatcher != null) {
                mEditText.addTextChangedListener(mWatcher);
            }
        } else {
            // The layout may lack the edit field, hence the null check before hiding it.
            if (mEditText != null) {
                mEditText.setVisibility(View.GONE);
            }
        }

        /* Close Button */
        if (mCloseClickListener != null) {
            // The close button is created only when the builder supplied a listener; that listener
            // already dismisses the dialog after running the caller's code.
            mViewStubCloseButton = (ViewStub) this.$(R.id.stub_btn_dialog_close);
            mCloseViewStub = mViewStubCloseButton.inflate();
            mCloseButton = (ImageButton) this.$(mCloseViewStub, R.id.btn_dialog_close);
            mCloseButton.setOnClickListener(mCloseClickListener);
        }

        /* Button - Vertical */
        if (!mVerticalButtonEnabled) {
            // Both button stubs must contain views with the confirm and cancel ids, because the
            // lookups below do not depend on which one was inflated.
            mViewStubButtons = (ViewStub) this.$(R.id.stub_btn_dialog_buttons);
        } else {
            mViewStubButtons = (ViewStub) this.$(R.id.stub_btn_dialog_buttons_vertical);
        }
        mButtonViewStub = mViewStubButtons.inflate();
        mPositiveButton = (DialogButton) this.$(mButtonViewStub, R.id.btn_dialog_confirm);
        mNegativeButton = (DialogButton) this.$(mButtonViewStub, R.id.btn_dialog_cancel);

        /* Button - Positive */
        if (!TextUtils.isEmpty(mPositiveText)) {
            mPositiveButton.setText(mPositiveText);
            mPositiveButton.setOnClickListener(mPositiveClickListener);
            if (mEditEnabled) {
                if (mPositiveButtonEnabled) {
                    mPositiveButton.setEnabled(!TextUtils.isEmpty(mEditTextString));
                }
            }
        } else {
            mPositiveButton.setVisibility(View.GONE);
        }

        /* Button - Positive - Text Size */
        if (mPositiveButtonTextSize > 0) {
            mPositiveButton.setTextSize(mPositiveButtonTextSize);
        }

        /* Button - Positive - Text Color */
        if (mPositiveButtonTextColor != 0) {
            mPositiveButton.setTextColor(mPositiveButtonTextColor);
        }

        /* Button - Positive - Background */
        if (mPositiveButtonBackground != null) {
            mPositiveButton.setBackground(mPositiveButtonBackground);
        }

        // The negative background is applied before the visibility check, so it is set even on a
        // hidden button.
        if (mNegativeButtonBackground != null) {
            mNegativeButton.setBackground(mNegativeButtonBackground);
        }

        /* Button - Negative */
        if (!TextUtils.isEmpty(mNegativeText)) {
            mNegativeButton.setText(mNegativeText);
            mNegativeButton.setOnClickListener(mNegativeClickListener);
        } else {
            mNegativeButton.setVisibility(View.GONE);
        }

        /* Button - Negative - Text Size */
        if (mNegativeButtonTextSize > 0) {
            mNegativeButton.setTextSize(mNegativeButtonTextSize);
        }

        /* Button - Negative - Text Color */
        if (mNegativeButtonTextColor != 0) {
            mNegativeButton.setTextColor(mNegativeButtonTextColor);
        }

        /* Talkback */
        if (mMessageContentDesc != null && mMessageViewTop != null) {
            mMessageViewTop.setContentDescription(mMessageContentDesc);
        }
        if (mPositiveContentDesc != null && mPositiveButton != null) {
            mPositiveButton.setContentDescription(mPositiveContentDesc);
        }
        if (mNegativeContentDesc != null && mNegativeButton != null) {
            mNegativeButton.setContentDescription(mNegativeContentDesc);
        }
    }

    @Override
    public DialogButton getButton(int whichButton) {
        // Any value other than BUTTON_NEGATIVE, such as BUTTON_NEUTRAL, falls through and returns
        // the positive button.
        switch (whichButton) {
            case DialogInterface.BUTTON_NEGATIVE:
                return mNegativeButton;
            case DialogInterface.BUTTON_POSITIVE:
                return mPositiveButton;
        }
        return mPositiveButton;
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setPositiveButtonEnable(boolean enable) {
        // Valid only after setUpView has assigned the button; typically called from the edit
        // field's TextWatcher to enable the button as text is entered.
        mPositiveButton.setEnabled(enable);
    }

    /**
     * Every setter writes into the single dialog created by the constructor, and build returns
     * that same instance. Calling build twice yields one dialog, and setters called after build
     * still change it. Settings take effect only when setUpView reads them.
     */
    public static class Builder {
        private CustomDialog mDialog;

        public Builder(Context context) {
            mDialog = new CustomDialog(context);
        }

        public Builder(Context context, int theme, int layout) {
            mDialog = new CustomDialog(context, theme, layout);
        }

        public Builder(Context context, int layout, Bitmap image) {
            mDialog = new CustomDialog(context, layout, image);
        }

        // Title
        public Builder setTitle(String text) {
            mDialog.mTitle = text;
            return this;
        }

        // Image
        public Builder setContentImage(int resourceId) {
            mDialog.mImageResourceId = resourceId;
            return this;
        }

        public Builder setContentImage(Bitmap bitmap) {
            mDialog.mContentBitmap = bitmap;
            return this;
        }

        // Image Scale Type
        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            mDialog.mImageScaleType = scaleType;
            return this;
        }

        // Message
        public Builder setMessage(String message) {
            // The String and CharSequence overloads clear each other's field, so the most recent
            // call wins and only one message block renders.
            mDialog.mMessage = message;
            mDialog.mMessageChars = null;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mDialog.mMessageChars = message;
            mDialog.mMessage = null;
            return this;
        }

        public Builder setMessageTop(String message) {
            mDialog.mMessageTop = message;
            return this;
        }

        public Builder setMessageTextColor(int color) {
            mDialog.mMessageTextColor = color;
            return this;
        }

        public Builder setMessageTopTextColor(int color) {
            mDialog.mMessageTopTextColor = color;
            return this;
        }

        public Builder setMessageTextSize(int size) {
            mDialog.mMessageTextSize = size;
            return this;
        }

        public Builder setMessageTopTextSize(int size) {
            mDialog.mMessageTopTextSize = size;
            return this;
        }

        public Builder setMessageTopTextStyle(int style) {
            mDialog.mMessageTopTextStyle = style;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            mDialog.mMessageGravity = gravity;
            return this;
        }

        public Builder setMessageTopGravity(int gravity) {
            mDialog.mMessageTopGravity = gravity;
            return this;
        }

        // TalkBack
        public Builder setMessageContentDesc(String description) {
            mDialog.mMessageContentDesc = description;
            return this;
        }

        /**
         * DialogButton
         */
        public Builder setPositiveButton(String text, final View.OnClickListener listener) {
            // Delegates with the enabled flag true, so an empty edit field starts with this button
            // disabled.
            setPositiveButton(text, true, listener);
            return this;
        }

        public Builder setPositiveButton(String text, boolean enabled, final View.OnClickListener listener) {
            mDialog.mPositiveText = text;
            mDialog.mPositiveButtonEnabled = enabled;
            // The listener must not be null because it is called without a check. It runs before
            // dismiss, so it can still read getText from the edit field.
            mDialog.mPositiveClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    mDialog.dismiss();
                }
            };
            return this;
        }

        public Builder setNegativeButton(String text, final View.OnClickListener listener) {
            mDialog.mNegativeText = text;
            // Like the positive button, the caller's listener runs first and the dialog is then
            // dismissed, so a click can never leave the dialog open.
            mDialog.mNegativeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    mDialog.dismiss();
                }
            };
            return this;
        }

        public Builder setPositiveButtonTextSize(int positiveButtonTextSize) {
            mDialog.mPositiveButtonTextSize = positiveButtonTextSize;
            return this;
        }

        public Builder setPositiveButtonTextColor(int positiveButtonTextColor) {
            mDialog.mPositiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder setVerticalButtonEnable(boolean enable) {
            mDialog.mVerticalButtonEnabled = enable;
            return this;
        }

        public Builder setPositiveButtonContentDesc(String description) {
            mDialog.mPositiveContentDesc = description;
            return this;
        }

        public Builder setNegativeButtonTextSize(int negativeButtonTextSize) {
            mDialog.mNegativeButtonTextSize = negativeButtonTextSize;
            return this;
        }

        public Builder setNegativeButtonTextColor(int negativeButtonTextColor) {
            mDialog.mNegativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder setNegativeButtonContentDesc(String description) {
            mDialog.mNegativeContentDesc = description;
            return this;
        }

        public Builder setPositiveButtonBackground(Drawable drawable) {
            mDialog.mPositiveButtonBackground = drawable;
            return this;
        }

        public Builder setNegativeButtonBackground(Drawable drawable) {
            mDialog.mNegativeButtonBackground = drawable;
            return this;
        }

        /**
         * dialog flags
         */
        public Builder setCanceledOnTouchOutside(boolean cancel) {
            // Unlike most setters, this one and setOnDismissListener act on the dialog at once
            // instead of storing a field for setUpView.
            mDialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDialog.setOnDismissListener(listener);
            return this;
        }

        public Builder setContentView(View view) {
            // A view set here becomes the whole content, so the layout it supplies must hold every
            // id that setUpView looks up.
            mDialog.mView = view;
            return this;
        }

        public Builder setDismissKeyboard(boolean dismiss) {
            mDialog.mDismissKeyboard = dismiss;
            return this;
        }

        /**
         * Close Button
         */
        public Builder setCloseButton(final View.OnClickListener listener) {
            // Wrapping the listener means the close button always dismisses after the caller's
            // code runs; the listener must not be null.
            mDialog.mCloseClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    mDialog.dismiss();
                }
            };
            return this;
        }

        /**
         * Edit Text
         */
        public Builder setEditText(String text, TextWatcher watcher) {
            // Each setEditText overload turns the edit field on; without one the field is hidden
            // and getText returns null.
            mDialog.mEditEnabled = true;
            mDialog.mEditTextString = text;
            mDialog.mWatcher = watcher;
            return this;
        }

        public Builder setEditText(String text, String hint, TextWatcher watcher) {
            mDialog.mEditEnabled = true;
            mDialog.mEditTextString = text;
            mDialog.mEditTextHintString = hint;
            mDialog.mWatcher = watcher;
            return this;
        }

        /**
         * Single-line mode also forces a plain text input type, replacing any type from the
         * layout.
         */
        public Builder setEditText(String text, boolean singleLine, TextWatcher watcher) {
            mDialog.mEditEnabled = true;
            mDialog.mEditTextString = text;
            mDialog.mSingleLineEnabled = singleLine;
            mDialog.mWatcher = watcher;
            return this;
        }

        public Builder setEditTextLength(int count) {
            // A count of 0 or below applies no length limit; any positive count caps the number of
            // characters the field accepts.
            mDialog.mEditTextLength = count;
            return this;
        }

        public Builder setEditTextEnableEmoji(boolean enable) {
            // When false, which is the default unless set, an emoji filter is installed alongside
            // any length filter.
            mDialog.mEditTextEnableEmoji = enable;
            return this;
        }

        public Builder setEditTextHeight(int dimen) {
            mDialog.mEditTextHeight = dimen;
            return this;
        }

        /**
         * Error Message
         */
        public Builder enableErrorMessage() {
            // Must be called before setUpView runs, because the error view is only inflated during
            // setup.
            mDialog.mErrorMessageEnabled = true;
            return this;
        }

        public Builder hideTopRedLine() {
            mDialog.mHideTopRedLine = true;
            return this;
        }

        /**
         * Build Dialog
         */
        public CustomDialog build() {
            // Returns the configured dialog without showing it; the views are built during setup,
            // not here.
            return mDialog;
        }
    }
}
