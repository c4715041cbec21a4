/*
 * Data holder for one pickup order, with schedule, status, client and worker text plus a list of
 * its stops. Every field is a String except lista_detalle. The accessors store and return values
 * unchanged.
 */
package mx.syvovo.novatrack.Objetos;

import java.util.ArrayList;

public class PickUp {

    String id;
    String fecha;
    String hora;
    /**
     * These are text here, whereas DetallePickup keeps its survey as an Encuesta object; no
     * conversion happens between the two forms.
     */
    String pickup_detalle;
    String encuesta;
    String cliente;
    String table_id;
    String grupo_comercial_id;

    String pickup_estatus;
    String tr_nombre;
    String pickup_descripcion_trabajador_id;
    /**
     * Kept apart from fecha and hora. Nothing combines or splits them, so the values can disagree.
     */
    String pickup_fecha_hora_programado;

    /**
     * No accessor exists for this list. Only code in this package can reach it, and it stays null
     * until assigned there.
     */
    ArrayList<DetallePickup> lista_detalle;

    public String getGrupo_comercial_id() {
        return grupo_comercial_id;
    }

    public void setGrupo_comercial_id(String grupo_comercial_id) {
        this.grupo_comercial_id = grupo_comercial_id;
    }

    public String getPickup_descripcion_trabajador_id() {
        return pickup_descripcion_trabajador_id;
    }

    public void setPickup_descripcion_trabajador_id(String pickup_descripcion_trabajador_id) {
        this.pickup_descripcion_trabajador_id = pickup_descripcion_trabajador_id;
    }

    public String getPickup_fecha_hora_programado() {
        return pickup_fecha_hora_programado;
    }

    public void setPickup_fecha_hora_programado(String pickup_fecha_hora_programado) {
        this.pickup_fecha_hora_programado = pickup_fecha_hora_programado;
    }

    public String getPickup_estatus() {
        return pickup_estatus;
    }

    public void setPickup_estatus(String pickup_estatus) {
        this.pickup_estatus = pickup_estatus;
    }

    public String getTr_nombre() {
        return tr_nombre;
    }

    public void setTr_nombre(String tr_nombre) {
        this.tr_nombre = tr_nombre;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPickup_detalle() {
        return pickup_detalle;
    }

    public void setPickup_detalle(String pickup_detalle) {
        this.pickup_detalle = pickup_detalle;
    }

    public String getEncuesta() {
        return encuesta;
    }

    public void setEncuesta(String encuesta) {
        this.encuesta = encuesta;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getTable_id() {
        return table_id;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }
}
