/*
 * Holds shared string keys, backend endpoint strings and location update timings as static members
 * that other classes read directly, with no instance needed. Each endpoint is a full string on one
 * host, and URL_LOCAL is the bare base. ACTIVITY_ACTIVA is the only member that can change at
 * runtime, so it is process-wide shared state.
 */
package mx.syvovo.novatrack.Objetos;

public class Constants {

    public static final String BROADCAST_ACTION = "broadcast-action";
    public static final String ACTIVITY_KEY = "activites-key";
    /**
     * Not final, so any code can reassign it and every later reader sees the new value. It is
     * neither volatile nor synchronized, so Java gives no visibility guarantee when one thread
     * writes it and another reads it.
     */
    public static String ACTIVITY_ACTIVA = "";

    /**
     * Each endpoint below is written out in full rather than built from URL_LOCAL plus a path. If
     * the host changes, every constant must be edited by hand to stay in step.
     */
    public static final String URL_LOGIN = "https://fleet-app.example/dologinApp";
    public static final String URL_LOCAL = "https://fleet-app.example/";
    public static final String URL_TOKEN = "https://fleet-app.example/getToken";
    public static final String URL_LOGOUT = "https://fleet-app.example/logoutApp";
    public static final String URL_TICKETS_MES = "https://fleet-app.example/tickets_mes";
    public static final String URL_TICKETS_DIA = "https://fleet-app.example/tickets_dia";
    public static final String URL_TICKET_UPDATE = "https://fleet-app.example/ticket_update";
    public static final String URL_TICKET_VISTO = "https://fleet-app.example/ticket_update_visto";
    public static final String URL_CHECKOUT = "https://fleet-app.example/asistencia_update";
    public static final String URL_GUARDAR_RUTA = "https://fleet-app.example/trabajadores_ruta";
    public static final String URL_GET_NOTIFICATIONS = "https://fleet-app.example/notificaciones_show";
    public static final String URL_BORRAR_NOTIFICATIONS = "https://fleet-app.example/notificacion_destroy";
    public static final String URL_GUARDAR_ASISTENCIA = "https://fleet-app.example/asistencia_store";
    public static final String URL_VERIFICAR_ASISTENCIA = "https://fleet-app.example/asistencia_verificar";
    public static final String URL_GET_PICKUPS_DIA = "https://fleet-app.example/pickups_delivery_dia";
    /**
     * Also an endpoint, although it lacks the URL_ prefix; callers refer to it by this exact name.
     */
    public static final String PICKUP_MES = "https://fleet-app.example/pickups_delivery_mes";
    public static final String URL_STATUS_PICKUP = "https://fleet-app.example/pickups_updateEstatus";
    public static final String URL_GET_PICKUP_DETELLE = "https://fleet-app.example/pickup_detalle_update";
    public static final String URL_BUSCAR_TICKET = "https://fleet-app.example/tickets_busquedaTicketsApp";
    public static final String URL_TICKET_FILTROS = "https://fleet-app.example/tickets_fitrosTicketsApp";
    public static final String URL_RECARGA_GAS = "https://fleet-app.example/gastos_store";

    public static final String URL_GET_ACTIVOS_COMBUS = "https://fleet-app.example/activos_getActivosCombustible";

    public static final String URL_GET_ACTIVOS = "https://fleet-app.example/activos_getActivos";
    public static final String URL_GET_ACTIVOQR = "https://fleet-app.example/activos_getActivo";
    public static final String URL_ENVIAR_MANTE = "https://fleet-app.example/activo_mantenimiento_historial_store";
    public static final String URL_ENVIAR_SERVICIO = "https://fleet-app.example/activo_servicio_historial_store";

    //Constants de los Intervalos
    public static final long ACTIVITY_RECOGNITION_INTERVAL = 0;
    /**
     * Both values are milliseconds, as the trailing notes show: 2000 ms gives 2 s between regular
     * updates, and 1000 ms is the 1 s floor, half the regular interval.
     */
    public static final long UPDATE_INTERVAL = 2000;  /* 2s */
    public static final long UPDATE_FASTEST_INTERVAL = 1000; /* 1s */
}
