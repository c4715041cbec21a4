/*
 * Keeps one Volley request queue for the app, created lazily on the first getInstance call; every
 * later call returns the same instance and ignores the context it is given.
 */
package mx.syvovo.novatrack.Objetos;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MySocialMediaSingleton {

    static MySocialMediaSingleton instancia;
    RequestQueue requestQueue;

    private MySocialMediaSingleton(Context context) {
        // Builds the queue from the application context, so the queue does not keep the calling
        // activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static MySocialMediaSingleton getInstance(Context context) {
        if (instancia == null) {
            instancia = new MySocialMediaSingleton(context);
        }
        return instancia;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
