package com.pelsavio.directpass.client.portal;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the licence server. Holds the map from server error codes to the FunID of their
 * help page; codes not in it are sent to the general page by the callers.
 */
public class LicenseRestClient {
    public static Map<String, String> UNISERVICE_IKB_FUNID = new HashMap<>();

    static {
        UNISERVICE_IKB_FUNID.put("98000004", "MOB0001");
        UNISERVICE_IKB_FUNID.put("94050003", "MOB0002");
        UNISERVICE_IKB_FUNID.put("95000630", "MOB0003");
    }

    public LicenseRestClient() {
    }
}
