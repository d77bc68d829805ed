/*
 * Stand-in for Google's reCAPTCHA client (com.google.android.gms:play-services-recaptcha, which no
 * registry here serves), not the real one: the four classes and the calls the app makes. Its
 * tokens name the site key and the action ("standin.<site key>.<action>.<nonce>"), which the
 * replacement server checks.
 */
package com.google.android.gms.recaptcha;

import android.app.Activity;

public final class Recaptcha {
    private Recaptcha() {
    }

    public static RecaptchaClient getClient(Activity activity) {
        return new RecaptchaClient();
    }
}
