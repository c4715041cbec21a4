/*
 * Holds one maintenance item: description, next due date, remaining time, status, responsible
 * person, start time and a visibility flag.
 */
package mx.syvovo.novatrack.Objetos;

public class Mantenimiento {

    String id;
    String descripcion;
    String fechaProxima;
    /**
     * Remaining time is text as supplied; nothing in this class computes it from fechaProxima.
     */
    String tiempoRestante;
    String estatus;
    /**
     * Set-only: no getter reads it back.
     */
    String responsable;
    String horaInicio;
    /**
     * Plain int with no range check; it is 0 until set.
     */
    int flagVisible;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getFechaProxima() {
        return fechaProxima;
    }

    public void setFechaProxima(String fechaProxima) {
        this.fechaProxima = fechaProxima;
    }

    public String getTiempoRestante() {
        return tiempoRestante;
    }

    public void setTiempoRestante(String tiempoRestante) {
        this.tiempoRestante = tiempoRestante;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public void setResponsable(String responsable) {
        this.responsable = responsable;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public int getFlagVisible() {
        return flagVisible;
    }

    public void setFlagVisible(int flagVisible) {
        this.flagVisible = flagVisible;
    }
}
