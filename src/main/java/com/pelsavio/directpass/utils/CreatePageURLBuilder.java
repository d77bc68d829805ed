package com.pelsavio.directpass.utils;

import android.content.Context;
import android.net.Uri;

import com.pelsavio.directpass.client.BaseClient;

/**
 * Builds the address of a page of the accounts site: new CreatePageURLBuilder(ctx, type)
 * .setLocale(locale).finish().getCreatePageURL().
 */
public class CreatePageURLBuilder {
    /** The page where a user who forgot the account password gets a new one. */
    public static final int PAGE_FORGOT_PASSWORD = 10003;

    private final int mPageType;
    private String mLocale = "";
    private String mUrl;

    public CreatePageURLBuilder(Context context, int pageType) {
        mPageType = pageType;
    }

    public CreatePageURLBuilder setLocale(String locale) {
        mLocale = locale;
        return this;
    }

    public CreatePageURLBuilder finish() {
        String page;
        switch (mPageType) {
            case PAGE_FORGOT_PASSWORD:
                page = "https://accounts.example/forgot_password";
                break;
            default:
                throw new IllegalArgumentException("unknown page type " + mPageType);
        }
        mUrl = Uri.parse(BaseClient.url(page)).buildUpon().appendQueryParameter("LOCALE", mLocale).build().toString();
        return this;
    }

    public String getCreatePageURL() {
        return mUrl;
    }
}
