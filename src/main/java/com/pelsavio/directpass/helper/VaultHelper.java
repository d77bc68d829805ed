package com.pelsavio.directpass.helper;

import android.content.Context;

import com.pelsavio.directpass.misc.MyLogger;

import org.slf4j.LoggerFactory;

/**
 * The vaults (secure notes) of the signed-in account.
 */
public class VaultHelper {
    private static final MyLogger Log = new MyLogger(LoggerFactory.getLogger(VaultHelper.class), "[Vault] ");
    private static VaultHelper sInstance;

    public static synchronized VaultHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VaultHelper();
        }
        return sInstance;
    }

    /**
     * Fetches the vaults again after a change on the server. This build keeps no vault list on
     * the device yet (the vault screens are not in it), so there is nothing to refresh.
     */
    public void doSyncVaults() {
        Log.debug("doSyncVaults: no vault list held");
    }
}
