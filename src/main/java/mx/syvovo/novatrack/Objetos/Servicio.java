/*
 * Data holder for a service entry, with scheduling text, int flags, a bitmap list and a selection
 * marker. Two accessor pairs share one field, so the start date and the next date always hold the
 * same value.
 */
package mx.syvovo.novatrack.Objetos;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Servicio {

    String id;
    String nombre;
    String descripcion;
    /**
     * Backs both getFecha_inicio/setFecha_inicio and getFechaProxima/setFechaProxima. After
     * setFecha_inicio with a value, getFechaProxima returns that same value.
     */
    String fechaProxima;
    /**
     * Int flags default to 0 when never set, and the class gives their values no meaning.
     */
    int flagFotos;
    int flagDatos;
    /**
     * Remaining time and tolerance are stored as text, so any arithmetic on them requires the
     * caller to parse them first.
     */
    String tiempoRestante;
    int flagVisible;
    String horaInicio;
    String tolerancia;

    /**
     * Null until a list is set; the getter hands back that same list, not a copy.
     */
    ArrayList<Bitmap> imagesBitmap;
    int seleccionado;

    public int getSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(int seleccionado) {
        this.seleccionado = seleccionado;
    }

    public ArrayList<Bitmap> getImagesBitmap() {
        return imagesBitmap;
    }

    public void setImagesBitmap(ArrayList<Bitmap> imagesBitmap) {
        this.imagesBitmap = imagesBitmap;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads fechaProxima, the same field that getFechaProxima returns.
     */
    public String getFecha_inicio() {
        return fechaProxima;
    }

    public void setFecha_inicio(String fecha_inicio) {
        this.fechaProxima = fecha_inicio;
    }

    public int getFlagFotos() {
        return flagFotos;
    }

    public void setFlagFotos(int flagFotos) {
        this.flagFotos = flagFotos;
    }

    public int getFlagDatos() {
        return flagDatos;
    }

    public void setFlagDatos(int flagDatos) {
        this.flagDatos = flagDatos;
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

    public int getFlagVisible() {
        return flagVisible;
    }

    public void setFlagVisible(int flagVisible) {
        this.flagVisible = flagVisible;
    }

    public String getHoraInicio() {
        return horaInicio;
    }

    public void setHoraInicio(String horaInicio) {
        this.horaInicio = horaInicio;
    }

    public String getTolerancia() {
        return tolerancia;
    }

    public void setTolerancia(String tolerancia) {
        this.tolerancia = tolerancia;
    }
}
