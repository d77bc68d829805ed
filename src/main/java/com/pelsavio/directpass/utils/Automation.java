package com.pelsavio.directpass.utils;

import android.view.View;

/**
 * Ids for UI tests, given to views as content descriptions.
 */
public class Automation {
    /** Does nothing for a view the layout does not have (null). */
    public static void setContentDescription(View view, String id) {
        if (view != null) {
            view.setContentDescription(id);
        }
    }
}
