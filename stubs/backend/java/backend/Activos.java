// Parte del sustituto del backend de la empresa: activos, servicios, mantenimientos, combustible y gastos.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Activos {

    public static void registrar() {
        BackendServer.RUTAS.put("activos_getActivos", p -> new JSONObject()
                .put("success", "true")
                .put("activos", new JSONArray(activos(p))));
        BackendServer.RUTAS.put("activos_getActivosCombustible", Activos::activosCombustible);
        BackendServer.RUTAS.put("activo_servicio_historial_store", Activos::servicioStore);
        BackendServer.RUTAS.put("activo_mantenimiento_historial_store", Activos::mantenimientoStore);
        BackendServer.RUTAS.put("gastos_store", Activos::gastosStore);
    }

    static List<JSONObject> activos(Peticion p) throws JSONException {
        List<JSONObject> lista = new ArrayList<>();
        JSONArray activos = BackendServer.datos.getJSONArray("activos");
        for (int i = 0; i < activos.length(); i++) {
            JSONObject activo = activos.getJSONObject(i);
            if (activo.getString("trabajador_id").equals(p.get("trabajador_id"))
                    && activo.getString("grupo_comercial_id").equals(p.get("grupo_comercial_id"))) {
                calcular(activo);
                lista.add(activo);
            }
        }
        return lista;
    }

    static JSONObject activosCombustible(Peticion p) throws Exception {
        JSONArray lista = new JSONArray();
        JSONArray gastos = BackendServer.datos.getJSONArray("gastos");
        for (JSONObject activo : activos(p)) {
            if (activo.getInt("act_combustible") == 1) {
                List<JSONObject> cargas = new ArrayList<>();
                for (int i = gastos.length() - 1; i >= 0; i--) {
                    JSONObject gasto = gastos.getJSONObject(i);
                    if (gasto.getString("gas_tipo").equals("GASOLINA") && gasto.getString("activo_id").equals(activo.getString("id"))) {
                        cargas.add(gasto);
                    }
                }
                cargas.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
                lista.put(new JSONObject()
                        .put("id", activo.getString("id"))
                        .put("act_descripcion", activo.getString("act_descripcion"))
                        .put("combustibles", new JSONArray(cargas)));
            }
        }
        return new JSONObject().put("success", "true").put("activos", lista);
    }

    static JSONObject servicioStore(Peticion p) throws Exception {
        JSONArray activos = BackendServer.datos.getJSONArray("activos");
        for (int i = 0; i < activos.length(); i++) {
            JSONArray servicios = activos.getJSONObject(i).getJSONArray("servicios");
            for (int j = 0; j < servicios.length(); j++) {
                JSONObject servicio = servicios.getJSONObject(j);
                if (servicio.getString("id").equals(p.get("activo_servicio_id"))) {
                    JSONArray historial = servicio.getJSONArray("historial");
                    historial.put(new JSONObject()
                            .put("id", String.valueOf(historial.length() + 1))
                            .put("created_at", ahora())
                            .put("trabajador_id", p.get("trabajador_id"))
                            .put("tr_username", p.get("tr_username"))
                            .put("act_serv_hist_datos", p.get("act_serv_hist_datos"))
                            .put("fotos", fotos(p, "servicios")));
                    servicio.put("fecha_proxima", BackendServer.hoy(servicio.getInt("periodo")));
                    calcular(activos.getJSONObject(i));
                    return new JSONObject().put("success", "true");
                }
            }
        }
        return new JSONObject().put("success", "false").put("error", "No existe el servicio " + p.get("activo_servicio_id"));
    }

    static JSONObject mantenimientoStore(Peticion p) throws Exception {
        JSONArray activos = BackendServer.datos.getJSONArray("activos");
        for (int i = 0; i < activos.length(); i++) {
            JSONArray mantenimientos = activos.getJSONObject(i).getJSONArray("mantenimientos");
            for (int j = 0; j < mantenimientos.length(); j++) {
                JSONObject mantenimiento = mantenimientos.getJSONObject(j);
                if (mantenimiento.getString("id").equals(p.get("activo_mantenimiento_id"))) {
                    calcular(activos.getJSONObject(i));
                    JSONArray historial = mantenimiento.getJSONArray("historial");
                    historial.put(new JSONObject()
                            .put("id", String.valueOf(historial.length() + 1))
                            .put("created_at", ahora())
                            .put("trabajador_id", p.get("trabajador_id"))
                            .put("act_mant_hist_costo", p.get("act_mant_hist_costo"))
                            .put("act_mant_hist_datos", p.get("act_mant_hist_datos"))
                            .put("estado_mantenimiento", mantenimiento.getString("estado_mantenimiento"))
                            .put("fotos", fotos(p, "mantenimientos")));
                    mantenimiento.put("fecha_proxima", BackendServer.hoy(mantenimiento.getInt("periodo")));
                    calcular(activos.getJSONObject(i));
                    return new JSONObject().put("success", "true");
                }
            }
        }
        return new JSONObject().put("success", "false").put("error", "No existe el mantenimiento " + p.get("activo_mantenimiento_id"));
    }

    static JSONObject gastosStore(Peticion p) throws Exception {
        JSONArray gastos = BackendServer.datos.getJSONArray("gastos");
        JSONObject gasto = new JSONObject()
                .put("id", String.valueOf(gastos.length() + 1))
                .put("created_at", ahora());
        String[] campos = {"trabajador_id", "grupo_comercial_id", "activo_id", "gas_tipo", "ub_latitud", "ub_longitud",
                "gas_litros_cargados", "gas_km_actual", "gas_monto", "gas_descripcion"};
        for (String campo : campos) {
            gasto.put(campo, p.get(campo));
        }
        gasto.put("fotos", fotos(p, "gastos"));
        gastos.put(gasto);
        return new JSONObject().put("success", "true");
    }

    static JSONArray fotos(Peticion p, String carpeta) throws Exception {
        JSONArray fotos = new JSONArray();
        for (int i = 1; p.archivos.containsKey("fileset[" + i + "]"); i++) {
            fotos.put(new JSONObject().put("fot_path", p.guardar("fileset[" + i + "]", carpeta)));
        }
        return fotos;
    }

    static void calcular(JSONObject activo) throws JSONException {
        LocalDate hoy = LocalDate.parse(BackendServer.hoy(0));
        JSONArray servicios = activo.getJSONArray("servicios");
        for (int i = 0; i < servicios.length(); i++) {
            JSONObject servicio = servicios.getJSONObject(i);
            long dias = ChronoUnit.DAYS.between(hoy, LocalDate.parse(servicio.getString("fecha_proxima")));
            servicio.put("proximo", dias < 0 ? "Excedido " + dias(-dias) : dias == 0 ? "Hoy" : "En " + dias(dias));
            servicio.put("flag_visible", dias <= 0 ? 1 : 0);
        }
        JSONArray mantenimientos = activo.getJSONArray("mantenimientos");
        for (int i = 0; i < mantenimientos.length(); i++) {
            JSONObject mantenimiento = mantenimientos.getJSONObject(i);
            long dias = ChronoUnit.DAYS.between(hoy, LocalDate.parse(mantenimiento.getString("fecha_proxima")));
            String estado = dias < 0 ? "EXCEDIDO" : dias <= mantenimiento.getInt("aviso") ? "A TIEMPO" : "EN ESPERA";
            mantenimiento.put("estado_mantenimiento", estado);
            mantenimiento.put("tiempo_restante", dias(dias));
            mantenimiento.put("excedido_texto", dias(-dias));
            mantenimiento.put("flag_visible", estado.equals("EN ESPERA") ? 0 : 1);
        }
    }

    static String dias(long n) {
        return n == 1 ? "1 día" : n + " días";
    }

    static String ahora() {
        return BackendServer.hoy(0) + new SimpleDateFormat(" HH:mm:ss").format(new Date());
    }
}
