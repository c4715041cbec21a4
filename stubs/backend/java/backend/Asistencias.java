// Sustituto del backend de la empresa: asistencia de los trabajadores (entrada con selfies y salida).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class Asistencias {

    static void registrar() {
        BackendServer.RUTAS.put("asistencia_verificar", Asistencias::verificar);
        BackendServer.RUTAS.put("asistencia_store", Asistencias::guardar);
        BackendServer.RUTAS.put("asistencia_update", Asistencias::salida);
    }

    static JSONObject verificar(Peticion p) throws Exception {
        JSONObject a = deHoy(p.get("trabajador_id"));
        if (a == null) {
            return new JSONObject().put("success", "true").put("asistencia_id", "").put("asis_entrada", "")
                    .put("asis_salida", "").put("fotos", new JSONArray());
        }
        return new JSONObject().put("success", "true")
                .put("asistencia_id", a.getString("id"))
                .put("asis_entrada", a.getString("asis_entrada"))
                .put("asis_salida", a.getString("asis_salida"))
                .put("fotos", a.getJSONArray("fotos"));
    }

    static JSONObject guardar(Peticion p) throws Exception {
        if (deHoy(p.get("trabajador_id")) != null) {
            return new JSONObject().put("success", "false").put("error", "La asistencia de hoy ya está registrada");
        }
        JSONArray fotos = new JSONArray();
        for (int i = 1; p.archivos.containsKey("fileset[" + i + "]"); i++) {
            fotos.put(new JSONObject().put("fot_path", p.guardar("fileset[" + i + "]", "asistencias")));
        }
        JSONArray asistencias = BackendServer.datos.getJSONArray("asistencias");
        String hora = hora();
        JSONObject a = new JSONObject()
                .put("id", String.valueOf(asistencias.length() + 1))
                .put("trabajador_id", p.get("trabajador_id"))
                .put("asis_fecha", BackendServer.hoy(0))
                .put("asis_entrada", hora)
                .put("asis_salida", "00:00:00")
                .put("ub_latitud", p.get("ub_latitud"))
                .put("ub_longitud", p.get("ub_longitud"))
                .put("fotos", fotos);
        asistencias.put(a);
        JSONObject actual = Tickets.actual(p.get("trabajador_id"));
        return new JSONObject().put("success", "true")
                .put("date", hora)
                .put("ticket_id", actual == null ? "" : actual.getString("id"))
                .put("asistencia_id", a.getString("id"));
    }

    static JSONObject salida(Peticion p) throws Exception {
        JSONObject a = Tickets.buscar("asistencias", "id", p.get("asistencia_id"));
        if (a == null || !a.getString("trabajador_id").equals(p.get("trabajador_id"))) {
            return new JSONObject().put("success", "false").put("error", "No existe la asistencia " + p.get("asistencia_id"));
        }
        String hora = hora();
        a.put("asis_salida", hora)
                .put("ub_latitud_salida", p.get("ub_latitud"))
                .put("ub_longitud_salida", p.get("ub_longitud"));
        return new JSONObject().put("success", "true").put("date", hora);
    }

    static JSONObject deHoy(String trabajadorId) throws Exception {
        JSONObject encontrada = null;
        JSONArray asistencias = BackendServer.datos.getJSONArray("asistencias");
        for (int i = 0; i < asistencias.length(); i++) {
            JSONObject a = asistencias.getJSONObject(i);
            if (a.getString("trabajador_id").equals(trabajadorId) && a.getString("asis_fecha").equals(BackendServer.hoy(0))) {
                encontrada = a;
            }
        }
        return encontrada;
    }

    static String hora() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
}
