// Parte del sustituto del backend de la empresa: recolecciones y entregas (pickups).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Pickups {

    public static void registrar() {
        BackendServer.RUTAS.put("pickups_delivery_mes", p -> lista(p, p.get("annio") + "-" + p.get("mes")));
        BackendServer.RUTAS.put("pickups_delivery_dia", p -> lista(p, BackendServer.hoy(0)));
        BackendServer.RUTAS.put("pickup_detalle_update", Pickups::detalleUpdate);
    }

    static JSONObject lista(Peticion p, String fecha) throws Exception {
        List<JSONObject> lista = new ArrayList<>();
        JSONArray pickups = BackendServer.datos.getJSONArray("pickups");
        for (int i = 0; i < pickups.length(); i++) {
            JSONObject pickup = pickups.getJSONObject(i);
            if (pickup.getString("trabajador_id").equals(p.get("trabajador_id"))
                    && pickup.getString("grupo_comercial_id").equals(p.get("grupo_comercial_id"))
                    && pickup.getString("pickup_fecha_hora_programado").startsWith(fecha)) {
                lista.add(pickup);
            }
        }
        lista.sort((a, b) -> a.optString("pickup_fecha_hora_programado").compareTo(b.optString("pickup_fecha_hora_programado")));
        return new JSONObject()
                .put("success", "true")
                .put("pickups", new JSONArray(lista))
                .put("encuesta", BackendServer.datos.getJSONObject("encuesta_pickups"));
    }

    static JSONObject detalleUpdate(Peticion p) throws Exception {
        JSONArray pickups = BackendServer.datos.getJSONArray("pickups");
        for (int i = 0; i < pickups.length(); i++) {
            JSONObject pickup = pickups.getJSONObject(i);
            JSONArray detalles = pickup.getJSONArray("pick_up_detalle");
            for (int j = 0; j < detalles.length(); j++) {
                JSONObject detalle = detalles.getJSONObject(j);
                if (pickup.getString("id").equals(p.get("pickup_id")) && detalle.getString("id").equals(p.get("pickup_detalle_id"))) {
                    terminar(p, detalle);
                    boolean terminados = true;
                    for (int k = 0; k < detalles.length(); k++) {
                        if (!detalles.getJSONObject(k).getString("pickup_detalle_estatus").equals("FINALIZADO")) {
                            terminados = false;
                        }
                    }
                    if (terminados) {
                        pickup.put("pickup_estatus", "FINALIZADO");
                    }
                    return new JSONObject().put("success", "true");
                }
            }
        }
        return new JSONObject().put("success", "false").put("msg", "No existe el detalle " + p.get("pickup_detalle_id") + " del pickup " + p.get("pickup_id"));
    }

    static void terminar(Peticion p, JSONObject detalle) throws Exception {
        detalle.put("pickup_detalle_estatus", p.get("pickup_detalle_estatus"));
        detalle.put("pickup_detalle_notas", p.get("pickup_detalle_notas"));
        detalle.put("ub_latitud", p.get("ub_latitud"));
        detalle.put("ub_longitud", p.get("ub_longitud"));
        JSONArray fotos = detalle.getJSONArray("fotos");
        for (int i = 1; p.archivos.containsKey("fileset[" + i + "]"); i++) {
            fotos.put(new JSONObject().put("fot_path", p.guardar("fileset[" + i + "]", "pickups")));
        }
        String firma = p.guardar("firma", "firmas");
        if (firma != null) {
            JSONArray preguntas = Tickets.respuestas(p, "encuesta_pickups");
            detalle.put("encuesta", new JSONObject()
                    .put("id", detalle.getString("id"))
                    .put("encu_comentarios", p.get("encu_comentarios"))
                    .put("encu_nombre_cliente", p.get("encu_nombre_cliente"))
                    .put("encu_path_firma", firma)
                    .put("preguntas", preguntas));
        }
    }
}
