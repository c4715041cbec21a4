// Stand-in for the LovelyDialog library: a support AlertDialog with a coloured top holding an icon, a title, a message and two coloured buttons.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {
    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private ImageView icono;
    private TextView titulo;
    private int colorBotones;

    public LovelyStandardDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        int p = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout cabecera = new LinearLayout(context);
        cabecera.setOrientation(LinearLayout.VERTICAL);
        icono = new ImageView(context);
        icono.setPadding(p, p, p, p);
        cabecera.addView(icono);
        titulo = new TextView(context);
        titulo.setPadding(p + p / 2, p, p + p / 2, 0);
        titulo.setTextSize(20);
        titulo.setTypeface(Typeface.DEFAULT_BOLD);
        cabecera.addView(titulo);
        builder.setCustomTitle(cabecera);
    }

    public LovelyStandardDialog setTopColorRes(int color) {
        icono.setBackgroundColor(ContextCompat.getColor(context, color));
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int color) {
        colorBotones = ContextCompat.getColor(context, color);
        return this;
    }

    public LovelyStandardDialog setIcon(int icon) {
        icono.setImageResource(icon);
        return this;
    }

    public LovelyStandardDialog setTitle(String title) {
        titulo.setText(title);
        return this;
    }

    public LovelyStandardDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int text, View.OnClickListener listener) {
        builder.setPositiveButton(text, boton(listener));
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int text, View.OnClickListener listener) {
        builder.setNegativeButton(text, boton(listener));
        return this;
    }

    /**
     * Returns nothing here, while the library's show returns the dialog it shows.
     */
    public void show() {
        dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorBotones);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorBotones);
    }

    private DialogInterface.OnClickListener boton(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(dialog.getButton(which));
                }
            }
        };
    }
}
