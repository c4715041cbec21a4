/*
 * Holds one photo path string, unchecked and null until set.
 */
package mx.syvovo.novatrack.Objetos;

public class DetallePickupFotos {

    String fot_path;

    public String getFot_path() {
        return fot_path;
    }

    public void setFot_path(String fot_path) {
        this.fot_path = fot_path;
    }
}
