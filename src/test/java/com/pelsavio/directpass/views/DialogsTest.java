package com.pelsavio.directpass.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsavio.directpass.R;
import com.pelsavio.directpass.activity.OnlineHelpActivity;
import com.pelsavio.directpass.dialog.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    @Test
    public void errorDialogLinkOpensItsHelpPage() {
        OnlineHelpActivity activity = Robolectric.buildActivity(OnlineHelpActivity.class).setup().get();
        AlertDialog dialog = CommonViews.createGeneralErrorDialog(activity, "98000004", null);
        dialog.show();
        TextView text = (TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        Spanned message = (Spanned) text.getText();
        assertTrue(message.toString(), message.toString().endsWith("\n98000004"));
        message.getSpans(0, message.length(), ClickableSpan.class)[0].onClick(text);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineHelpActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("IKB_HELP_URL");
        assertEquals("https://help.example/?Prefix=ID10&FunID=MOB0001&Locale=en-US", url);

        OnlineHelpActivity help = Robolectric.buildActivity(OnlineHelpActivity.class, next).setup().get();
        WebView web = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // A highlighted link with no error code takes the default help page.
        AlertDialog custom = CommonViews.createCustomErrorDialog(activity, "Oops", "Failed", "Help", null, null);
        custom.show();
        TextView customText = (TextView) ((ViewGroup) shadowOf(custom).getView()).getChildAt(0);
        Spanned customMessage = (Spanned) customText.getText();
        customMessage.getSpans(0, customMessage.length(), ClickableSpan.class)[0].onClick(customText);
        assertEquals("https://help.example/?Prefix=ID10&FunID=MOB0018&Locale=en-US",
                shadowOf(activity).getNextStartedActivity().getStringExtra("IKB_HELP_URL"));
    }

    @Test
    public void eachFloatingMessageLeavesAfterItsOwnTime() {
        OnlineHelpActivity activity = Robolectric.buildActivity(OnlineHelpActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        CommonViews.showToastMsg(activity, "first", Toast.LENGTH_SHORT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CommonViews.showToastMsg(activity, "second", Toast.LENGTH_SHORT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatingMessageView) {
                shown.add(((TextView) content.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(Collections.singletonList("second"), shown);
    }

    @Test
    public void customDialogShowsTextsAndRunsPositiveButton() {
        OnlineHelpActivity activity = Robolectric.buildActivity(OnlineHelpActivity.class).setup().get();
        final boolean[] confirmed = {false};
        CustomDialog dialog = new CustomDialog.Builder(activity, R.layout.rounded_custom_dialog, null)
                .setTitle("Turn off?")
                .setMessage("Sign-in will need the password.")
                .setPositiveButton("Turn off", v -> confirmed[0] = true)
                .setNegativeButton("Cancel", v -> { })
                .build();
        dialog.show();
        assertEquals("Turn off?", ((TextView) dialog.findViewById(R.id.dialog_custom_title)).getText().toString());
        assertEquals("Sign-in will need the password.",
                ((TextView) dialog.findViewById(R.id.dialog_custom_message)).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        DialogButton positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialog.setPositiveButtonEnable(false);
        assertFalse(positive.isEnabled());
        dialog.setPositiveButtonEnable(true);
        assertTrue(positive.isEnabled());
        positive.performClick();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
