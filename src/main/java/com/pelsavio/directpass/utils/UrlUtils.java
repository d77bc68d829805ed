package com.pelsavio.directpass.utils;

import android.net.Uri;

public class UrlUtils {
    /** The host of a URL, e.g. "vault.example" for "https://vault.example/a". */
    public static String getDomainName(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * The registrable domain of a URL's host, by the public-suffix list (e.g. "example.co.uk" for
     * "https://www.example.co.uk/a"); null when the URL or host has none.
     */
    public static String getTopPrivateDomain(String url) {
        okhttp3.HttpUrl httpUrl = okhttp3.HttpUrl.parse(url);
        return httpUrl == null ? null : httpUrl.topPrivateDomain();
    }
}
