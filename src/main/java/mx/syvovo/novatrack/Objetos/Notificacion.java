/*
 * Holds one notification: id, numeric type, description, detail, date, time and references to a
 * Ticket and an Activo.
 */
package mx.syvovo.novatrack.Objetos;

public class Notificacion {

    String id;
    /**
     * Int type code, 0 until set; its values are not checked here.
     */
    int tipo;
    String descipcion;
    String detalle;
    String fecha;
    String hora;
    /**
     * Either reference may stay null; this class never requires one to be set.
     */
    Ticket notiTicket;
    Activo notiActivo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getDescipcion() {
        return descipcion;
    }

    public void setDescipcion(String descipcion) {
        this.descipcion = descipcion;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public Ticket getNotiTicket() {
        return notiTicket;
    }

    public void setNotiTicket(Ticket notiTicket) {
        this.notiTicket = notiTicket;
    }

    public Activo getNotiActivo() {
        return notiActivo;
    }

    public void setNotiActivo(Activo notiActivo) {
        this.notiActivo = notiActivo;
    }
}
