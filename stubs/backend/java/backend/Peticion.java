// Sustituto del backend de la empresa: los campos de una petición (formulario, query y partes multipart).
package backend;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Peticion {

    private static final Pattern NOMBRE = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern ARCHIVO = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static int contador;

    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> archivos = new HashMap<>();
    private final Map<String, String> nombres = new HashMap<>();

    Peticion(String query, String tipo, byte[] cuerpo) throws IOException {
        formulario(query);
        if (tipo != null && tipo.startsWith("multipart/form-data")) {
            multipart(tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", ""), cuerpo);
        } else {
            formulario(new String(cuerpo, StandardCharsets.UTF_8));
        }
    }

    public String get(String name) {
        String valor = params.get(name);
        return valor == null ? "" : valor;
    }

    public String guardar(String campo, String carpeta) throws IOException {
        byte[] datos = archivos.get(campo);
        if (datos == null) {
            return null;
        }
        String nombre = nombres.get(campo);
        String extension = nombre.lastIndexOf('.') >= 0 ? nombre.substring(nombre.lastIndexOf('.')) : ".jpg";
        String archivo = System.currentTimeMillis() + "_" + (++contador) + extension;
        File dir = new File(System.getProperty("backend.files"), carpeta);
        dir.mkdirs();
        Files.write(new File(dir, archivo).toPath(), datos);
        return "fotos/" + carpeta + "/" + archivo;
    }

    private void formulario(String texto) throws IOException {
        if (texto == null || texto.isEmpty()) {
            return;
        }
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                params.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            } else if (!par.isEmpty()) {
                params.put(URLDecoder.decode(par, "UTF-8"), "");
            }
        }
    }

    private void multipart(String limite, byte[] cuerpo) {
        byte[] separador = ("--" + limite).getBytes(StandardCharsets.ISO_8859_1);
        byte[] finCabeceras = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = buscar(cuerpo, separador, 0);
        while (pos >= 0) {
            int inicio = pos + separador.length;
            if (inicio + 1 < cuerpo.length && cuerpo[inicio] == '-' && cuerpo[inicio + 1] == '-') {
                break;
            }
            inicio += 2;
            int siguiente = buscar(cuerpo, separador, inicio);
            if (siguiente < 0) {
                break;
            }
            int cabeceras = buscar(cuerpo, finCabeceras, inicio);
            String texto = new String(cuerpo, inicio, cabeceras - inicio, StandardCharsets.UTF_8);
            byte[] contenido = Arrays.copyOfRange(cuerpo, cabeceras + 4, siguiente - 2);
            Matcher nombre = NOMBRE.matcher(texto);
            Matcher archivo = ARCHIVO.matcher(texto);
            if (nombre.find()) {
                if (archivo.find()) {
                    archivos.put(nombre.group(1), contenido);
                    nombres.put(nombre.group(1), archivo.group(1));
                } else {
                    params.put(nombre.group(1), new String(contenido, StandardCharsets.UTF_8));
                }
            }
            pos = siguiente;
        }
    }

    private static int buscar(byte[] datos, byte[] patron, int desde) {
        for (int i = desde; i <= datos.length - patron.length; i++) {
            int j = 0;
            while (j < patron.length && datos[i + j] == patron[j]) {
                j++;
            }
            if (j == patron.length) {
                return i;
            }
        }
        return -1;
    }
}
