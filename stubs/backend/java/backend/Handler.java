// Sustituto del backend de la empresa: un endpoint, que responde con un JSONObject, un JSONArray o un String.
package backend;

public interface Handler {
    Object handle(Peticion p) throws Exception;
}
