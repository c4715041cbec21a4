// Sustituto del backend de la empresa: notificaciones de tickets, servicios, mantenimientos y activos nuevos.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Notificaciones {

    static void registrar() {
        BackendServer.RUTAS.put("notificaciones_show", Notificaciones::mostrar);
        BackendServer.RUTAS.put("notificacion_destroy", Notificaciones::borrar);
    }

    static JSONObject mostrar(Peticion p) throws Exception {
        List<JSONObject> lista = new ArrayList<>();
        JSONArray notificaciones = BackendServer.datos.getJSONArray("notificaciones");
        for (int i = 0; i < notificaciones.length(); i++) {
            if (notificaciones.getJSONObject(i).getString("trabajador_id").equals(p.get("trabajador_id"))) {
                lista.add(notificaciones.getJSONObject(i));
            }
        }
        lista.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        JSONArray r = new JSONArray();
        for (JSONObject n : lista) {
            JSONObject ticket = Tickets.buscar("tickets", "id", n.getString("ticket_id"));
            JSONObject activo = Tickets.buscar("activos", "id", n.getString("activo_id"));
            if (activo != null) {
                Activos.calcular(activo);
            }
            r.put(new JSONObject()
                    .put("id", n.getString("id"))
                    .put("notf_mensaje", n.getString("notf_mensaje"))
                    .put("created_at", n.getString("created_at"))
                    .put("ticket_id", n.getString("ticket_id"))
                    .put("ticket", ticket == null ? JSONObject.NULL : Tickets.ticket(ticket))
                    .put("activo", activo == null ? JSONObject.NULL : activo)
                    .put("servicio", n.getInt("servicio"))
                    .put("mantenimiento", n.getInt("mantenimiento")));
        }
        return new JSONObject().put("success", "true").put("notificaciones", r).put("encuesta", BackendServer.datos.getJSONObject("encuesta"));
    }

    static JSONObject borrar(Peticion p) throws Exception {
        JSONArray ids = new JSONArray(p.get("notificacion_id"));
        JSONArray notificaciones = BackendServer.datos.getJSONArray("notificaciones");
        for (int i = notificaciones.length() - 1; i >= 0; i--) {
            JSONObject n = notificaciones.getJSONObject(i);
            for (int j = 0; j < ids.length(); j++) {
                if (n.getString("id").equals(ids.getString(j)) && n.getString("trabajador_id").equals(p.get("trabajador_id"))) {
                    notificaciones.remove(i);
                    break;
                }
            }
        }
        return new JSONObject().put("success", "true");
    }
}
