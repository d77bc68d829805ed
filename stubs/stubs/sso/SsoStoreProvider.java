/*
 * Stand-in for the sign-on store that the maker's apps share (a content provider of another
 * app, which is not here): rows of app id, account and token, kept in memory. Queries support
 * the one selection the app makes, "app_id != ?".
 */
package stubs.sso;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SsoStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"app_id", "account", "token"};
    private static final List<String[]> ROWS = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        synchronized (ROWS) {
            for (String[] row : ROWS) {
                if (selection == null || !row[0].equals(args[0])) {
                    cursor.addRow(row);
                }
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String appId = values.getAsString("app_id");
        synchronized (ROWS) {
            ROWS.removeIf(row -> row[0].equals(appId));
            ROWS.add(new String[]{appId, values.getAsString("account"), values.getAsString("token")});
        }
        return Uri.withAppendedPath(uri, appId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        synchronized (ROWS) {
            int count = ROWS.size();
            ROWS.clear();
            return count;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
