/*
 * Tests the second privacy page: its button2 accepts the EULA, turns anonymous feedback off and
 * opens SsoLoginActivity with welcome_sign_in_now as action_id, and its button1 then turns
 * feedback on.
 */
package com.pelsavio.directpass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.helper.AccountStatusHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPageSecondActivityTest {
    @Test
    public void trackingChoiceIsStoredAndSignInOpens() {
        PrivacyPageSecondActivity page = Robolectric.buildActivity(PrivacyPageSecondActivity.class).setup().get();
        page.findViewById(R.id.button2).performClick();

        assertTrue(AccountStatusHelper.eulaAccepted());
        assertFalse(AccountStatusHelper.getAnonymousfeedback(page));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(SsoLoginActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 makes a missing extra fail the check.
        assertEquals(R.id.welcome_sign_in_now, next.getIntExtra("action_id", 0));

        page.findViewById(R.id.button1).performClick();
        assertTrue(AccountStatusHelper.getAnonymousfeedback(page));
    }
}
