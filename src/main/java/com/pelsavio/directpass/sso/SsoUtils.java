package com.pelsavio.directpass.sso;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelsavio.directpass.OpenID.OIDSsoTokenBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-on store shared with the maker's other apps: each app keeps its account's sign-on
 * token there under its app id, and the others may sign in with it.
 */
public class SsoUtils {
    public static final Uri TOKENS = Uri.parse("content://com.pelsavio.provider.sso/tokens");
    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_ACCOUNT = "account";
    public static final String COLUMN_TOKEN = "token";

    /** The tokens the other apps stored (every app id but the given one). */
    public static List<OIDSsoTokenBean> getAllTokens(Context context, int appId) {
        List<OIDSsoTokenBean> tokens = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(TOKENS, null, COLUMN_APP_ID + " != ?",
                new String[]{String.valueOf(appId)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                tokens.add(new OIDSsoTokenBean(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ACCOUNT)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TOKEN))));
            }
        }
        return tokens;
    }

    public static boolean isTokenExistSync(Context context, int appId) {
        for (OIDSsoTokenBean token : getAllTokens(context, appId)) {
            if (!token.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** This app's id in the store. */
    public static final int APP_ID = 5801291;

    /** Keeps the client token of this app's new credential in the store, under this app's id. */
    public static void updateSsoCenter(Context context, String clientToken) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_APP_ID, String.valueOf(APP_ID));
        values.put(COLUMN_ACCOUNT, "");
        values.put(COLUMN_TOKEN, clientToken);
        context.getContentResolver().insert(TOKENS, values);
    }

    /** The client token this app stored; "" when there is none. */
    public static String getClientToken(Context context) {
        try (Cursor cursor = context.getContentResolver().query(TOKENS, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (String.valueOf(APP_ID).equals(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_APP_ID)))) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TOKEN));
                }
            }
        }
        return "";
    }
}
