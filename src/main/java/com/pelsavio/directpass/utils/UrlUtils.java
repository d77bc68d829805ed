package com.pelsavio.directpass.utils;

import android.net.Uri;

public class UrlUtils {
    /** The host of a URL, e.g. "vault.example" for "https://vault.example/a". */
    public static String getDomainName(String url) {
        return Uri.parse(url).getHost();
    }
}
