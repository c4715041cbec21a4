// Stand-in for the Snacky library: builds a design-library Snackbar, red for errors and green for successes.
package de.mateware.snacky;

import android.support.design.widget.Snackbar;
import android.view.View;

public class Snacky {
    private View view;
    private CharSequence text;
    private int duration;

    public static Snacky builder() {
        return new Snacky();
    }

    public Snacky setView(View view) {
        this.view = view;
        return this;
    }

    public Snacky setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Snacky setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Snackbar build() {
        return Snackbar.make(view, text, duration);
    }

    /**
     * Only the background is recoloured here, while the library's error and success snackbars also
     * carry an icon.
     */
    public Snackbar error() {
        return colorear(0xFFD32F2F);
    }

    public Snackbar success() {
        return colorear(0xFF388E3C);
    }

    private Snackbar colorear(int color) {
        Snackbar snackbar = build();
        snackbar.getView().setBackgroundColor(color);
        return snackbar;
    }
}
