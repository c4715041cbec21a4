/*
 * Survey data holder with comments, a signature path, a satisfaction level, a client name and a
 * list of Pregunta entries, all read and written through plain accessors.
 */
package mx.syvovo.novatrack.Objetos;

import java.util.ArrayList;

public class Encuesta {

    String idEncuesta;
    String comentarios;
    String path_firma;
    int nivelSatis;
    ArrayList<Pregunta> preguntas;
    String nombreCliente;

    public String getIdEncuesta() {
        return idEncuesta;
    }

    public void setIdEncuesta(String idEncuesta) {
        this.idEncuesta = idEncuesta;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getPath_firma() {
        return path_firma;
    }

    public void setPath_firma(String path_firma) {
        this.path_firma = path_firma;
    }

    /**
     * Widens the int field to float, so a stored 4 comes back as 4.0f, while the setter accepts
     * only whole numbers.
     */
    public float getNivelSatis() {
        return nivelSatis;
    }

    public void setNivelSatis(int nivelSatis) {
        this.nivelSatis = nivelSatis;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * survey's list.
     */
    public ArrayList<Pregunta> getPreguntas() {
        return preguntas;
    }

    public void setPreguntas(ArrayList<Pregunta> preguntas) {
        this.preguntas = preguntas;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
    }
}
