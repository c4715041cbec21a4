/*
 * Data holder for a service ticket, with its schedule, status, assigned technicians, client
 * details, coordinates, an Encuesta and a ReporteTicket. Several groups of fields hold similar
 * data separately, such as numTicket, ticNum and tic_num_id, or descripcion and des. No accessor
 * copies values between the fields in a group. Every accessor stores and returns its value
 * unchanged, with no validation.
 */
package mx.syvovo.novatrack.Objetos;

public class Ticket {

    /**
     * Separate from ticNum and tic_num_id further down; setting one leaves the other two as they
     * were.
     */
    String numTicket;
    String fecha;
    String hora;
    /**
     * Independent of des; a caller that reads one will not see a value written only to the other.
     */
    String descripcion;
    String estatus;
    String tiempoEstimado;
    String tipoServicio;
    /**
     * The assigned technicians are held as one String, so any list structure inside it is left to
     * callers to build and parse.
     */
    String tecnicosAsigandos;
    String nombreCliente;
    /**
     * Distinct from contactoUbicacion, and neither field fills in the other.
     */
    String personaContacto;
    String domicilioCliente;
    String telefonoCliente;
    String contactoUbicacion;
    /**
     * Coordinates default to 0.0 when unset, which cannot be told apart from a real point at zero.
     */
    double latCliente;
    double longCliente;
    /**
     * Holds a reference to the survey object, and the getter returns that same object. Changes
     * made through it therefore show up on this ticket.
     */
    Encuesta encuesta;
    ReporteTicket reporteTicket;
    /**
     * Stored as text, separate from the tecnicosAsigandos string; nothing checks that this id
     * appears in that string.
     */
    String idTecnicoLider;

    String ticNum;
    String tic_num_id;
    String des;
    String observaciones;

    /**
     * PickUp has a field of the same name, but the two are not linked.
     */
    String table_id;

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

    public String getNumTicket() {
        return numTicket;
    }

    public void setNumTicket(String numTicket) {
        this.numTicket = numTicket;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public String getTiempoEstimado() {
        return tiempoEstimado;
    }

    public void setTiempoEstimado(String tiempoEstimado) {
        this.tiempoEstimado = tiempoEstimado;
    }

    public String getTipoServicio() {
        return tipoServicio;
    }

    public void setTipoServicio(String tipoServicio) {
        this.tipoServicio = tipoServicio;
    }

    public String getTecnicosAsigandos() {
        return tecnicosAsigandos;
    }

    public void setTecnicosAsigandos(String tecnicosAsigandos) {
        this.tecnicosAsigandos = tecnicosAsigandos;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
    }

    public String getPersonaContacto() {
        return personaContacto;
    }

    public void setPersonaContacto(String personaContacto) {
        this.personaContacto = personaContacto;
    }

    public String getDomicilioCliente() {
        return domicilioCliente;
    }

    public void setDomicilioCliente(String domicilioCliente) {
        this.domicilioCliente = domicilioCliente;
    }

    public String getTelefonoCliente() {
        return telefonoCliente;
    }

    public void setTelefonoCliente(String telefonoCliente) {
        this.telefonoCliente = telefonoCliente;
    }

    public double getLatCliente() {
        return latCliente;
    }

    public void setLatCliente(double latCliente) {
        this.latCliente = latCliente;
    }

    public double getLongCliente() {
        return longCliente;
    }

    public void setLongCliente(double longCliente) {
        this.longCliente = longCliente;
    }

    public Encuesta getEncuesta() {
        return encuesta;
    }

    public void setEncuesta(Encuesta encuesta) {
        this.encuesta = encuesta;
    }

    public ReporteTicket getReporteTicket() {
        return reporteTicket;
    }

    public void setReporteTicket(ReporteTicket reporteTicket) {
        this.reporteTicket = reporteTicket;
    }

    public String getIdTecnicoLider() {
        return idTecnicoLider;
    }

    public void setIdTecnicoLider(String idTecnicoLider) {
        this.idTecnicoLider = idTecnicoLider;
    }

    public String getTicNum() {
        return ticNum;
    }

    public void setTicNum(String ticNum) {
        this.ticNum = ticNum;
    }

    public String getTic_num_id() {
        return tic_num_id;
    }

    public void setTic_num_id(String tic_num_id) {
        this.tic_num_id = tic_num_id;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getTable_id() {
        return table_id;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    /**
     * Returns contactoUbicacion as stored, or null if it was never set.
     */
    public String getContactoUbicacion() {
        return contactoUbicacion;
    }

    public void setContactoUbicacion(String contactoUbicacion) {
        this.contactoUbicacion = contactoUbicacion;
    }
}
