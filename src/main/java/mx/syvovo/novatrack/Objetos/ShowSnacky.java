/*
 * Shows a Snacky bar anchored to a LinearLayout or a RelativeLayout as soon as the object is
 * constructed, so creating the object is the whole call. Each constructor stores its layout, text,
 * style code and duration code, then runs the matching show method. That method maps the codes
 * onto an error, success or plain bar and a Snackbar duration. Only one of the two layout fields
 * is set on any instance.
 */
package mx.syvovo.novatrack.Objetos;

import android.support.design.widget.Snackbar;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.mateware.snacky.Snacky;

public class ShowSnacky {

    /**
     * Only the field that matches the constructor used is assigned; the other stays null.
     */
    LinearLayout laySnacky;
    RelativeLayout relSnacky;
    String message;
    int type_snacky;
    int duracion;

    /**
     * For example, a LinearLayout with the text "Saved", type 1 and duration 2 shows a success bar
     * with Snackbar.LENGTH_LONG.
     */
    public ShowSnacky(LinearLayout laySnacky, String message, int type_snacky, int duracion) {
        this.laySnacky = laySnacky;
        this.message = message;
        this.type_snacky = type_snacky;
        this.duracion = duracion;
        showSnackyLay();
    }

    /**
     * Works like the LinearLayout form, but anchors the bar to a RelativeLayout and leaves
     * laySnacky null.
     */
    public ShowSnacky(RelativeLayout relSnacky, String message, int type_snacky, int duracion) {
        this.relSnacky = relSnacky;
        this.message = message;
        this.type_snacky = type_snacky;
        this.duracion = duracion;
        showSnackyRel();
    }

    // type_snacky: 0 error, 1 success, 2 plain; duracion: 1 short, 2 long, 3 indefinite
    private void showSnackyLay() {

        // Codes outside the listed ranges match no branch, such as type 3 or duration 0. In that
        // case nothing is shown and no exception is thrown.
        switch (type_snacky) {
            case 0:
                // error() styles the bar before show(); success() does the same in case 1, and the
                // plain case calls build() instead.
                if (duracion == 1) Snacky.builder().setView(laySnacky).setText(message).setDuration(Snackbar.LENGTH_SHORT).error().show();
                else if (duracion == 2) Snacky.builder().setView(laySnacky).setText(message).setDuration(Snackbar.LENGTH_LONG).error().show();
                else if (duracion == 3) Snacky.builder().setView(laySnacky).setText(message).setDuration(Snackbar.LENGTH_INDEFINITE).error().show();
                break;
            case 1:
                if (duracion == 1) Snacky.builder().setView(laySnacky).setText(message).setDuration(Snackbar.LENGTH_SHORT).success().show();
                else if (duracion == 2) Snacky.builder().setView(laySnacky).setText(message).setDuration(Snackbar.LENGTH_LONG).success().show();
                else if (duracion == 3) Snacky.builder().setView(laySnacky).setText(message).setDuration(Snackbar.LENGTH_INDEFINITE).success().show();
                break;
            case 2:
                if (duracion == 1) Snacky.builder().setView(laySnacky).setText(message).setDuration(Snackbar.LENGTH_SHORT).build().show();
                else if (duracion == 2) Snacky.builder().setView(laySnacky).setText(message).setDuration(Snackbar.LENGTH_LONG).build().show();
                else if (duracion == 3) Snacky.builder().setView(laySnacky).setText(message).setDuration(Snackbar.LENGTH_INDEFINITE).build().show();
                break;
        }
    }

    /**
     * Mirrors showSnackyLay for the RelativeLayout. Any change to the code mapping must be made in
     * both methods, or the two constructors will behave differently.
     */
    private void showSnackyRel() {

        // Unknown type or duration codes fall through silently here as well.
        switch (type_snacky) {
            case 0:
                if (duracion == 1) Snacky.builder().setView(relSnacky).setText(message).setDuration(Snackbar.LENGTH_SHORT).error().show();
                else if (duracion == 2) Snacky.builder().setView(relSnacky).setText(message).setDuration(Snackbar.LENGTH_LONG).error().show();
                else if (duracion == 3) Snacky.builder().setView(relSnacky).setText(message).setDuration(Snackbar.LENGTH_INDEFINITE).error().show();
                break;
            case 1:
                if (duracion == 1) Snacky.builder().setView(relSnacky).setText(message).setDuration(Snackbar.LENGTH_SHORT).success().show();
                else if (duracion == 2) Snacky.builder().setView(relSnacky).setText(message).setDuration(Snackbar.LENGTH_LONG).success().show();
                else if (duracion == 3) Snacky.builder().setView(relSnacky).setText(message).setDuration(Snackbar.LENGTH_INDEFINITE).success().show();
                break;
            case 2:
                if (duracion == 1) Snacky.builder().setView(relSnacky).setText(message).setDuration(Snackbar.LENGTH_SHORT).build().show();
                else if (duracion == 2) Snacky.builder().setView(relSnacky).setText(message).setDuration(Snackbar.LENGTH_LONG).build().show();
                else if (duracion == 3) Snacky.builder().setView(relSnacky).setText(message).setDuration(Snackbar.LENGTH_INDEFINITE).build().show();
                break;
        }
    }
}
