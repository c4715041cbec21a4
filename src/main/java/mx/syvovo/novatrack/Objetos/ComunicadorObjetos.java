/*
 * Single static slot passing one object between screens; the last setObjeto wins and reading does
 * not clear it.
 */
package mx.syvovo.novatrack.Objetos;

public class ComunicadorObjetos {

    static Object objeto;

    public static Object getObjeto() {
        return objeto;
    }

    public static void setObjeto(Object objeto) {
        ComunicadorObjetos.objeto = objeto;
    }
}
