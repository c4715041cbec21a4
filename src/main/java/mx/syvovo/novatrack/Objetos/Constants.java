package mx.syvovo.novatrack.Objetos;

public class Constants {

    public static final String BROADCAST_ACTION = "broadcast-action";
    public static final String ACTIVITY_KEY = "activites-key";
    public static String ACTIVITY_ACTIVA = "";

    public static final String URL_LOGIN = "http://fleet-app.example/dologinApp";
    public static final String URL_LOCAL = "http://fleet-app.example/";
    public static final String URL_TOKEN = "http://fleet-app.example/getToken";
    public static final String URL_LOGOUT = "http://fleet-app.example/logoutApp";
    public static final String URL_TICKETS_MES = "http://fleet-app.example/tickets_mes";
    public static final String URL_TICKETS_DIA = "http://fleet-app.example/tickets_dia";
    public static final String URL_TICKET_UPDATE = "http://fleet-app.example/ticket_update";
    public static final String URL_TICKET_VISTO = "http://fleet-app.example/ticket_update_visto";
    public static final String URL_CHECKOUT = "http://fleet-app.example/asistencia_update";
    public static final String URL_GUARDAR_RUTA = "http://fleet-app.example/trabajadores_ruta";
    public static final String URL_GET_NOTIFICATIONS = "http://fleet-app.example/notificaciones_show";
    public static final String URL_BORRAR_NOTIFICATIONS = "http://fleet-app.example/notificacion_destroy";
    public static final String URL_GUARDAR_ASISTENCIA = "http://fleet-app.example/asistencia_store";
    public static final String URL_VERIFICAR_ASISTENCIA = "http://fleet-app.example/asistencia_verificar";
    public static final String URL_GET_PICKUPS_DIA = "http://fleet-app.example/pickups_delivery_dia";
    public static final String PICKUP_MES = "http://fleet-app.example/pickups_delivery_mes";
    public static final String URL_STATUS_PICKUP = "http://fleet-app.example/pickups_updateEstatus";
    public static final String URL_GET_PICKUP_DETELLE = "http://fleet-app.example/pickup_detalle_update";
    public static final String URL_BUSCAR_TICKET = "http://fleet-app.example/tickets_busquedaTicketsApp";
    public static final String URL_TICKET_FILTROS = "http://fleet-app.example/tickets_fitrosTicketsApp";
    public static final String URL_RECARGA_GAS = "http://fleet-app.example/gastos_store";

    public static final String URL_GET_ACTIVOS_COMBUS = "http://fleet-app.example/activos_getActivosCombustible";

    public static final String URL_GET_ACTIVOS = "http://fleet-app.example/activos_getActivos";
    public static final String URL_GET_ACTIVOQR = "http://fleet-app.example/activos_getActivo";
    public static final String URL_ENVIAR_MANTE = "http://fleet-app.example/activo_mantenimiento_historial_store";
    public static final String URL_ENVIAR_SERVICIO = "http://fleet-app.example/activo_servicio_historial_store";

    //Constants de los Intervalos
    public static final long ACTIVITY_RECOGNITION_INTERVAL = 0;
    public static final long UPDATE_INTERVAL = 2000;  /* 2s */
    public static final long UPDATE_FASTEST_INTERVAL = 1000; /* 1s */
}
