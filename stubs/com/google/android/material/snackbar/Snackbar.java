package com.google.android.material.snackbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Material's Snackbar, whose real layout needs Material resources that Debian's aapt
 * cannot link. Shows the text and an action button over the root of the given view.
 */
public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;

    private final ViewGroup parent;
    private final LinearLayout bar;

    private Snackbar(View view, CharSequence text) {
        parent = (ViewGroup) view.getRootView();
        bar = new LinearLayout(view.getContext());
        TextView message = new TextView(view.getContext());
        message.setText(text);
        bar.addView(message);
    }

    /**
     * The duration is ignored: the bar stays until its action is clicked, unlike Material, which
     * dismisses it after a short or long timeout.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text);
    }

    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        Button action = new Button(bar.getContext());
        action.setText(text);
        action.setOnClickListener(view -> {
            listener.onClick(view);
            parent.removeView(bar);
        });
        bar.addView(action);
        return this;
    }

    public void show() {
        parent.addView(bar);
    }
}
