// Sustituto del backend de la empresa: tickets de los trabajadores (listas, búsqueda, estatus y ubicaciones).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Tickets {

    static void registrar() {
        BackendServer.RUTAS.put("tickets_mes", p -> lista(p, String.format("%s-%02d", p.get("annio"), Integer.parseInt(p.get("mes")))));
        BackendServer.RUTAS.put("tickets_dia", p -> lista(p, BackendServer.hoy(0)));
        BackendServer.RUTAS.put("tickets_fitrosTicketsApp", Tickets::filtros);
        BackendServer.RUTAS.put("tickets_busquedaTicketsApp", Tickets::busqueda);
        BackendServer.RUTAS.put("ticket_update", Tickets::actualizar);
        BackendServer.RUTAS.put("ticket_update_visto", Tickets::visto);
        BackendServer.RUTAS.put("trabajadores_ruta", Tickets::ruta);
    }

    static JSONObject lista(Peticion p, String fecha) throws Exception {
        JSONArray lista = new JSONArray();
        for (JSONObject t : delTrabajador(p.get("trabajador_id"))) {
            if (t.getString("tic_fecha_hora_programado").startsWith(fecha)) {
                lista.put(ticket(t));
            }
        }
        return new JSONObject().put("success", "true").put("ticket", lista).put("encuesta", BackendServer.datos.getJSONObject("encuesta"));
    }

    static JSONObject filtros(Peticion p) throws Exception {
        JSONObject servicios = new JSONObject();
        JSONArray tipos = BackendServer.datos.getJSONArray("tipos_servicio");
        for (int i = 0; i < tipos.length(); i++) {
            servicios.put(tipos.getJSONObject(i).getString("id"), tipos.getJSONObject(i).getString("ser_descripcion"));
        }
        JSONObject clientes = new JSONObject();
        JSONArray lista = BackendServer.datos.getJSONArray("clientes");
        for (int i = 0; i < lista.length(); i++) {
            clientes.put(lista.getJSONObject(i).getString("id"), lista.getJSONObject(i).getString("cl_razon_social"));
        }
        return new JSONObject().put("success", "true").put("servicios", servicios).put("clientes", clientes);
    }

    static JSONObject busqueda(Peticion p) throws Exception {
        JSONArray lista = new JSONArray();
        for (JSONObject t : delTrabajador(p.get("trabajador_id"))) {
            String fecha = t.getString("tic_fecha_hora_programado").substring(0, 10);
            if ((p.get("ticket_id").isEmpty() || p.get("ticket_id").equalsIgnoreCase(t.getString("id")) || p.get("ticket_id").equalsIgnoreCase(t.getString("table_id")))
                    && (p.get("cliente_id").isEmpty() || p.get("cliente_id").equals(t.getString("cliente_id")))
                    && (p.get("servicio_id").isEmpty() || p.get("servicio_id").equals(t.getString("servicio_id")))
                    && (p.get("f_inicial").isEmpty() || fecha.compareTo(p.get("f_inicial")) >= 0)
                    && (p.get("f_final").isEmpty() || fecha.compareTo(p.get("f_final")) <= 0)) {
                lista.put(ticket(t));
            }
        }
        if (lista.length() == 0) {
            return new JSONObject().put("success", "false").put("message", "No se encontraron tickets");
        }
        return new JSONObject().put("success", "true").put("ticket", lista).put("encuesta", BackendServer.datos.getJSONObject("encuesta"));
    }

    static JSONObject actualizar(Peticion p) throws Exception {
        JSONObject t = buscar("tickets", "id", p.get("ticket_id"));
        if (t == null) {
            return new JSONObject().put("success", "false").put("msg", "No existe el ticket " + p.get("ticket_id"));
        }
        String estatus = p.get("tic_estatus").equals("REANUDAR") ? "PROCESO" : p.get("tic_estatus");
        t.put("tic_estatus", estatus);
        if (estatus.equals("FINALIZADO")) {
            JSONArray fotos = new JSONArray();
            for (int i = 1; p.archivos.containsKey("fileset[" + i + "]"); i++) {
                fotos.put(new JSONObject().put("fot_path", p.guardar("fileset[" + i + "]", "tickets")));
            }
            t.put("reporte", new JSONObject()
                    .put("rt_descripcion", p.get("rt_descripcion"))
                    .put("rt_solucion", p.get("rt_solucion"))
                    .put("fotos", fotos));
            JSONArray preguntas = respuestas(p, "encuesta");
            String firma = p.guardar("firma", "firmas");
            t.put("encuesta", new JSONObject()
                    .put("id", t.getString("id"))
                    .put("encu_comentarios", p.get("encu_comentarios"))
                    .put("encu_nombre_cliente", p.get("encu_nombre_cliente"))
                    .put("encu_path_firma", firma == null ? BackendServer.datos.getString("firma_vacia") : firma)
                    .put("preguntas", preguntas));
        }
        JSONObject siguiente = actual(p.get("trabajador_id"));
        return new JSONObject().put("success", "true")
                .put("tic_estatus", estatus)
                .put("ticket_id", siguiente == null ? "" : siguiente.getString("id"));
    }

    static JSONObject visto(Peticion p) throws Exception {
        JSONObject t = buscar("tickets", "id", p.get("ticket_id"));
        if (t == null) {
            return new JSONObject().put("success", "false").put("msg", "No existe el ticket " + p.get("ticket_id"));
        }
        t.put("tic_visto", 1);
        return new JSONObject().put("success", "true");
    }

    static JSONObject ruta(Peticion p) throws Exception {
        JSONArray rutas = BackendServer.datos.getJSONArray("rutas");
        rutas.put(new JSONObject()
                .put("id", String.valueOf(rutas.length() + 1))
                .put("trabajador_id", p.get("trabajador_id"))
                .put("ticket_id", p.get("ticket_id"))
                .put("ub_tipo", p.get("ub_tipo"))
                .put("ub_latitud", p.get("ub_latitud"))
                .put("ub_longitud", p.get("ub_longitud"))
                .put("created_at", ahora()));
        return new JSONObject().put("success", "true");
    }

    static JSONObject ticket(JSONObject t) throws Exception {
        JSONObject r = new JSONObject();
        String[] campos = {"id", "table_id", "tic_numero", "tic_numero_id", "tic_estatus", "tecnico_lider_id",
                "tic_fecha_hora_programado", "tic_descripcion", "tic_observaciones"};
        for (String campo : campos) {
            r.put(campo, t.getString(campo));
        }
        JSONArray trabajadores = new JSONArray();
        JSONArray ids = t.getJSONArray("trabajadores");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject trabajador = buscar("trabajadores", "id", ids.getString(i));
            trabajadores.put(new JSONObject().put("id", trabajador.getString("id")).put("tr_nombre", trabajador.getString("tr_nombre")));
        }
        r.put("trabajadores", trabajadores);
        JSONObject cliente = buscar("clientes", "id", t.getString("cliente_id"));
        r.put("cliente", new JSONObject()
                .put("id", cliente.getString("id"))
                .put("cl_razon_social", cliente.getString("cl_razon_social"))
                .put("cl_contacto", cliente.getString("cl_contacto"))
                .put("cl_telefono", cliente.getString("cl_telefono")));
        r.put("ubicacion", cliente.getJSONObject("ubicacion"));
        JSONObject servicio = buscar("tipos_servicio", "id", t.getString("servicio_id"));
        r.put("servicio", servicio == null ? new JSONArray() : new JSONArray().put(servicio));
        if (t.getString("tic_estatus").equals("FINALIZADO")) {
            r.put("encuesta", new JSONObject(t.getJSONObject("encuesta").toString()).put("ticket_id", t.getString("id")));
            r.put("reporte", t.has("reporte") ? new JSONArray().put(t.getJSONObject("reporte")) : new JSONArray());
        }
        return r;
    }

    static List<JSONObject> delTrabajador(String trabajadorId) throws Exception {
        List<JSONObject> lista = new ArrayList<>();
        JSONArray tickets = BackendServer.datos.getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject t = tickets.getJSONObject(i);
            JSONArray ids = t.getJSONArray("trabajadores");
            for (int j = 0; j < ids.length(); j++) {
                if (ids.getString(j).equals(trabajadorId)) {
                    lista.add(t);
                    break;
                }
            }
        }
        lista.sort((a, b) -> a.optString("tic_fecha_hora_programado").compareTo(b.optString("tic_fecha_hora_programado")));
        return lista;
    }

    static JSONObject actual(String trabajadorId) throws Exception {
        JSONObject siguiente = null;
        for (JSONObject t : delTrabajador(trabajadorId)) {
            String estatus = t.getString("tic_estatus");
            if (estatus.equals("PROCESO")) {
                return t;
            }
            if (siguiente == null && (estatus.equals("RUTA") || estatus.equals("PAUSA"))) {
                siguiente = t;
            }
        }
        return siguiente;
    }

    static JSONObject buscar(String coleccion, String campo, String valor) throws Exception {
        JSONArray lista = BackendServer.datos.getJSONArray(coleccion);
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).optString(campo).equals(valor)) {
                return lista.getJSONObject(i);
            }
        }
        return null;
    }

    static String ahora() {
        return BackendServer.hoy(0) + new SimpleDateFormat(" HH:mm:ss").format(new Date());
    }

    /** The answers sent as evaluacion_<id> to the questions of the survey under that key, as the app reads them back. */
    static JSONArray respuestas(Peticion p, String clave) throws Exception {
        JSONArray preguntas = new JSONArray();
        JSONArray encuesta = BackendServer.datos.getJSONObject(clave).getJSONArray("preguntas");
        for (int i = 0; i < encuesta.length(); i++) {
            JSONObject pregunta = encuesta.getJSONObject(i);
            String valor = p.params.get("evaluacion_" + pregunta.getString("id"));
            if (valor != null) {
                preguntas.put(new JSONObject()
                        .put("id", pregunta.getString("id"))
                        .put("enc_tic_pre_descripcion", pregunta.getString("encp_descripcion"))
                        .put("enc_tic_pre_nivel", Double.parseDouble(valor)));
            }
        }
        return preguntas;
    }
}
