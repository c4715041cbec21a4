/*
 * Application subclass whose onCreate only calls the superclass and adds no startup work.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Application;

public class Novatrack extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
