/*
 * Holds one asset's identity, category, responsible person, mileage and three lists, services,
 * maintenance items and history entries, with a getter and setter per field.
 */
package mx.syvovo.novatrack.Objetos;

import java.util.ArrayList;

public class Activo {

    String id;
    String nombre;
    String categoria;
    String responsable;
    /**
     * Stored as a double, so fractional readings are kept.
     */
    double kilometraje;
    /**
     * The three lists are null until set, and their getters return the stored list itself, so
     * changes made through a getter are seen by every holder of this Activo.
     */
    ArrayList<Servicio> listServicios;
    ArrayList<Mantenimiento> litsMantenimientos;
    ArrayList<Historico> listHistorial;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getResponsable() {
        return responsable;
    }

    public void setResponsable(String responsable) {
        this.responsable = responsable;
    }

    public double getKilometraje() {
        return kilometraje;
    }

    public void setKilometraje(double kilometraje) {
        this.kilometraje = kilometraje;
    }

    public ArrayList<Servicio> getListServicios() {
        return listServicios;
    }

    public void setListServicios(ArrayList<Servicio> listServicios) {
        this.listServicios = listServicios;
    }

    public ArrayList<Mantenimiento> getLitsMantenimientos() {
        return litsMantenimientos;
    }

    public void setLitsMantenimientos(ArrayList<Mantenimiento> litsMantenimientos) {
        this.litsMantenimientos = litsMantenimientos;
    }

    public ArrayList<Historico> getListHistorial() {
        return listHistorial;
    }

    public void setListHistorial(ArrayList<Historico> listHistorial) {
        this.listHistorial = listHistorial;
    }
}
