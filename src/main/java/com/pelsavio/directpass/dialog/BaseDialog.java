package com.pelsavio.directpass.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.views.CustomEditText;
import com.pelsavio.directpass.views.DialogButton;

/**
 * Base of the builder-made dialogs: holds the options a Builder writes, shows the layout when the
 * dialog is created and then lets the subclass fill it in setUpView. Without a layout id the
 * dialog shows rounded_custom_dialog.
 */
public abstract class BaseDialog extends Dialog {
    /** The dialog's activity, or null when it was made from another context. */
    protected Activity mActivity;
    protected View mView;
    protected int mLayoutResourceId;
    protected ImageView mImageView;
    protected int mTopImageResourceId;
    protected Bitmap mTopImageBitmap;
    protected boolean mHideTopRedLine;
    protected boolean mDismissKeyboard;
    protected LinearLayout mDefaultLayout;

    protected String mTitle;
    protected ViewStub mViewStubTitleView;
    protected View mTitleViewStub;
    protected TextView mTitleView;

    protected int mImageResourceId = -1;
    protected ViewStub mViewStubImageView;
    protected View mImageViewStub;
    protected ImageView.ScaleType mImageScaleType = ImageView.ScaleType.CENTER;
    protected Bitmap mContentBitmap;

    // -1 leaves a size or gravity unset; 0 (transparent) leaves a colour unset.
    protected String mMessage;
    protected CharSequence mMessageChars;
    protected ViewStub mViewStubMessageView;
    protected View mMessageViewStub;
    protected TextView mMessageView;
    protected int mMessageTextSize = -1;
    protected int mMessageTextColor;
    protected int mMessageGravity = -1;

    protected String mMessageTop;
    protected ViewStub mViewStubMessageViewTop;
    protected View mMessageViewStubTop;
    protected TextView mMessageViewTop;
    protected int mMessageTopGravity = -1;
    protected int mMessageTopTextSize = -1;
    protected int mMessageTopTextStyle = -1;
    protected int mMessageTopTextColor;

    protected boolean mErrorMessageEnabled;
    protected ViewStub mViewStubErrorMessageView;
    protected View mErrorMessageViewStub;
    protected TextView mErrorMessageView;

    protected CustomEditText mEditText;
    protected boolean mEditEnabled;
    protected String mEditTextString;
    protected String mEditTextHintString;
    protected boolean mSingleLineEnabled;
    protected int mEditTextHeight;
    protected int mEditTextLength;
    protected boolean mEditTextEnableEmoji;
    protected TextWatcher mWatcher;

    protected View.OnClickListener mCloseClickListener;
    protected ViewStub mViewStubCloseButton;
    protected View mCloseViewStub;
    protected ImageButton mCloseButton;

    protected boolean mVerticalButtonEnabled;
    protected ViewStub mViewStubButtons;
    protected View mButtonViewStub;
    protected DialogButton mPositiveButton;
    protected DialogButton mNegativeButton;
    protected String mPositiveText;
    protected String mNegativeText;
    protected View.OnClickListener mPositiveClickListener;
    protected View.OnClickListener mNegativeClickListener;
    protected boolean mPositiveButtonEnabled;
    protected int mPositiveButtonTextSize;
    protected int mPositiveButtonTextColor;
    protected int mNegativeButtonTextSize;
    protected int mNegativeButtonTextColor;
    protected Drawable mPositiveButtonBackground;
    protected Drawable mNegativeButtonBackground;

    protected String mMessageContentDesc;
    protected String mPositiveContentDesc;
    protected String mNegativeContentDesc;

    public BaseDialog(Context context) {
        this(context, 0, 0);
    }

    public BaseDialog(Context context, int themeId, int layoutId) {
        super(context, themeId);
        mActivity = context instanceof Activity ? (Activity) context : null;
        mLayoutResourceId = layoutId;
    }

    /**
     * The callers pass a layout id here (R.layout.rounded_custom_dialog), so the int is the layout
     * and the dialog keeps the default theme. The bitmap, if any, is the top image.
     */
    public BaseDialog(Context context, int layoutId, Bitmap image) {
        this(context, 0, layoutId);
        mTopImageBitmap = image;
    }

    /** A name for this kind of dialog. */
    public abstract String setUpThreadName();

    public abstract DialogButton getButton(int whichButton);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLayoutResourceId > 0 ? mLayoutResourceId : R.layout.rounded_custom_dialog);
        setUpView();
    }

    /** Finds and fills the views; subclasses call this first. */
    public void setUpView() {
    }

    protected View $(int id) {
        return findViewById(id);
    }

    protected View $(View parent, int id) {
        return parent.findViewById(id);
    }
}
