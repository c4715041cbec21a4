/*
 * Holds one completed history entry of an asset: description, date and time done, cost, extra
 * data, state and photo URLs.
 */
package mx.syvovo.novatrack.Objetos;

import java.util.ArrayList;

public class Historico {

    /**
     * Has a setter but no getter, so the id can be stored but not read back through this class.
     */
    String id;
    String descripcion;
    String fechaRealizado;
    String horaRealizado;
    /**
     * Cost is kept as text exactly as supplied; no number parsing happens here.
     */
    String costo;
    String datos;
    String estado;
    /**
     * Null until setUrlsFotos is called, and the getter hands back the stored list itself.
     */
    ArrayList<String> urlsFotos;

    public void setId(String id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getFechaRealizado() {
        return fechaRealizado;
    }

    public void setFechaRealizado(String fechaRealizado) {
        this.fechaRealizado = fechaRealizado;
    }

    public String getHoraRealizado() {
        return horaRealizado;
    }

    public void setHoraRealizado(String horaRealizado) {
        this.horaRealizado = horaRealizado;
    }

    public String getCosto() {
        return costo;
    }

    public void setCosto(String costo) {
        this.costo = costo;
    }

    public String getDatos() {
        return datos;
    }

    public void setDatos(String datos) {
        this.datos = datos;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public ArrayList<String> getUrlsFotos() {
        return urlsFotos;
    }

    public void setUrlsFotos(ArrayList<String> urlsFotos) {
        this.urlsFotos = urlsFotos;
    }
}
