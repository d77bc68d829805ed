package com.pelsavio.directpass.fragment.passcard;

/**
 * A passcard as the list and share pages show it: the account, the site's URL, up to four
 * passwords (value … value4, null when absent) and the icon style.
 */
public class PasswordItem implements java.io.Serializable {
    private final String account;
    private final String url;
    private final String value;
    private final String value2;
    private final String value3;
    private final String value4;
    private final String style;

    public PasswordItem(String account, String url, String value, String value2, String value3, String value4, String style) {
        this.account = account;
        this.url = url;
        this.value = value;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.style = style;
    }

    public String getAccount() {
        return account;
    }

    public String getUrl() {
        return url;
    }

    public String getValue() {
        return value;
    }

    public String getValue2() {
        return value2;
    }

    public String getValue3() {
        return value3;
    }

    public String getValue4() {
        return value4;
    }

    public String getStyle() {
        return style;
    }
}
