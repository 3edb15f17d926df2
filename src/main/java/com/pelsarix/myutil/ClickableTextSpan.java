/*
 * When the span is tapped in a TextView that uses a link movement method, the span passes the text
 * given at construction to the listener.
 */
package com.pelsarix.myutil;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A link span that hands its text to a listener.
 */
public class ClickableTextSpan extends ClickableSpan {

    public interface Listener {
        void onTextClick(String text);
    }

    private final String text;
    private final Listener listener;

    public ClickableTextSpan(String text, Listener listener) {
        this.text = text;
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Neither the constructor nor onClick checks the listener for null, so a null listener
        // fails here on the first tap.
        listener.onTextClick(text);
    }
}
