package com.pelsarix.myutil;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Text for screen readers. The type says what a text is: DATE and TIME have their separators
 * read as pauses, NAME and TEXT lose the symbols a reader would spell out.
 */
public class AccessibilityUtils {
    public static final int DATE = 3;
    public static final int TIME = 4;
    public static final int NAME = 5;
    public static final int TEXT = 6;

    /**
     * The string resource filled with the text, prepared as formatDescription(type, text).
     */
    public static String formatDescription(int type, Context context, int resId, Object text) {
        return context.getString(resId, formatDescription(type, text == null ? null : text.toString()));
    }

    /**
     * E.g. (DATE, "2024-03-05") gives "2024 03 05" and (NAME, "Morning_Talk | Live") gives
     * "Morning Talk Live"; null gives "".
     */
    public static String formatDescription(int type, String text) {
        if (text == null) {
            return "";
        }
        String spoken = type == DATE || type == TIME ? text.replaceAll("[-:/.]", " ") : text.replaceAll("[_|/#*~]", " ");
        return spoken.replaceAll("\\s+", " ").trim();
    }

    public static void requestAccessibilityFocus(View view) {
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
    }

    public static void requestFocusDelayed(View view, long delayMillis) {
        view.postDelayed(() -> requestAccessibilityFocus(view), delayMillis);
    }
}
