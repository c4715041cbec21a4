package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Handler;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.R;

/** What the tests share: the backend stand-in, waiting for answers, a login, and what a screen shows. */
public final class Apoyo {

    private Apoyo() {
    }

    /** Runs the main looper, with short sleeps for the network threads, until the condition holds. */
    public static void esperar(BooleanSupplier condicion) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("La condición no se cumplió a tiempo");
    }

    /** Waits until the screen shows the text. */
    public static void muestra(Activity pantalla, int texto) {
        esperar(() -> textos(pantalla).contains(pantalla.getString(texto)));
    }

    /** The user types the text into the screen's field. */
    public static void escribir(Activity pantalla, int campo, String texto) {
        ((TextView) pantalla.findViewById(campo)).setText(texto);
    }

    /** Lets the last snack go, taps send and waits for the snack with the given message. */
    public static void enviar(Activity pantalla, int boton, int mensaje) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        pantalla.findViewById(boton).performClick();
        muestra(pantalla, mensaje);
    }

    public static <T extends Activity> T abrir(Class<T> pantalla) {
        return abrir(pantalla, new Intent());
    }

    public static <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        nuevaCola();
        ActivityController<T> control = Robolectric.buildActivity(pantalla, intent).setup();
        controles.put(control.get(), control);
        return control.get();
    }

    private static final Map<Activity, ActivityController<?>> controles = new WeakHashMap<>();

    /** The user leaves the screen (Back): it finishes and is destroyed. */
    public static void salir(Activity pantalla) {
        pantalla.finish();
        controles.get(pantalla).pause().stop().destroy();
    }

    /** The screen is made again from its saved state, as on a rotation; returns the new one. */
    public static <T extends Activity> T recrear(T pantalla) {
        @SuppressWarnings("unchecked")
        ActivityController<T> control = (ActivityController<T>) controles.remove(pantalla);
        control.recreate();
        controles.put(control.get(), control);
        return control.get();
    }

    /** From now on collects what ends one of the app's other threads: on a phone each closes the app. */
    public static List<Throwable> caidas() {
        List<Throwable> caidas = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> caidas.add(e));
        return caidas;
    }

    /** The user pulls the list down: the pull ends in the layout's refresh listener (its spinner does not run here). */
    public static void jalar(SwipeRefreshLayout lista) {
        try {
            Field oyente = SwipeRefreshLayout.class.getDeclaredField("mListener");
            oyente.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) oyente.get(lista)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The backend answers the route with the handler; returns its own, which the test puts back with this too. */
    public static Handler cambiar(String ruta, Handler handler) {
        BackendServer.start();
        return BackendServer.RUTAS.put(ruta, handler);
    }

    /** The backend holds its next answer on the route, as a slow network does, until the latch opens; then it answers as always. */
    public static CountDownLatch retener(String ruta) {
        CountDownLatch red = new CountDownLatch(1);
        BackendServer.start();
        Handler propio = BackendServer.RUTAS.get(ruta);
        cambiar(ruta, p -> {
            red.await(5, TimeUnit.SECONDS);
            cambiar(ruta, propio);
            return propio.handle(p);
        });
        return red;
    }

    /** The user comes back to the screen from the one it opened: it stops, and starts again in front. */
    public static void volver(Activity pantalla) {
        controles.get(pantalla).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application aplicacion;

    /**
     * One Volley queue a test: Volley keeps a request to a URL waiting for the answer to an earlier one to the
     * same URL, and an answer that a finished test left undelivered would hold that URL back for good.
     */
    private static void nuevaCola() {
        if (RuntimeEnvironment.getApplication() == aplicacion) {
            return;
        }
        aplicacion = RuntimeEnvironment.getApplication();
        try {
            Field instancia = MySocialMediaSingleton.class.getDeclaredField("instancia");
            instancia.setAccessible(true);
            instancia.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the screen started, waiting for it; null when none came. */
    public static Intent siguiente(Activity pantalla) {
        Intent[] intent = new Intent[1];
        try {
            esperar(() -> (intent[0] = shadowOf(pantalla).getNextStartedActivity()) != null);
        } catch (AssertionError e) {
            return null;
        }
        return intent[0];
    }

    /** Logs the worker in through Login, as a user does, and opens the Menu that Login starts. */
    public static Menu entrar(String usuario, String clave) {
        BackendServer.start();
        Login login = abrir(Login.class);
        ((TextView) login.findViewById(R.id.etUsuario)).setText(usuario);
        ((TextView) login.findViewById(R.id.etContraseña)).setText(clave);
        login.findViewById(R.id.btnIngresar).performClick();
        Intent menu = siguiente(login);
        assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
        return abrir(Menu.class, menu);
    }

    /** The device's media store: the camera's file:// output (target SDK 23) is scanned through it; it keeps the file's Uri. */
    public static class Medios extends ContentProvider {
        @Override
        public Bundle call(String metodo, String ruta, Bundle extras) {
            Bundle uri = new Bundle();
            uri.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(ruta)));
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String s, String[] a) {
            return 0;
        }
    }

    /** The camera: the user allows it and taps the button; the photo is written where the screen asked and handed back. */
    public static void tomarFoto(Activity pantalla, View boton) throws Exception {
        Intent camara = camara(pantalla, boton);
        foto(camara);
        shadowOf(pantalla).receiveResult(camara, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As tomarFoto, but the screen is made again while the camera is open (a rotation); returns the new one, which gets the photo. */
    public static <T extends Activity> T tomarFotoRecreando(T pantalla, View boton) throws Exception {
        Intent camara = camara(pantalla, boton);
        T nueva = recrear(pantalla);
        foto(camara);
        shadowOf(nueva).receiveResult(camara, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return nueva;
    }

    /** The user allows the camera and taps the button: the camera opens, asking for a file. Unreadable files decode to no image, as on a phone. */
    public static Intent camara(Activity pantalla, View boton) {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Robolectric.setupContentProvider(Medios.class, MediaStore.AUTHORITY);
        shadowOf(pantalla.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        boton.performClick();
        Intent camara = siguiente(pantalla);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        return camara;
    }

    /** The camera writes its photo to the file it was asked for. */
    private static void foto(Intent camara) throws Exception {
        Uri salida = camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(salida.getPath())) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The row of the list that shows the text, scrolling to each row in turn as a user does; null when none does. */
    public static View fila(RecyclerView lista, String texto) {
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            lista.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder fila = lista.findViewHolderForAdapterPosition(i);
            if (fila != null && textos(fila.itemView).contains(texto)) {
                return fila.itemView;
            }
        }
        return null;
    }

    /** Every text shown in the view tree, one per line. */
    public static String textos(View vista) {
        StringBuilder sb = new StringBuilder();
        juntar(vista, sb);
        return sb.toString();
    }

    /** The texts of the screen and of the dialog it shows last. */
    public static String textos(Activity pantalla) {
        String texto = textos(pantalla.getWindow().getDecorView());
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            texto += textos(dialogo.getWindow().getDecorView());
        }
        return texto;
    }

    private static void juntar(View vista, StringBuilder sb) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            sb.append(((TextView) vista).getText()).append('\n');
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                juntar(grupo.getChildAt(i), sb);
            }
        }
    }
}
