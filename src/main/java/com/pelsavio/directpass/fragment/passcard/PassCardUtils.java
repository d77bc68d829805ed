package com.pelsavio.directpass.fragment.passcard;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;

import com.pelsavio.directpass.R;

import java.util.Locale;

/**
 * Static helpers for passcards.
 */
public class PassCardUtils {

    /**
     * Drops emoji from typed or pasted text: pictographs, emoticons, flags and dingbats, with the
     * joiners and variation selectors that build them.
     */
    public static class EmojiInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean dropped = false;
            for (int i = start; i < end; ) {
                int cp = Character.codePointAt(source, i);
                i += Character.charCount(cp);
                if (isEmoji(cp)) {
                    dropped = true;
                } else {
                    kept.appendCodePoint(cp);
                }
            }
            // null keeps the source as it is.
            return dropped ? kept : null;
        }

        private static boolean isEmoji(int cp) {
            return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || cp == 0x200D || (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x20E3;
        }
    }

    /**
     * The drawable of a passcard icon style. One style is drawn in this build: every style gets
     * it.
     */
    public static int getIconStyleResource(String style) {
        return R.drawable.ic_color1_ico;
    }

    /** True for a domain name such as "example.co.uk". */
    public static boolean checkDomainFormat(String domain) {
        return domain != null && Patterns.DOMAIN_NAME.matcher(domain).matches();
    }

    /** The first character, upper-cased ("" for an empty string). */
    public static String get1stUpperCaseString(String value) {
        return value.isEmpty() ? "" : value.substring(0, 1).toUpperCase(Locale.ROOT);
    }
}
