// Sustituto del backend de la empresa: servidor https en 127.0.0.1 (sin http en claro), datos de la semilla y el inicio de sesión.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final Pattern FECHA = Pattern.compile("^@d([+-]\\d+)(.*)$", Pattern.DOTALL);

    public static JSONObject datos;
    public static final Map<String, Handler> RUTAS = new HashMap<>();
    private static boolean iniciado;

    public static synchronized void start() {
        if (iniciado) {
            return;
        }
        try {
            datos = (JSONObject) expandir(new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("backend.seed")).toPath()), StandardCharsets.UTF_8)));
            RUTAS.put("dologinApp", BackendServer::login);
            Tickets.registrar();
            Asistencias.registrar();
            Notificaciones.registrar();
            Pickups.registrar();
            Activos.registrar();

            char[] clave = System.getProperty("backend.pass").toCharArray();
            KeyStore almacen = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
                almacen.load(in, clave);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(almacen, clave);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpHandler manejador = BackendServer::atender;
            https.createContext("/", manejador);
            https.start();
            iniciado = true;
        } catch (Exception e) {
            throw new IllegalStateException("No se pudo iniciar el backend", e);
        }
    }

    public static void main(String[] args) {
        start();
    }

    public static String hoy(int dias) {
        return LocalDate.now().plusDays(dias).toString();
    }

    private static void atender(HttpExchange ex) throws IOException {
        try {
            String ruta = ex.getRequestURI().getPath();
            byte[] cuerpo = leer(ex.getRequestBody());
            if (ruta.startsWith("/fotos/")) {
                File archivo = new File(System.getProperty("backend.files"), ruta.substring(7));
                if (archivo.isFile()) {
                    String nombre = archivo.getName().toLowerCase();
                    responder(ex, 200, nombre.endsWith(".png") ? "image/png" : nombre.endsWith(".jpg") || nombre.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", Files.readAllBytes(archivo.toPath()));
                } else {
                    responder(ex, 404, null, new byte[0]);
                }
                return;
            }
            Handler handler = RUTAS.get(ruta.substring(ruta.lastIndexOf('/') + 1));
            if (handler == null) {
                responder(ex, 404, null, new byte[0]);
                return;
            }
            Peticion p = new Peticion(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), cuerpo);
            Object respuesta;
            synchronized (datos) {
                respuesta = handler.handle(p);
            }
            responder(ex, 200, "application/json; charset=utf-8", respuesta.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            responder(ex, 500, "application/json; charset=utf-8", ("{\"success\":\"false\",\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        if (tipo != null) {
            ex.getResponseHeaders().set("Content-Type", tipo);
        }
        ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        OutputStream os = ex.getResponseBody();
        os.write(cuerpo);
        os.close();
    }

    private static Object expandir(Object valor) throws Exception {
        if (valor instanceof JSONObject) {
            JSONObject obj = (JSONObject) valor;
            JSONArray nombres = obj.names();
            for (int i = 0; nombres != null && i < nombres.length(); i++) {
                obj.put(nombres.getString(i), expandir(obj.get(nombres.getString(i))));
            }
        } else if (valor instanceof JSONArray) {
            JSONArray arr = (JSONArray) valor;
            for (int i = 0; i < arr.length(); i++) {
                arr.put(i, expandir(arr.get(i)));
            }
        } else if (valor instanceof String) {
            Matcher m = FECHA.matcher((String) valor);
            if (m.matches()) {
                return hoy(Integer.parseInt(m.group(1))) + m.group(2);
            }
            if (((String) valor).startsWith("fotos/")) {
                File archivo = new File(System.getProperty("backend.files"), ((String) valor).substring(6));
                if (!archivo.exists()) {
                    imagen(archivo);
                }
            }
        }
        return valor;
    }

    private static void imagen(File archivo) throws IOException {
        archivo.getParentFile().mkdirs();
        boolean firma = archivo.getName().contains("firma");
        int ancho = firma ? 400 : 320;
        int alto = firma ? 200 : 240;
        BufferedImage img = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        if (firma) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, ancho, alto);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(3));
            int[] xs = new int[40];
            int[] ys = new int[40];
            for (int i = 0; i < 40; i++) {
                xs[i] = 30 + i * 9;
                ys[i] = 100 + (int) (50 * Math.sin(i * 0.7) * Math.cos(i * 0.15));
            }
            g.drawPolyline(xs, ys, 40);
        } else {
            Color color = Color.getHSBColor((archivo.getName().hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            g.setPaint(new GradientPaint(0, 0, color, ancho, alto, color.darker().darker()));
            g.fillRect(0, 0, ancho, alto);
            g.setColor(Color.WHITE);
            g.fillOval(ancho / 2 - 50, alto / 2 - 50, 100, 100);
        }
        g.dispose();
        ImageIO.write(img, archivo.getName().endsWith(".png") ? "png" : "jpg", archivo);
    }

    static JSONObject login(Peticion p) throws Exception {
        JSONObject t = Tickets.buscar("trabajadores", "tr_username", p.get("tr_username"));
        if (t == null || !t.optString("tr_password").equals(p.get("tr_password")) || p.get("tr_password").isEmpty()) {
            return new JSONObject().put("success", "false").put("message", "Usuario o contraseña incorrectos");
        }
        JSONObject grupo = Tickets.buscar("grupos_comerciales", "id", t.getString("grupo_comercial_id"));
        JSONObject actual = Tickets.actual(t.getString("id"));
        String estatus = actual == null ? "" : actual.getString("tic_estatus");
        JSONObject asistencia = Asistencias.deHoy(t.getString("id"));
        if (asistencia != null && asistencia.getString("asis_salida").equals("00:00:00") && !estatus.equals("PROCESO")) {
            estatus = "EN ESPERA";
        }
        JSONObject r = new JSONObject().put("success", "true");
        String[] campos = {"trabajador_id", "grupo_comercial_id", "novarest_grupo_comercial_id", "novarest_sucursal_id",
                "tr_nombre", "tr_username", "api_secret"};
        for (String campo : campos) {
            r.put(campo, t.getString(campo.equals("trabajador_id") ? "id" : campo));
        }
        r.put("ticket_id", actual == null ? "" : actual.getString("id"));
        r.put("tic_estatus", estatus);
        String[] banderas = {"asistencia", "agenda", "revision", "registro_gastos", "labores", "busqueda",
                "cargar_combustible", "activos", "servicio_domicilio", "pickupDelivery"};
        for (String bandera : banderas) {
            r.put(bandera, t.getInt(bandera));
        }
        String[] app = {"app_nombre", "app_logo", "app_imagen_fondo", "app_nombre_empresa"};
        for (String campo : app) {
            r.put(campo, grupo.getString(campo));
        }
        return r;
    }
}
