package com.pelsarix.myutil;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Makes part of a TextView's text a link.
 */
public class TextLinkUtils {

    /**
     * The first occurrence of linkText becomes the link; a text without it is left as it is.
     */
    public static void makeLink(TextView textView, String linkText, ClickableTextSpan.Listener listener) {
        String text = textView.getText().toString();
        int start = text.indexOf(linkText);
        if (start < 0) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableTextSpan(linkText, listener), start, start + linkText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
