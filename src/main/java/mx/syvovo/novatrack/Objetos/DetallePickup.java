/*
 * Plain data holder for one stop of a pickup, carrying client, location, status, survey and photo
 * data through getters and setters. The fields are package-private, so classes in this package can
 * also read and write them directly without the accessors. Nothing is validated or initialized:
 * reference fields start null and the coordinates start at 0.0 until set.
 */
package mx.syvovo.novatrack.Objetos;

import java.util.ArrayList;

public class DetallePickup {

    /**
     * Identifiers are stored as strings, so comparing them needs equals rather than a numeric
     * check.
     */
    String id;
    String pickup_id;
    String trabajador_id;
    String pickup_detalle_descripcion;
    String cliente_id;
    String ubicacion_id;
    String pickup_detalle_tipo;
    String pickup_detalle_estatus;
    /**
     * Coordinates default to 0.0, which is a valid point. An unset location therefore cannot be
     * told apart from one at latitude and longitude zero.
     */
    double pickup_detalle_latitud;
    double pickup_detalle_longitud;
    String cliente_nombre;
    String cliente_telefono;
    String pickup_detalle_notas;
    String fecha;
    String hora;
    /**
     * Structured survey object, independent of the pickup_detalle_encuesta string below; setting
     * one does not update the other.
     */
    Encuesta encuesta;
    /**
     * Photo data held as a single string, separate from lista_fotos; neither is derived from the
     * other.
     */
    String detalle_fotos;
    /**
     * This class gives it no getter or setter, so only code in the same package can reach it. It
     * stays null until such code assigns it.
     */
    ArrayList<DetallePickupFotos> lista_fotos;

    String pickup_detalle_comentarios;

    String pickup_detalle_encuesta;
    String contacto;
    String pickup_detalle_direccion;

    /**
     * The same kind of group identifier is also carried by PickUp, but the two copies are not
     * linked.
     */
    String grupo_comercial_id;

    public String getGrupo_comercial_id() {
        return grupo_comercial_id;
    }

    public void setGrupo_comercial_id(String grupo_comercial_id) {
        this.grupo_comercial_id = grupo_comercial_id;
    }

    public String getPickup_id() {
        return pickup_id;
    }

    public void setPickup_id(String pickup_id) {
        this.pickup_id = pickup_id;
    }

    public String getTrabajador_id() {
        return trabajador_id;
    }

    public void setTrabajador_id(String trabajador_id) {
        this.trabajador_id = trabajador_id;
    }

    public String getPickup_detalle_descripcion() {
        return pickup_detalle_descripcion;
    }

    public void setPickup_detalle_descripcion(String pickup_detalle_descripcion) {
        this.pickup_detalle_descripcion = pickup_detalle_descripcion;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getUbicacion_id() {
        return ubicacion_id;
    }

    public void setUbicacion_id(String ubicacion_id) {
        this.ubicacion_id = ubicacion_id;
    }

    public String getPickup_detalle_tipo() {
        return pickup_detalle_tipo;
    }

    public void setPickup_detalle_tipo(String pickup_detalle_tipo) {
        this.pickup_detalle_tipo = pickup_detalle_tipo;
    }

    public String getPickup_detalle_estatus() {
        return pickup_detalle_estatus;
    }

    public void setPickup_detalle_estatus(String pickup_detalle_estatus) {
        this.pickup_detalle_estatus = pickup_detalle_estatus;
    }

    /**
     * Returns the stored value with no range check, so a value outside -90 to 90 passes through
     * unchanged.
     */
    public double getPickup_detalle_latitud() {
        return pickup_detalle_latitud;
    }

    public void setPickup_detalle_latitud(double pickup_detalle_latitud) {
        this.pickup_detalle_latitud = pickup_detalle_latitud;
    }

    public double getPickup_detalle_longitud() {
        return pickup_detalle_longitud;
    }

    public void setPickup_detalle_longitud(double pickup_detalle_longitud) {
        this.pickup_detalle_longitud = pickup_detalle_longitud;
    }

    public String getCliente_nombre() {
        return cliente_nombre;
    }

    public void setCliente_nombre(String cliente_nombre) {
        this.cliente_nombre = cliente_nombre;
    }

    public String getCliente_telefono() {
        return cliente_telefono;
    }

    public void setCliente_telefono(String cliente_telefono) {
        this.cliente_telefono = cliente_telefono;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPickup_detalle_notas() {
        return pickup_detalle_notas;
    }

    public void setPickup_detalle_notas(String pickup_detalle_notas) {
        this.pickup_detalle_notas = pickup_detalle_notas;
    }

    public String getDetalle_fotos() {
        return detalle_fotos;
    }

    public void setDetalle_fotos(String detalle_fotos) {
        this.detalle_fotos = detalle_fotos;
    }

    /**
     * Returns the held Encuesta reference itself, so changes a caller makes through it are seen by
     * this stop.
     */
    public Encuesta getEncuesta() {
        return encuesta;
    }

    public void setEncuesta(Encuesta encuesta) {
        this.encuesta = encuesta;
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

    public String getPickup_detalle_comentarios() {
        return pickup_detalle_comentarios;
    }

    public void setPickup_detalle_comentarios(String pickup_detalle_comentarios) {
        this.pickup_detalle_comentarios = pickup_detalle_comentarios;
    }

    public String getPickup_detalle_encuesta() {
        return pickup_detalle_encuesta;
    }

    public void setPickup_detalle_encuesta(String pickup_detalle_encuesta) {
        this.pickup_detalle_encuesta = pickup_detalle_encuesta;
    }

    public String getContacto() {
        return contacto;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
    }

    public String getPickup_detalle_direccion() {
        return pickup_detalle_direccion;
    }

    public void setPickup_detalle_direccion(String pickup_detalle_direccion) {
        this.pickup_detalle_direccion = pickup_detalle_direccion;
    }
}
