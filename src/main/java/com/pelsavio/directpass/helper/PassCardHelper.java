package com.pelsavio.directpass.helper;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The local-mode (trial) vault, which the app keeps in one file of its own: a JSON object whose
 * "Passcards", "Securenote" and "Vault" values are each the JSON text of that kind's list.
 */
public class PassCardHelper {
    /** The local vault file, in the app's files folder. */
    public static final String LOCAL_VAULT_FILE = "local_vault.json";
    private final Context mContext;

    private PassCardHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The local vault of the app of the context. */
    public static PassCardHelper getInstance(Context context) {
        return new PassCardHelper(context);
    }

    /** The local vault's JSON; "" when there is none. */
    public String readNativeFileSync() {
        File file = new File(mContext.getFilesDir(), LOCAL_VAULT_FILE);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
