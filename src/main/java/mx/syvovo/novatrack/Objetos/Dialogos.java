/*
 * Constructing a Dialogos at once shows an alert with the given title, message and an OK button
 * that only closes it; the object keeps no state.
 */
package mx.syvovo.novatrack.Objetos;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class Dialogos {

    public Dialogos(Context context, String titulo, String mensaje) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
