/*
 * Runs the attendance screen, where a worker checks in with selfies and a GPS position and later
 * checks out. On start it reads the user ids from default shared preferences and starts location
 * tracking. It then asks the server for the current attendance record and sets the buttons, times
 * and photo carousel from the reply. Check-in posts the location as a start event and, if that
 * succeeds, uploads the photos and fields as multipart from an AsyncTask. Check-out posts the
 * location as an end event and then updates the attendance using the held asistencia_id. State
 * shared across callbacks: latitud/longitud set by location callbacks, the photo lists behind the
 * carousel adapter, the progress dialog p, and the route state written both to preferences and to
 * Menu's static fields.
 */
package mx.syvovo.novatrack.Actividades;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.master.permissionhelper.PermissionHelper;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the three button layouts. The carousel item-change callback is implemented
 * but does nothing.
 */
public class Asistencia extends AppCompatActivity implements View.OnClickListener, DiscreteScrollView.OnItemChangedListener {
    /**
     * Request code for the location permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    private static final int PETICION_PERMISO_LOCALIZACION = 101;
    private DiscreteScrollView itemPicker;
    TextView tvNombreUser, tvFecha,tvHI,tvHF;
    LinearLayout btnCheckin,btnCheckOut, btnAgregarSelfie;
    ImageView imgSelfie;
    SharedPreferences.Editor editor ;
    /**
     * These flags are set only from the permission-helper callbacks and start false on every
     * creation, so the first selfie tap always goes through the permission chain.
     */
    boolean permisoWrite = false, permisoCamera = false;
    PermissionHelper permissionHelper;
    private String proveedor;
    private LocationManager manejador;
    private LocationListener locListener;
    /**
     * Empty strings mean there is no location fix yet; check-in and check-out both test
     * latitud.equals("") before sending anything.
     */
    String latitud="",longitud="";
    Location localizacion;
    AlertDialog alert = null;
    /**
     * Counts only captures that decoded into a bitmap, and the selfie button refuses more once it
     * reaches 3.
     */
    int numFotos = 0;
    File image;
    ShowSnacky snack;
    String idUser = "", nombreUser ="", selectedImage = null;
    SharedPreferences prefs;
    ShopAdapter adapter;
    /**
     * Shared progress dialog: initProgress shows it at start, Subir_conimagen replaces it with its
     * own, and the server callbacks dismiss whichever one it currently holds.
     */
    ProgressDialog p;
    String tr_username, grupo_comercial_id;
    /**
     * asistencia_id stays empty until verificarAsistencia or a successful upload fills it, and
     * hacerCheckout sends whatever value it holds.
     */
    String asistencia_id = "", hora_checkin = "", hora_checkout = "";
    String ticket_current_id = "";
    private static final String TAG = "Asistencia";
    /**
     * The adapter holds these two lists by reference, so adding to them and calling
     * notifyDataSetChanged refreshes the carousel without building a new adapter.
     */
    ArrayList<Bitmap> listFotos = new ArrayList<>();
    ArrayList<String> listUrls = new ArrayList<>();
    /**
     * Name of the photo file the camera is writing; it is saved and restored with the instance
     * state so onActivityResult can rebuild the path after a recreation.
     */
    String nameFile = "";
    LinearLayout layout;
    /**
     * Set to 1 when the upload returned no body; read only in onPostExecute and starts at -1.
     */
    int internet = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The only other key kept in the saved state is nameFile, so all other fields restart from
        // their defaults.
        super.onCreate(savedInstanceState);
        // El nombre de la foto que toma la cámara sobrevive a que se recree la pantalla
        if (savedInstanceState != null) {
            nameFile = savedInstanceState.getString("nameFile");
        }
        setContentView(R.layout.activity_asistencia);
        // Records this screen's class name in a shared static field.
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.Asistencia";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.opcMenu1));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor =prefs.edit();

        // Missing preferences default to empty strings, and those empty values are what get sent
        // to the server.
        idUser = prefs.getString("idUser", "");
        nombreUser = prefs.getString("userName", "");
        tr_username = prefs.getString("tr_username", "");
        grupo_comercial_id = prefs.getString("grupo_comercial_id", "");
        // Views must be bound before anything below writes to tvFecha, tvNombreUser or the
        // buttons.
        initElements();
        // Either starts tracking or asks for the location permission; in the permission case the
        // result arrives later in onRequestPermissionsResult.
        actualizar_ubi();
        tvFecha.setText(getFecha());
        tvNombreUser.setText(nombreUser);
        layout = (LinearLayout) findViewById(R.id.layoutSnackyAsistencia);
        // The dialog must exist before verificarAsistencia, because both of its callbacks call
        // p.dismiss().
        initProgress();

        verificarAsistencia();


        // The guidance dialog appears only when the worker is not on a route and the tutorial flag
        // is on; both of its buttons just close it.
        if(Menu.enRuta==0 && Menu.tutorial) {

            LovelyStandardDialog dialog = new LovelyStandardDialog(this)

                    .setTopColorRes(R.color.colorPrimary)
                    .setButtonsColorRes(R.color.colorPrimary)
                    .setIcon(R.drawable.icn_info)
                    .setTitle(getResources().getString(R.string.sig_paso))
                    .setMessage(getResources().getString(R.string.text1));
            dialog
                    .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setNegativeButton(android.R.string.no, null)

                    .show();
        }

    }



    /**
     * First link of the permission chain: granting storage moves on to asking for the camera. A
     * denial only logs, so the flag stays false and the next tap asks again.
     */
    private void solicitarPermisoWrite() {
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "onPermissionGranted() called");
                permisoWrite = true;
                solicitarPermisoCamara();
            }

            @Override
            public void onPermissionDenied() {
                Log.d(TAG, "onPermissionDenied() called");
            }

            @Override
            public void onPermissionDeniedBySystem() {
                Log.d(TAG, "onPermissionDeniedBySystem() called");
            }
        });
    }
    /**
     * A granted camera permission goes straight to taking the photo, so one tap can end with the
     * camera opening once both prompts are accepted.
     */
    private void solicitarPermisoCamara() {
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA}, 100);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "onPermissionGranted() called");
                permisoCamera = true;
                CapturarFoto(idUser);
            }

            @Override
            public void onPermissionDenied() {
                Log.d(TAG, "onPermissionDenied() called");
            }

            @Override
            public void onPermissionDeniedBySystem() {
                Log.d(TAG, "onPermissionDeniedBySystem() called");
            }
        });
    }
    /**
     * The adapter starts in mode 1, which draws bitmaps from listFotos; verificarAsistencia may
     * later swap in a mode 2 adapter that loads URLs.
     */
    private void initElements() {
        btnAgregarSelfie = (LinearLayout)findViewById(R.id.layoutTomarSelfie);
        btnCheckin = (LinearLayout) findViewById(R.id.layoutEmpezar);
        tvNombreUser = (TextView) findViewById(R.id.tvNombreUser);
        tvFecha = (TextView) findViewById(R.id.tvFecha);
        tvHI = (TextView)findViewById(R.id.tvHoraCheckin);
        tvHF = (TextView)findViewById(R.id.tvHoraCheckout);

        btnAgregarSelfie.setOnClickListener(this);
        btnCheckin.setOnClickListener(this);
        btnCheckOut = (LinearLayout) findViewById(R.id.layoutCheckout);
        btnCheckOut.setOnClickListener(this);

        itemPicker = (DiscreteScrollView) findViewById(R.id.item_pickerAsistencia);
        itemPicker.setOrientation(Orientation.HORIZONTAL);
        itemPicker.setOnItemChangedListener(this);

        adapter = new ShopAdapter(listFotos, listUrls, 1);
        itemPicker.setAdapter(adapter);
        // Items that are not centred are drawn at 80% of their size.
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());


    }
    /**
     * Builds the header date from a Spanish day name, a comma, then the day, month name and year
     * formatted with the Spanish locale.
     */
    private String getFecha() {
        String strDays[] = { "Domingo" , "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado" };
        Calendar c1 = Calendar.getInstance(); // today
        Date fechaDate = new Date(); //fecha actual
        SimpleDateFormat formateador = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es"));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes strDays;
        // Wednesday is 4, giving index 3, "Miercoles".
        String fecha = strDays[ c1.get(Calendar.DAY_OF_WEEK) -1 ]+", "+formateador.format(fechaDate);

        return fecha;
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {


            // Check-in needs the GPS provider enabled, at least one selfie and a location fix,
            // checked in that order, and each failed check shows its own message.
            case R.id.layoutEmpezar:
                //checkin
                manejador = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
                if ( !manejador.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                    //Enable the GPS
                    AlertNoGps("Debes tener encendido tu servicio de GPS para poder acceder a tu ubicacion. Deseas encenderlo?");
                }else{
                    if(listFotos.size()>0) {
                        //sin ubicación aún no se registra la entrada
                        if(latitud.equals("")) {
                            snack = new ShowSnacky(layout,getResources().getString(R.string.error_conexion_ubi),0,2);
                        }else{
                            // The button is disabled before the request goes out so repeated taps
                            // cannot send it twice; the failure callbacks in guardarUbi turn it
                            // back on.
                            btnCheckin.setEnabled(false);
                            guardarUbi(1);
                        }
                    }else
                        snack = new ShowSnacky(layout,getResources().getString(R.string.seleccionar_selfie),0,2);

                }
                break;

            // Check-out does not check the provider itself; it only tests whether a latitude is
            // known and offers the GPS settings dialog if not.
            case R.id.layoutCheckout:
                //checkout
                if(latitud.equals("")) {
                    AlertNoGps("Debes tener encendido tu servicio de GPS para poder acceder a tu ubicacion. Deseas encenderlo?");
                }else{
                    btnCheckOut.setEnabled(false);
                    guardarUbi(2);
                }

                break;
            // The order is storage permission, then camera permission, then the three-photo limit;
            // each permission request continues the chain by itself when granted.
            case R.id.layoutTomarSelfie:
                if(permisoWrite){
                    if(permisoCamera){
                        if(numFotos<3)
                            CapturarFoto(idUser);
                        else{
                            snack = new ShowSnacky(layout,getResources().getString(R.string.tres_fotos_asistencia),0,2);
                        }
                    }else{
                        solicitarPermisoCamara();
                    }
                }else{
                    solicitarPermisoWrite();
                }
                break;

        }
    }
    /**
     * Posts the current position tagged as a start (tipo 1) or end (tipo 2) event. On success it
     * goes on to the photo upload or to hacerCheckout. On a failure reply or a network error it
     * turns the matching button back on. Any other tipo value sends no ub_tipo.
     */
    private void guardarUbi(final int tipo){
        Log.e("trabajador_id", idUser);
        Log.e("tr_username", tr_username);
        Log.e("grupo_comercial_id", grupo_comercial_id);
        Log.e("ticket_id", "");

        if(tipo == 1)
            Log.e("ub_tipo", "ASISTENCIA INICIO");
        else if(tipo==2)
            Log.e("ub_tipo", "ASISTENCIA FIN");
        Log.e("PARAM TIPO", ""+tipo);


        Log.e("ub_latitud", latitud);
        Log.e("ub_longitud", longitud);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/trabajadores_ruta",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP UBI INICIO",response);
                        JSONObject j = null;
                        try {
                            j = new JSONObject(response);
                            // JSONObject.getString returns a boolean as its text form, so a JSON
                            // true also compares equal to "true" here.
                            if(j.getString("success").equals("true")) {
                                //guardo el checkin
                                if(tipo==1){

                                    // Positions matter, because doInBackground reads them by
                                    // index: 0 worker id, 1 username, 2 group id, 3 asistencia_id
                                    // sent as "0", 4 and 5 coordinates, 6 the app flag "1", 7 the
                                    // photo count.
                                    new Subir_conimagen().execute(idUser, tr_username, grupo_comercial_id,"0",latitud, longitud, "1", listFotos.size()+"");
                                }else if(tipo==2){
                                    hacerCheckout();
                                }
                            }
                            else{
                                //falló la subida
                                if(tipo==1)
                                    btnCheckin.setEnabled(true);
                                else if(tipo==2)
                                    btnCheckOut.setEnabled(true);
                                Log.e("ERROR ","NO SE GUARDO UBICACION DE "+tipo);
                                snack =  new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(tipo==1)
                            btnCheckin.setEnabled(true);
                        else if(tipo==2)
                            btnCheckOut.setEnabled(true);
                        snack = new ShowSnacky(layout,getResources().getString(R.string.error_conexion_ubi),0,2);
                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("trabajador_id", idUser);
                params.put("tr_username", tr_username);
                params.put("grupo_comercial_id", grupo_comercial_id);
                // No ticket is tied to attendance events, so the field is sent empty.
                params.put("ticket_id", "");

                if(tipo == 1)
                    params.put("ub_tipo", "ASISTENCIA INICIO");
                else if(tipo==2)
                    params.put("ub_tipo", "ASISTENCIA FIN");

                Log.e("PARAM TIPO", ""+tipo);
                params.put("ub_latitud", latitud);
                params.put("ub_longitud", longitud);

                return params;
            }


        };
        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending photo name so the camera result can still find its file if the
        // activity is rebuilt while the camera is open.
        outState.putString("nameFile", nameFile);
    }

    /**
     * Opens the camera to write a full-size JPEG into the NovaTrackfotos folder on external
     * storage, named from the given id and a timestamp. For example, id 7 gives a name like
     * 7_yyyyMMdd_HHmmss.jpg.
     */
    private void CapturarFoto(String idcliente){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        nameFile = idcliente + "_" + timeStamp + ".jpg";

        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "NovaTrackfotos"); // Directorio app
        // mkdirs creates the folder on first use and does nothing if it already exists.
        imagesFolder.mkdirs();

        image = new File(imagesFolder, nameFile);


        Uri uriSavedImage = Uri.fromFile(image);

        Log.e("IMAGEN CAPTURADA", nameFile+"__"+uriSavedImage);
        // With EXTRA_OUTPUT set, the camera writes to this file, so onActivityResult reads the
        // file and ignores the returned intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(cameraIntent, 1);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.e("ENTRA", "IF");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes the file subsampled to keep memory low, since up to three bitmaps are held
            // in memory at once.
            options.inSampleSize = 3;
            // The path is rebuilt from nameFile rather than taken from the image field, because
            // only nameFile is restored after a recreation.
            selectedImage = Environment.getExternalStorageDirectory()+"/NovaTrackfotos/"+nameFile;
            // The path is added before decoding, so a failed decode still leaves an entry in
            // listUrls while listFotos does not grow; mode 1 counts items only from listFotos.
            listUrls.add(selectedImage);
            Log.e("IMAGEN OBTENIDA", selectedImage);
            Bitmap bMap = BitmapFactory.decodeFile(selectedImage, options);
            if(bMap!=null) {
                Log.e("FOTO", "" + bMap);
                int ancho = bMap.getWidth();
                int alto = bMap.getHeight();

                // fotos horizontales se giran a vertical
                if (ancho > alto) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
                }

                // Only a decoded photo raises the counter and reaches the carousel.
                numFotos++;
                listFotos.add(bMap);
                adapter.notifyDataSetChanged();
            }else{
                Toast.makeText(getApplicationContext(), "Error al capturar la imagen, intenta de nuevamente", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void updateUI(Location loc){
        if(loc != null)
        {
            latitud = String.valueOf(loc.getLatitude());
            longitud = String.valueOf(loc.getLongitude());
            Log.e("datos:",latitud+" "+longitud);
        }else
        {
            latitud = "";
            longitud = "";
            Log.e("datos:",latitud+" "+longitud);
        }
    }
    /**
     * Non-cancelable prompt: "SI" opens the system location settings and "NO" only closes it, with
     * no location saved.
     */
    private void AlertNoGps(String mensaje) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mensaje)
                .setCancelable(false)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Log.e("SE GUARDO","UBICACION VACÍA");
                        dialog.cancel();
                    }
                });
        alert = builder.create();
        alert.show();
    }
    @Override
    public void onCurrentItemChanged(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {

    }
    /**
     * Carousel adapter with two modes: tipo 1 shows local bitmaps from data, and any other value
     * loads the URL strings with Picasso. Both lists are the activity's own lists, held by
     * reference.
     */
    public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {
        private List<Bitmap> data;
        private ArrayList<String> urlsFotos;
        int tipo;

        public ShopAdapter(List<Bitmap> data, ArrayList urlsFotos,int tipo){
            this.data = data;
            this.urlsFotos = urlsFotos;
            this.tipo = tipo;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scrollfoto, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Mode 1 binds straight from memory; the other mode fetches each image asynchronously
            // into the same view.
            if(tipo==1)
                holder.image.setImageBitmap(data.get(position));
            else {
                Log.e("IMAGEN AGREGADA", ""+urlsFotos.get(holder.getPosition()));
                Picasso.with(getApplicationContext())
                        .load(urlsFotos.get(holder.getPosition()))
                        .into(holder.image);
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the list for the current mode, so the two lists may differ in
            // length without affecting what is shown.
            return tipo==1?data.size():urlsFotos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
            }
        }

    }
    /**
     * Uploads the check-in photos and fields as one multipart POST off the main thread. The
     * positional string arguments are described at the execute call. It returns true only when the
     * server answers success "true".
     */
    class Subir_conimagen extends AsyncTask<String,String,Boolean> {

        HashMap<String,String> postDataParams;

        String response = "";
        String error = "";
        String responseString = null;


        @Override
        protected void onPreExecute() {
            // Replaces the shared dialog with a non-cancelable one, so the user cannot dismiss it
            // during the upload; onPostExecute closes it.
            p = new ProgressDialog(Asistencia.this);
            p.setIndeterminate(false);
            p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            p.setCancelable(false);
            p.show();
            p.setContentView(R.layout.dialog_progres);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean fa = false;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api.example/asistencia_store");

            MultipartEntity mpEntity = new MultipartEntity();
            int j =0;
            try {
                for(j=0; j<listFotos.size(); j++){

                    Bitmap bMap = listFotos.get(j);
                    // Each photo is shrunk to a quarter of each dimension using integer division;
                    // for example, 750x1000 becomes 187x250.
                    bMap = Bitmap.createScaledBitmap(bMap, bMap.getWidth() / 4, bMap.getHeight() / 4, false);


                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Quality 100 keeps the JPEG as sharp as possible, so the size reduction comes
                    // only from the scaling above.
                    bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] data = bos.toByteArray();

                    // Part names are 1-based, fileset[1] to fileset[n], and NumFiles below tells
                    // the server n.
                    mpEntity.addPart("fileset["+(j+1)+"]", new ByteArrayBody(data, "image/jpeg", "fileset["+(j+1)+"].jpg"));
                    Log.e("FOTO AGREGADA", "fileset["+(j+1)+"]");
                }

                Log.e("LAT LONG",params[4]+" "+params[5]);
                mpEntity.addPart("trabajador_id",new StringBody(params[0]));
                mpEntity.addPart("tr_username",new StringBody(params[1]));
                mpEntity.addPart("grupo_comercial_id",new StringBody(params[2]));
                mpEntity.addPart("asistencia_id",new StringBody(params[3]));
                mpEntity.addPart("ub_latitud",new StringBody(params[4]));
                mpEntity.addPart("ub_longitud",new StringBody(params[5]));
                mpEntity.addPart("app",new StringBody(params[6]));
                mpEntity.addPart("NumFiles",new StringBody(params[7]));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            try{

                httppost.setEntity(mpEntity);
                // Blocking call, which is why it runs in doInBackground.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                responseString = EntityUtils.toString(r_entity);
                Log.e("resultado_UPLOADFOTO", responseString);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // A new client is created for each upload, so its connection manager is shut down once
            // the reply has been read.
            httpclient.getConnectionManager().shutdown();
            // A null body means the request or the read threw, which is recorded in the internet
            // flag.
            if (responseString == null) {
                internet = 1;
            }else{
                //Recibo un objeto JSON
                JSONObject json;
                try {
                    json = new JSONObject(responseString);
                    if(json.getString("success").equals("true"))
                    {
                        // On success the server's date becomes the check-in time, and the
                        // asistencia_id and ticket_id are kept for check-out and for other
                        // screens.
                        hora_checkin = json.getString("date");
                        asistencia_id = json.getString("asistencia_id");
                        ticket_current_id = json.getString("ticket_id");
                        Menu.ticket_current_id = ticket_current_id;
                        fa = true;
                    }else {
                        fa = false;
                        error = json.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return fa;

        }
        @Override
        protected void onPostExecute(Boolean result) {
            p.dismiss();
            if(result) {
                p.dismiss();
                snack = new ShowSnacky(layout,getResources().getString(R.string.asistencia_registrada),1,2);
                tvHI.setText(getResources().getString(R.string.hora_checkin)+"\n"+hora_checkin);
                btnCheckin.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                btnCheckin.setEnabled(false);
                btnCheckOut.setBackgroundResource(R.drawable.fondo_boton_terminar);
                btnCheckOut.setEnabled(true);
                editor.putString("ticket_current_id", ticket_current_id);
                editor.putInt("enRuta",1);
                editor.apply();
                Menu.ticket_current_id = ticket_current_id;
                Menu.enRuta = 1;
                Log.e("ESTADO ", "EN RUTA "); //Indica que esta en ruta
            }else {
                //falló subida
                btnCheckin.setEnabled(true);
                if(internet ==1){
                    p.dismiss();
                    snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);
                }
                else{
                    snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);
                }

            }
        }

    }
    /**
     * Asks the server for this worker's attendance record and sets up the screen from it. A
     * non-empty asistencia_id means check-in exists: the entry time is shown and check-in and
     * selfies are locked. If asis_salida is not "00:00:00", check-out is locked too. Without a
     * check-in, check-out is disabled.
     */
    private void verificarAsistencia(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/asistencia_verificar",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP VERIFICAR",response);
                        JSONObject obj = null;
                        try {
                            // Dismissed before parsing so the dialog closes even if the reply is
                            // not valid JSON.
                            p.dismiss();
                            obj = new JSONObject(response);
                            if (obj.getString("success").equals("true")) {
                                //verificar si checkin existe
                                if(obj.getString("asistencia_id")!=null&&!obj.getString("asistencia_id").equals("")){
                                    hora_checkin = obj.getString("asis_entrada");



                                    asistencia_id = obj.getString("asistencia_id");
                                    tvHI.setText(getResources().getString(R.string.hora_checkin)+"\n"+hora_checkin);
                                    btnCheckin.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                    btnCheckin.setEnabled(false);
                                    btnAgregarSelfie.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                    btnAgregarSelfie.setEnabled(false);
                                    if (obj.getString("asis_salida") != null && !obj.getString("asis_salida").equals("00:00:00")) { //ya se hizo checkout
                                        hora_checkout = obj.getString("asis_salida");
                                        tvHF.setText(getResources().getString(R.string.hora_checkout)+"\n"+hora_checkout);
                                        btnCheckOut.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                        btnCheckOut.setEnabled(false);
                                    }
                                    if(obj.getJSONArray("fotos")!=null){
                                        JSONArray arrayFotos = obj.getJSONArray("fotos");
                                        if(arrayFotos.length()>0){
                                            for(int z=0; z<arrayFotos.length();z++){
                                                String url = arrayFotos.getJSONObject(z).getString("fot_path");
                                                // Keeps the server path from "fotos/" onward and
                                                // appends it to the base URL; for example,
                                                // "x/y/fotos/a.jpg" becomes the base URL followed by
                                                // "fotos/a.jpg".
                                                url = "https://api.example/"+url.substring(url.indexOf("fotos/"),url.length());
                                                Log.e("URL_FOTO",url);
                                                listUrls.add(url);
                                            }

                                            // Swaps to a URL-mode adapter, because the stored
                                            // photos exist only on the server and listFotos is
                                            // empty here.
                                            adapter = new ShopAdapter(listFotos,listUrls,2);
                                            itemPicker.setAdapter(adapter);

                                        }
                                    }

                                }
                                //sin checkin no se permite checkout
                                else{
                                    btnCheckOut.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                    btnCheckOut.setEnabled(false);

                                }



                            }else{
                                //mensaje de error
                                snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        p.dismiss();
                        snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);
                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("trabajador_id", idUser);
                params.put("tr_username", tr_username);
                params.put("grupo_comercial_id", grupo_comercial_id);


                return params;
            }


        };
        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }
    /**
     * Runs only after guardarUbi(2) succeeds. It sends the held asistencia_id with the current
     * coordinates and, on success, shows the exit time, clears the ticket and tic_estatus, and
     * saves enRuta=0 to both preferences and Menu.
     */
    private void hacerCheckout(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/asistencia_update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP CHECKOUT",response);
                        JSONObject obj = null;
                        try {
                            p.dismiss();
                            obj = new JSONObject(response);
                            if (obj.getString("success").equals("true")) {
                                tvHF.setText(getResources().getString(R.string.hora_checkout)+"\n"+obj.getString("date"));
                                btnCheckOut.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                btnCheckOut.setEnabled(false);
                                snack = new ShowSnacky(layout,getResources().getString(R.string.salida_registrada),1,2);
                                editor.putString("ticket_current_id", "");
                                editor.putString("tic_estatus", "");
                                editor.putInt("enRuta",0);
                                editor.apply();
                                Menu.ticket_current_id = "";
                                Menu.enRuta = 0;
                                Log.e("ESTADO ", "DETENIDO, SIN RUTA "); //Indica que esta detenido, fuera de ruta

                            }else{
                                // Re-enabled on a failure reply so the worker can retry; the error
                                // listener below does the same.
                                btnCheckOut.setEnabled(true);
                                snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        p.dismiss();
                        btnCheckOut.setEnabled(true);
                        snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);
                    }
                }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                Log.e("DATOS CHEKCOUT",idUser+","+asistencia_id);
                params.put("trabajador_id", idUser);
                params.put("tr_username", tr_username);
                params.put("grupo_comercial_id", grupo_comercial_id);
                params.put("asistencia_id", asistencia_id);
                params.put("ub_latitud", latitud);
                params.put("ub_longitud", longitud);


                return params;
            }


        };
        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);


    }
    /**
     * Unlike the upload dialog, this one is cancelable, so back can close it before
     * verificarAsistencia answers.
     */
    private void initProgress(){

        p = new ProgressDialog(this);
        p.setIndeterminate(false);
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        p.show();
        // The custom layout replaces the standard progress content.
        p.setContentView(R.layout.dialog_progres);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves exactly like the back button.
        onBackPressed();
        return false;
    }

    @Override
    protected void onDestroy() {
        //se deja de seguir la ubicación al cerrar la pantalla
        if (locListener != null) {
            manejador.removeUpdates(locListener);
        }
        super.onDestroy();
    }

    /**
     * Starts location tracking when fine location is granted. Without the permission, it asks only
     * when no rationale is due, and if a rationale is due nothing is requested and no location is
     * tracked. A grant comes back through onRequestPermissionsResult, which calls this method
     * again.
     */
    public void actualizar_ubi(){
        Log.e("entra_ubi", "entra");

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION}, PETICION_PERMISO_LOCALIZACION);
            }

        }
        else {
            manejador = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            log("Proveedores de localización: \n ");

            //creamos un objeto de la clase criteria con los valores correspondientes.
            Criteria criterio = new Criteria();
            criterio.setCostAllowed(false);
            criterio.setAltitudeRequired(false);
            // Fine accuracy with no cost and no altitude; getBestProvider only considers providers
            // that are enabled.
            criterio.setAccuracy(Criteria.ACCURACY_FINE);

            //con el método getBestProvider,  obtenemos el mejor proveedor que cumpla con lo anteriormente asignado
            //en bolean estamos colocando que estuviera activo para que lo obtenga.
            proveedor = manejador.getBestProvider(criterio, true);
            log("Mejor proveedor: " + proveedor + "\n");

            log("Comenzamos con la última localización conocida:");
            // Tracking starts only when the GPS provider is on; otherwise the worker is offered
            // the location settings.
            if ( manejador.isProviderEnabled( LocationManager.GPS_PROVIDER ))
            {

                // The last known location fills latitud and longitud right away, so check-in need
                // not wait for the first update.
                localizacion = manejador.getLastKnownLocation(proveedor);
                muestraLocaliz(localizacion);




                locListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        log("Nueva localización: ");
                        muestraLocaliz(location);
                    }

                    @Override
                    public void onProviderDisabled(String proveedor) {

                        log("Proveedor deshabilitado: " + proveedor + "\n");
                    }

                    @Override
                    public void onProviderEnabled(String proveedor) {

                        log("Proveedor habilitado: " + proveedor + "\n");
                    }

                    @Override
                    public void onStatusChanged(String proveedor, int estado, Bundle extras) {
                        log("Cambia estado proveedor: " + proveedor + ", estado="
                                + ", extras=" + extras + "\n");

                    }
                };

                // Updates at most every 10000 ms, with a minimum distance of 0, so any movement
                // qualifies.
                manejador.requestLocationUpdates(proveedor,10000, 0, locListener);
            }else
            {
                ubicacion();
            }
        }
    }
    private void log(String cadena) {

        Log.e("salida",cadena + "\n");

    }
    /**
     * A null location leaves latitud and longitud as they were, so an older fix stays in use.
     */
    private void muestraLocaliz(Location localizacion) {
        if (localizacion == null) {

            log("Localización desconocida\n");
        } else {

            log(localizacion.toString() + "\n");


            latitud = String.valueOf(localizacion.getLatitude());
            longitud = String.valueOf(localizacion.getLongitude());

            log(latitud +" "+longitud);
        }
    }
    private void muestraProveedores() {

        log("Proveedores de localización: \n ");
        List<String> proveedores = manejador.getAllProviders();
        for (String proveedor : proveedores) {
            muestraProveedor(proveedor);
        }
    }
    private void muestraProveedor(String proveedor) {
        LocationProvider info = manejador.getProvider(proveedor);
        log("LocationProvider[ "

                + "getName=" + info.getName()
                + ", isProviderEnabled="
                + manejador.isProviderEnabled(proveedor)
                + ", getAccuracy="

                + ", hasMonetaryCost=" + info.hasMonetaryCost()
                + ", requiresCell=" + info.requiresCell()
                + ", requiresNetwork=" + info.requiresNetwork()
                + ", requiresSatellite=" + info.requiresSatellite()
                + ", supportsAltitude="
                + info.supportsAltitude() + ", supportsBearing="
                + info.supportsBearing() + ", supportsSpeed="
                + info.supportsSpeed() + " ]\n");

    }
    /**
     * Offers to open the system location settings; "Cancelar" just closes the dialog.
     */
    public void ubicacion(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Ubicación");
        alertDialog.setMessage("¿Quieres activar la ubicación ahora?");
        alertDialog.setPositiveButton("Activar" ,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);

            }

        });
        alertDialog.setNegativeButton("Cancelar" ,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the location request is handled here; the storage and camera prompts go through
        // PermissionHelper.
        if (requestCode == PETICION_PERMISO_LOCALIZACION) {
            // Checks that the first result is fine location and that it was granted before
            // tracking starts.
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                }
                //con el permiso concedido se empieza a seguir la ubicación
                actualizar_ubi();
            } else {
                // Permiso denegado:
                Toast.makeText(this, "Error de permisos", Toast.LENGTH_LONG).show();
            }
        }
    }
}
