/*
 * Holds one survey question: id, text and a float value that is 0 until set.
 */
package mx.syvovo.novatrack.Objetos;

public class Pregunta {

    String id;
    String descrip;
    float valor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public float getValor() {
        return valor;
    }

    public void setValor(float valor) {
        this.valor = valor;
    }
}
