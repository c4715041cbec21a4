/*
 * Signs a worker in. The button checks that both fields are filled, shows a progress dialog, and
 * posts the credentials with device details to the login service through the shared Volley queue.
 * A successful JSON answer sets a push alias and is copied into the default shared preferences,
 * then Menu opens and this screen closes. Every failure path enables the button again and shows a
 * snackbar. The editor opened in onCreate is kept for the life of the screen, and parseLogin
 * writes every value through it.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pushbots.push.Pushbots;

import java.util.HashMap;
import java.util.Map;

import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    EditText etUsuario, etPass;
    TextInputLayout til1, til2;
    Button btnIngresar;
    SharedPreferences prefs;
    /**
     * Opened once in onCreate. parseLogin stages all login values on it and commits them with a
     * single apply.
     */
    SharedPreferences.Editor editor;
    LinearLayout laySnacky;
    String token;
    ShowSnacky snack;
    /**
     * Created by initProgress before each request. Both Volley callbacks dismiss it, so doLogin
     * depends on initProgress having run first.
     */
    ProgressDialog pdialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Push registration starts as soon as the screen opens, before any login. parseLogin only
        // sets the alias later.
        Pushbots.sharedInstance().init(this);
        Pushbots.sharedInstance().registerForRemoteNotifications();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Keeps the soft keyboard closed when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initElements();
    }

    private void initElements(){
        laySnacky = (LinearLayout)findViewById(R.id.SnackyLogin);
        etUsuario = (EditText)findViewById(R.id.etUsuario);
        etPass = (EditText)findViewById(R.id.etContraseña);
        til1 = (TextInputLayout)findViewById(R.id.til1);
        til2 = (TextInputLayout)findViewById(R.id.til2);
        btnIngresar = (Button)findViewById(R.id.btnIngresar);
        btnIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarCampos();
            }
        });
    }

    /**
     * Checks the user field first and the password only when the user is filled, so with both
     * empty only the user field shows an error. A filled field has its error reset to empty text.
     * The button is disabled before the request so repeated taps do not queue more logins.
     */
    private void validarCampos(){
        if(!til1.getEditText().getText().toString().equals("")){
            til1.setError("");
            if(!til2.getEditText().getText().toString().equals("")){
                til2.setError("");
                btnIngresar.setEnabled(false);
                initProgress();
                doLogin(til1.getEditText().getText().toString(),til2.getEditText().getText().toString());

            }
            else{
                Log.e("error","pass vacio");
                til2.setError(getResources().getString(R.string.error_campos));
            }
        }
        else{
            Log.e("error","user vacio");
            til1.setError(getResources().getString(R.string.error_campos));
        }
    }



    /**
     * Volley delivers both listeners on the main thread, which is why they can update views
     * directly. A null body is handled the same way as a network error.
     */
    private void doLogin(final String user,final String password){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://tracking.example/dologinApp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response carries the api_secret, so its content is not logged
                        Log.e("RESP LOGIN","respuesta recibida");
                        pdialog.dismiss();
                        if(response != null){
                            parseLogin(response);
                        }
                        else{
                            btnIngresar.setEnabled(true);
                            snack = new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pdialog.dismiss();
                        btnIngresar.setEnabled(true);
                        snack = new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                TelephonyManager manager = (TelephonyManager) getSystemService(getApplicationContext().TELEPHONY_SERVICE);
                String carrierName = manager.getNetworkOperatorName();
                params.put("app","1");
                params.put("tr_username",user);
                params.put("tr_password",password);
                params.put("marca",android.os.Build.MANUFACTURER);
                params.put("compania",carrierName);
                params.put("modelo",android.os.Build.MODEL);
                params.put("version", android.os.Build.VERSION.RELEASE);
                return params;
            }
        };
        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The success field must read as the text true. A missing key or a value of the wrong type
     * throws JSONException, which enables the button again and shows the generic error. apply is
     * reached only after every field has been read.
     */
    private void parseLogin(String response){
        try {
            JSONObject obj = new JSONObject(response);
            if( obj.getString("success").equals("true")){
                // The alias joins the worker id and the group id with a G. For example,
                // trabajador_id 15 and grupo_comercial_id 3 give 15G3.
                Pushbots.setAlias(obj.getString("trabajador_id")+"G"+obj.getString("grupo_comercial_id"));
                Log.e("PUSHBOTS","USUARIO REGISTRADO EN PUSHBOTS COMO: "+obj.getString("trabajador_id")+"G"+obj.getString("grupo_comercial_id"));
                editor.putString("novarest_grupo_comercial_id",obj.getString("novarest_grupo_comercial_id"));
                editor.putString("novarest_sucursal_id",obj.getString("novarest_sucursal_id"));
                editor.putString("idUser",obj.getString("trabajador_id"));
                editor.putString("userName",obj.getString("tr_nombre"));
                editor.putString("grupo_comercial_id",obj.getString("grupo_comercial_id"));
                editor.putString("tr_username",obj.getString("tr_username"));
                editor.putString("ticket_current_id",obj.getString("ticket_id"));
                // enRuta becomes 1 only when the ticket status is exactly EN ESPERA. Any other
                // status, including an empty one, stores 0.
                if(obj.getString("tic_estatus").equals("EN ESPERA")){
                    editor.putInt("enRuta",1);
                }
                else{
                    editor.putInt("enRuta",0);
                }
                // The module flags are read with getInt, so each one must be a number or numeric
                // text.
                editor.putInt("asistencia",obj.getInt("asistencia"));
                editor.putInt("agenda",obj.getInt("agenda"));
                editor.putInt("revision",obj.getInt("revision"));
                editor.putInt("registro_gastos",obj.getInt("registro_gastos"));
                editor.putInt("labores",obj.getInt("labores"));
                editor.putInt("busqueda",obj.getInt("busqueda"));
                editor.putInt("cargar_combustible",obj.getInt("cargar_combustible"));
                editor.putInt("activos",obj.getInt("activos"));
                editor.putInt("servicio_domicilio",obj.getInt("servicio_domicilio"));
                editor.putInt("pickupDelivery",obj.getInt("pickupDelivery"));
                editor.putString("app_nombre",obj.getString("app_nombre"));
                editor.putString("app_logo",obj.getString("app_logo"));
                editor.putString("app_imagen_fondo",obj.getString("app_imagen_fondo"));
                editor.putString("app_nombre_empresa",obj.getString("app_nombre_empresa"));
                editor.putString("api_secret",obj.getString("api_secret"));
                // tutorial is set to true on every successful login.
                editor.putBoolean("tutorial",true);
                editor.apply();
                // finish removes this screen, so going back from Menu does not return to the login
                // form.
                startActivity(new Intent(this,Menu.class));
                finish();
            }
            else{
                btnIngresar.setEnabled(true);
                // The server supplies the failure text. If message is missing, the catch below
                // shows the generic error instead.
                String message = obj.getString("message");
                snack = new ShowSnacky(laySnacky,message,0,2);
            }
        } catch (JSONException e) {
            btnIngresar.setEnabled(true);
            snack = new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
        }

    }

    /**
     * The dialog is cancelable, so the back key closes it while the request keeps running. The
     * callbacks still call dismiss on it.
     */
    private void initProgress(){
        pdialog = new ProgressDialog(this);
        pdialog.setIndeterminate(false);
        pdialog.setCancelable(true);
        // The transparent window background leaves only the custom layout visible.
        pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pdialog.show();
        // The layout is set after show so that it replaces the content the dialog builds when it
        // is first shown.
        pdialog.setContentView(R.layout.dialog_progres);
    }
}
