/*
 * Holds a fixed palette of Compose colors as static constants and exposes each one through a
 * static getter. Each field is built once, when the class initializes, by passing a 32-bit ARGB
 * literal to the Compose Color factory. From Java the Color value class shows up as its packed
 * long, so every getter returns a long rather than a Color object. No field is reassigned after
 * initialization, so reads can happen in any order.
 */
package com.pelsavio.directpass.theme;

public final class ColorKt {
    /**
     * The stored long is the packed Color value, not the literal itself: the library shifts the
     * ARGB bits into the upper half, so 0xFFD0BCFF is held as 0xFFD0BCFF00000000, and callers must
     * not treat it as a plain ARGB int.
     */
    private static final long Purple80 = androidx.compose.ui.graphics.ColorKt.Color(0xFFD0BCFFL);
    private static final long PurpleGrey80 = androidx.compose.ui.graphics.ColorKt.Color(0xFFCCC2DCL);
    private static final long Pink80 = androidx.compose.ui.graphics.ColorKt.Color(0xFFEFB8C8L);

    private static final long Purple40 = androidx.compose.ui.graphics.ColorKt.Color(0xFF6650A4L);
    private static final long PurpleGrey40 = androidx.compose.ui.graphics.ColorKt.Color(0xFF625B71L);
    private static final long Pink40 = androidx.compose.ui.graphics.ColorKt.Color(0xFF7D5260L);

    private static final long Red200 = androidx.compose.ui.graphics.ColorKt.Color(0xFFF297A2L);
    private static final long Red300 = androidx.compose.ui.graphics.ColorKt.Color(0xFFEA6D7EL);
    private static final long Red700 = androidx.compose.ui.graphics.ColorKt.Color(0xFFDD0D3CL);
    private static final long Red800 = androidx.compose.ui.graphics.ColorKt.Color(0xFFD00036L);
    private static final long Red900 = androidx.compose.ui.graphics.ColorKt.Color(0xFFC20029L);

    private static final long dialogButtonColor = androidx.compose.ui.graphics.ColorKt.Color(0xFFF2F2F2L);
    /**
     * Black, in the same packed form as the others.
     */
    private static final long onDialogButtonColor = androidx.compose.ui.graphics.ColorKt.Color(0xFF000000L);
    private static final long onDialogButtonColorBlue = androidx.compose.ui.graphics.ColorKt.Color(0xFF3478F6L);
    /**
     * The three upper-case COLOR_ fields keep their spelling in their getters, so callers use
     * names such as getCOLOR_RED() rather than camel case.
     */
    private static final long COLOR_RED = androidx.compose.ui.graphics.ColorKt.Color(0xFFD71920L);
    private static final long COLOR_GREEN = androidx.compose.ui.graphics.ColorKt.Color(0xFF00A91DL);
    private static final long COLOR_ORANGE = androidx.compose.ui.graphics.ColorKt.Color(0xFFF26500L);

    /**
     * Every getter returns its field unchanged, and since the value is a primitive long, callers
     * get a copy and cannot alter the palette.
     */
    public static final long getPurple80() {
        return Purple80;
    }

    public static final long getPurpleGrey80() {
        return PurpleGrey80;
    }

    public static final long getPink80() {
        return Pink80;
    }

    public static final long getPurple40() {
        return Purple40;
    }

    public static final long getPurpleGrey40() {
        return PurpleGrey40;
    }

    public static final long getPink40() {
        return Pink40;
    }

    public static final long getRed200() {
        return Red200;
    }

    public static final long getRed300() {
        return Red300;
    }

    public static final long getRed700() {
        return Red700;
    }

    public static final long getRed800() {
        return Red800;
    }

    public static final long getRed900() {
        return Red900;
    }

    public static final long getDialogButtonColor() {
        return dialogButtonColor;
    }

    public static final long getOnDialogButtonColor() {
        return onDialogButtonColor;
    }

    public static final long getOnDialogButtonColorBlue() {
        return onDialogButtonColorBlue;
    }

    public static final long getCOLOR_RED() {
        return COLOR_RED;
    }

    public static final long getCOLOR_GREEN() {
        return COLOR_GREEN;
    }

    public static final long getCOLOR_ORANGE() {
        return COLOR_ORANGE;
    }
}
