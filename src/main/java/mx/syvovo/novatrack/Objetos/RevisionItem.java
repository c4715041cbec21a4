/*
 * Groups a list of bitmaps, a list of URL strings, a double value and an int selection marker for
 * one revision entry.
 */
package mx.syvovo.novatrack.Objetos;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class RevisionItem {
    /**
     * The two lists are independent, and nothing keeps their lengths or their order matched.
     */
    ArrayList<Bitmap> listBitmap;
    ArrayList<String> listUrls;
    double vairable;
    int    seleccionado;

    public int getSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(int seleccionado) {
        this.seleccionado = seleccionado;
    }

    public double getVairable() {
        return vairable;
    }

    public void setVairable(double vairable) {
        this.vairable = vairable;
    }

    /**
     * Returns the stored list reference, so edits made by the caller apply to this item.
     */
    public ArrayList<Bitmap> getListBitmap() {
        return listBitmap;
    }

    public void setListBitmap(ArrayList<Bitmap> listBitmap) {
        this.listBitmap = listBitmap;
    }

    public ArrayList<String> getListUrls() {
        return listUrls;
    }

    public void setListUrls(ArrayList<String> listUrls) {
        this.listUrls = listUrls;
    }
}
