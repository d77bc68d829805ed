package com.pelsavio.directpass.client.portal;

import java.util.HashMap;
import java.util.Map;

/**
 * Placeholder for the Portal licence client, here only so its callers compile: it holds just the
 * table of error codes to help-page function ids. The full client replaces this file.
 */
public class LicenseRestClient {
    /** Error code to the FunID of its help page. */
    public static Map<String, String> UNISERVICE_IKB_FUNID = new HashMap<>();

    static {
        UNISERVICE_IKB_FUNID.put("98000004", "MOB0001");
        UNISERVICE_IKB_FUNID.put("94050003", "MOB0002");
    }

    public LicenseRestClient() {
    }
}
