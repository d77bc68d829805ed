package com.pelsavio.directpass.fragment.passcard;

import android.text.InputFilter;
import android.text.Spanned;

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
}
