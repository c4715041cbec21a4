/*
 * Holds a ticket report: problem description, solution text and a list of photo URLs, which stays
 * null until setUrlFotos is called and is returned as the stored list itself.
 */
package mx.syvovo.novatrack.Objetos;

import java.util.ArrayList;

public class ReporteTicket {

    String descripcion;
    String solucion;
    ArrayList<String> urlFotos;

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getSolucion() {
        return solucion;
    }

    public void setSolucion(String solucion) {
        this.solucion = solucion;
    }

    public ArrayList<String> getUrlFotos() {
        return urlFotos;
    }

    public void setUrlFotos(ArrayList<String> urlFotos) {
        this.urlFotos = urlFotos;
    }
}
