/*
 * Launch screen that starts a once-a-day check for a newer store version, lets the window draw
 * past the system bars, and plays three-second entry animations. It then requests, in one batch,
 * whichever of six runtime permissions are not yet granted. hilo waits three seconds and opens
 * Menu when a user id is stored, or Login when none is. When nothing is missing, onCreate starts
 * hilo straight away. Otherwise hilo starts from onRequestPermissionsResult after the user
 * answers, whatever the answers are.
 */
package mx.syvovo.novatrack.Actividades;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.appolica.flubber.Flubber;
import com.robohorse.gpversionchecker.GPVersionChecker;
import com.robohorse.gpversionchecker.domain.CheckingStrategy;

import java.util.ArrayList;
import java.util.List;

import mx.syvovo.novatrack.R;

public class Splash extends AppCompatActivity {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String idUser, tr_username, img_logo;
    /**
     * The same code is passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Activity.requestPermissions, used in checkAndRequestPermissions, exists from API 23 on,
     * hence the annotation on both methods.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        new GPVersionChecker.Builder(this).create().setCheckingStrategy(CheckingStrategy.ONE_PER_DAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // FLAG_LAYOUT_NO_LIMITS lets the splash layout extend under the status and navigation
            // bars.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // A missing key reads as "", which hilo takes as no saved session.
        idUser= prefs.getString("idUser", "");
        tr_username= prefs.getString("tr_username", "");
        img_logo= prefs.getString("app_logo", "");

        ImageView logo= findViewById(R.id.img_logo);

        Log.e("IDUSER", idUser);
        Log.e("tr_username", tr_username);
        intelemnts();
        // A false result means the system dialog is showing, and navigation is left to
        // onRequestPermissionsResult.
        if(checkAndRequestPermissions()) {
            //Si se habilitan los permisos necesarios pasamos al menú para iniciar la sesión
            hilo();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkAndRequestPermissions() {
        int permissionSendMessage = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_SMS);
        int accountPermission=ContextCompat.checkSelfPermission(this,android.Manifest.permission.GET_ACCOUNTS);
        int writepermission=ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int callpermission=ContextCompat.checkSelfPermission(this,android.Manifest.permission.CALL_PHONE);
        int receivepermission= ContextCompat.checkSelfPermission(this,android.Manifest.permission.RECEIVE_SMS);
        int locationpermission=ContextCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION);
        /**********************algregado para  camara********************************/
        int camera=ContextCompat.checkSelfPermission(this,android.Manifest.permission.CAMERA);
        /****************************************************************************/
        List<String> listPermissionsNeeded = new ArrayList<>();
        //ASIGNAR PARMISOS NECESARIOS y al array
        if (locationpermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (writepermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionSendMessage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_SMS);
        }
        if (receivepermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECEIVE_SMS);
        }
        if (callpermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CALL_PHONE);
        }
        /**********************algregado para  camara********************************/
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        /****************************************************************************/
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    /**
     * The three-second sleep matches the animation length in intelemnts. Navigation sits in
     * finally, so it still happens if the sleep is interrupted.
     */
    public void hilo(){
        Thread timerThread= new Thread(){
            public void run (){
                try{
                    sleep(3000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                finally{
                    //si la pantalla ya se cerró (atrás o rotación) no abre nada
                    if(isFinishing() || isDestroyed()) {
                        Log.e("msg", "splash cerrado");
                    }
                    else if(idUser!=null && !idUser.equals("")) {
                        startActivity(new Intent(Splash.this, Menu.class));
                        finish();
                    }
                    else {
                        startActivity(new Intent(Splash.this, Login.class));
                        finish();
                    }
                }
            }
        };
        timerThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // An empty result array, which comes when the request is interrupted, skips the
                // logging but still reaches hilo.
                if (grantResults.length > 0) {
                    for (int i = 0;i < permissions.length; i++){
                        if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "storage granted");
                            }
                        } else if (permissions[i].equals(android.Manifest.permission.CALL_PHONE)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "call granted");
                            }
                        } else if (permissions[i].equals(android.Manifest.permission.RECEIVE_SMS)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "sms granted");
                            }
                        } else if (permissions[i].equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "location granted");
                            }
                        } else if (permissions[i].equals(android.Manifest.permission.CAMERA)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e("msg", "camara");
                            }
                        }

                    }//for ( ) Permissions
                }
                break;
            }
        }
        hilo();
    }

    /**
     * Starts three animations lasting 3000 ms each: a zoom-in with an ease-out-expo curve on the
     * splash image, and left and right slides on the two name views. Their length matches the
     * sleep in hilo, so navigation follows the animation when no permission has to be asked.
     */
    void intelemnts(){

        View view= findViewById(R.id.imageViewSplash);
        View nombre1= findViewById(R.id.nombre1);
        View nombre2= findViewById(R.id.nombre2);

        Flubber.with()
                .interpolator(Flubber.Curve.BZR_EASE_OUT_EXPO)
                .animation(Flubber.AnimationPreset.ZOOM_IN)  // Zoom animation
                .repeatCount(0)                              // No repeat
                .duration(3000)                              // Last for 3000 milliseconds(3 seconds)
                .createFor(view)                            // Apply it to the view
                .start();


        Flubber.with()
                .animation(Flubber.AnimationPreset.SLIDE_LEFT) // Slide animation
                .repeatCount(0)                              // No repeat
                .duration(3000)                              // Last for 3000 milliseconds(3 seconds)
                .createFor(nombre1)                            // Apply it to the view
                .start();

        Flubber.with()
                .animation(Flubber.AnimationPreset.SLIDE_RIGHT) // Slide animation
                .repeatCount(0)                              // No repeat
                .duration(3000)                              // Last for 3000 milliseconds(3 seconds)
                .createFor(nombre2)                            // Apply it to the view
                .start();
    }
}
