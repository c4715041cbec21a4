/*
 * Records a fuel refill for the signed-in worker: it loads the worker's assets from a web service
 * into a spinner, takes one or more camera photos, checks the odometer, liters and amount fields,
 * and uploads everything as one multipart POST. onCreate reads session values from the default
 * shared preferences, binds the views, shows a progress dialog and starts the Volley request whose
 * reply fills listNombres and listActivos. The photo button goes through the camera permission to
 * CapturarFoto, and onActivityResult decodes the saved file into listFotos, which ShopAdapter
 * shows in a carousel. The send button runs validarCampos, which starts the enviarRecarga task; on
 * success that task opens Menu after a two-second pause.
 */
package mx.syvovo.novatrack.Actividades;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.master.permissionhelper.PermissionHelper;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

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

import mx.syvovo.novatrack.Objetos.Activo;
import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.Objetos.SpinnerAdapter;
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
 * Also acts as its own click listener for both buttons and as the carousel's item-change listener.
 */
public class RecargaGasolina extends AppCompatActivity implements View.OnClickListener, DiscreteScrollView.OnItemChangedListener {
    private static final String TAG = "RecargaGas";

    /**
     * Read once in onCreate; the editor is opened but nothing in this class writes through it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String idUser, nombreUser, tr_username, grupo_comercial_id;
    TextView tvUsuario, tvFecha;
    EditText etKms, etMonto, etLts;
    LinearLayout btnEnviar, btnAddFoto;
    /**
     * enviarRecarga sets this to 1 when the upload yields no response body, so onPostExecute can
     * tell a network failure from a rejected request.
     */
    int internet = -1;
    LinearLayout laySnacky;
    ShowSnacky snack;
    /**
     * Shared by the initial asset load and the upload; enviarRecarga replaces it with a new
     * dialog, so each dismiss call acts on whichever dialog was created last.
     */
    ProgressDialog p;
    Spinner spActivos;
    /**
     * Index 0 holds the "select" placeholder, so spinner position n matches listActivos index n -
     * 1.
     */
    ArrayList<String> listNombres = new ArrayList<>();
    ArrayList<Activo> listActivos = new ArrayList<>();

    private int REQUEST_CODE_PICKER = 2000;
    String selectedImage = null;
    /**
     * listUrls gets the path of every successful camera result before decoding, while listFotos
     * gets only bitmaps that decoded; the carousel (tipo 1) and the upload use listFotos.
     */
    ArrayList<Bitmap> listFotos = new ArrayList<>();
    ArrayList<String> listUrls = new ArrayList<>();
    private ArrayList<Image> images = new ArrayList<>();
    private DiscreteScrollView itemPicker;
    ShopAdapter adapter;
    File image;
    /**
     * Name of the latest capture; it is kept in the saved state because the camera app can cause
     * this activity to be recreated before onActivityResult runs.
     */
    String nameFile = "";
    PermissionHelper permissionHelper;
    /**
     * Starts false, so the first tap in each instance always goes through the permission request.
     */
    boolean permisoCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's photo name outlives a recreation of the screen
        if (savedInstanceState != null) {
            nameFile = savedInstanceState.getString("nameFile");
        }
        setContentView(R.layout.activity_recarga_gasolina);
        // Records this screen as the active one in a shared static field.
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.RecargaGasolina";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.opcMenu6));
        prefs = PreferenceManager.getDefaultSharedPreferences(RecargaGasolina.this);
        editor = prefs.edit();
        idUser = prefs.getString("idUser", "");
        nombreUser = prefs.getString("userName", "");
        tr_username = prefs.getString("tr_username", "");
        grupo_comercial_id = prefs.getString("grupo_comercial_id", "");

        // Views must be bound before getActivos, because its reply sets the spinner adapter.
        initElement();

        // The dialog must exist before the request, because both Volley callbacks call p.dismiss.
        initProgress();
        getActivos();

    }

    private void initElement() {
        tvUsuario = (TextView) findViewById(R.id.tvNombreUserGas);
        tvFecha = (TextView) findViewById(R.id.tvFechaGas);
        etKms = (EditText) findViewById(R.id.etKmsGas);
        etLts = (EditText) findViewById(R.id.etLtsGas);
        etMonto = (EditText) findViewById(R.id.etMontoGas);
        btnEnviar = (LinearLayout) findViewById(R.id.layEnviarGas);
        btnAddFoto = (LinearLayout) findViewById(R.id.layoutAgregarFotoGas);
        laySnacky = (LinearLayout) findViewById(R.id.layoutSnackyGasolina);
        spActivos = (Spinner) findViewById(R.id.spinnerActivos);
        tvUsuario.setText(nombreUser);
        tvFecha.setText(getFecha());
        btnAddFoto.setOnClickListener(this);
        btnEnviar.setOnClickListener(this);
        itemPicker = (DiscreteScrollView) findViewById(R.id.item_pickerGas);
        itemPicker.setOrientation(Orientation.HORIZONTAL);
        itemPicker.setOnItemChangedListener(this);
        // The adapter holds these same list instances, so adding to listFotos and calling
        // notifyDataSetChanged is enough to refresh the carousel.
        adapter = new ShopAdapter(listFotos, listUrls, 1);
        itemPicker.setAdapter(adapter);
        // Items away from the centre shrink to as little as 80% of their size.
        itemPicker.setItemTransformer(
                new ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutAgregarFotoGas:
                if (permisoCamera) {
                    CapturarFoto(idUser);
                } else {
                    solicitarPermisoCamara();
                }
                break;
            case R.id.layEnviarGas:
                validarCampos();
                break;
        }
    }

    /**
     * Checks run in order (kilometres, liters, amount, at least one photo, a selected asset), and
     * only the first failing one shows its message.
     */
    private void validarCampos() {
        String kma = etKms.getText().toString();
        String ltc = etLts.getText().toString();
        String monto = etMonto.getText().toString();

        if (!kma.equals("")) {
            if (!ltc.equals("")) {
                if (!monto.equals("")) {
                    if (listFotos.size() > 0) {
                        // Position 0 is the placeholder entry, so a real asset must be chosen.
                        if (spActivos.getSelectedItemPosition() > 0) {
                            //Validamos que el Km nuevo sea mayor al anterior
                            double km;
                            // Placeholder offset: spinner position 2 reads listActivos.get(1).
                            km = listActivos.get(spActivos.getSelectedItemPosition() - 1).getKilometraje();
                            Log.e("KM SELECCIONADO", "" + km);
                            double kmNuevos = Double.parseDouble(etKms.getText().toString());

                            // The new reading must be strictly greater: with a last reading of
                            // 1200, entering 1200 is rejected and 1201 is accepted.
                            if (kmNuevos > km) {
                                // Disabled so a second tap cannot start another upload;
                                // onPostExecute enables it again only when the upload fails.
                                btnEnviar.setEnabled(false);
                                // The argument order is fixed: doInBackground reads params[0] to
                                // params[11] by position. The description is sent empty, and
                                // NumFiles is the photo count as text.
                                new enviarRecarga().execute(idUser, tr_username, grupo_comercial_id, "GASOLINA", Menu.latitud, Menu.longitud, ltc, kma, monto, "", "" + listFotos.size(), listActivos.get(spActivos.getSelectedItemPosition() - 1).getId());
                            } else {
                                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.ingresar_mayor_km), 0, 2);
                            }


                        } else {
                            snack = new ShowSnacky(laySnacky, getResources().getString(R.string.selecciona_activo2), 0, 2);
                        }

                    } else {
                        snack = new ShowSnacky(laySnacky, getResources().getString(R.string.fotos_vacias), 0, 2);
                    }
                } else {
                    snack = new ShowSnacky(laySnacky, getResources().getString(R.string.monto_vacio), 0, 2);
                }
            } else {
                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.lt_vacio), 0, 2);
            }
        } else {
            etKms.setFocusable(true);
            snack = new ShowSnacky(laySnacky, getResources().getString(R.string.km_vacio), 0, 2);
        }
    }


    private void solicitarPermisoCamara() {
        // Request code 100 is handled through onRequestPermissionsResult below.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA}, 100);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "onPermissionGranted() called");
                // A grant sets the flag and opens the camera at once; the two denial callbacks
                // only log, and the flag stays false.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper exists only after the first permission request, hence the null check;
        // forwarding lets it run the callbacks set up in solicitarPermisoCamara.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds a Spanish day name, a comma, then the day, month name and year formatted in the
     * Spanish locale.
     */
    private String getFecha() {
        String strDays[] = new String[]{"Domingo", "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado"};
        Calendar c1 = Calendar.getInstance(); //Obtiene la fecha del sistema

        Date fechaDate;
        fechaDate = new Date();

        SimpleDateFormat formateador = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es"));

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes
        // strDays; Sunday gives index 0, "Domingo".
        String fecha = strDays[c1.get(c1.DAY_OF_WEEK)-1] + ", " + formateador.format(fechaDate);

        return fecha;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("nameFile", nameFile);
    }

    /**
     * The camera writes the full-size image to the file given as EXTRA_OUTPUT. Request code 1 is
     * the one onActivityResult checks.
     */
    private void CapturarFoto(String idcliente) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is the given id, an underscore and the capture time, so captures in different
        // seconds get different files.
        nameFile = idcliente + "_" + timeStamp + ".jpg";
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "NovaTrackfotos");
        // Creates the folder if needed; an existing folder is fine.
        imagesFolder.mkdirs();

        image = new File(imagesFolder, nameFile);
        Uri uriSavedImage = Uri.fromFile(image);

        Log.e("IMAGEN CAPTURADA", nameFile + "__" + uriSavedImage);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        startActivityForResult(cameraIntent, 1);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed camera capture is handled; a cancelled capture adds nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.e("ENTRA", "IF");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks the decoder to subsample the image, giving a smaller bitmap than the full-size
            // file.
            options.inSampleSize = 3;

            Date fechaDate;
            fechaDate = new Date();

            SimpleDateFormat formateador = new SimpleDateFormat("dd-MM-yy", new Locale("es"));
            formateador.format(fechaDate);

            // Rebuilds the same path CapturarFoto wrote to, so it depends on nameFile being
            // unchanged since the capture.
            selectedImage = Environment.getExternalStorageDirectory() + "/NovaTrackfotos/" + nameFile;
            listUrls.add(selectedImage);
            Log.e("IMAGEN OBTENIDA", selectedImage);
            Bitmap bMap = BitmapFactory.decodeFile(selectedImage, options);
            if (bMap != null) {
                Log.e("FOTO", "" + bMap);
                int ancho = bMap.getWidth();
                int alto = bMap.getHeight();
                // Landscape and square images are turned 90 degrees so every stored photo is
                // portrait; for example, a 1333x1000 bitmap becomes 1000x1333.
                if (ancho > alto || ancho == alto) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
                }

                listFotos.add(bMap);
                adapter.notifyDataSetChanged();

            } else {
                // A file that fails to decode adds no photo, but its path is already in listUrls.
                Toast.makeText(getApplicationContext(), "Error al capturar la imagen, intenta de nuevamente", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void getActivos() {
        // The body comes from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://novatrack.example/activos_getActivosCombustible",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the dialog closes on every outcome of the reply.
                        p.dismiss();
                        Log.e("RESP TIC DIA", response);
                        try {
                            JSONObject obj;
                            obj = new JSONObject(response);
                            // success is read as a string and matched against "true". A missing
                            // key throws and is caught below, which shows the service error.
                            boolean success = obj.getString("success").equals("true");
                            if (success) {
                                JSONObject objAct;
                                Activo activo;
                                JSONArray array = obj.getJSONArray("activos");
                                // An empty list leaves the spinner without an adapter, so
                                // validarCampos will not find a selected asset.
                                if (array != null && array.length() > 0) {
                                    // The placeholder goes in before the assets, which sets up the
                                    // n - 1 offset used in validarCampos.
                                    listNombres.add(getResources().getString(R.string.seleccionar));
                                    for (int i = 0; i < array.length(); i++) {
                                        objAct = array.getJSONObject(i);
                                        activo = new Activo();
                                        activo.setId(objAct.getString("id"));
                                        activo.setNombre(objAct.getString("act_descripcion"));
                                        listNombres.add(objAct.getString("act_descripcion"));
                                        // The first entry of "combustibles" gives the last
                                        // recorded reading. Without entries the reading is 0, so
                                        // any positive number passes the check in validarCampos. A
                                        // missing key throws, which leads to the error message in
                                        // the catch block.
                                        JSONArray arrayCombus = objAct.getJSONArray("combustibles");
                                        if (arrayCombus != null && arrayCombus.length() > 0) {
                                            activo.setKilometraje(arrayCombus.getJSONObject(0).getDouble("gas_km_actual"));
                                        } else {
                                            activo.setKilometraje(0);
                                        }
                                        listActivos.add(activo);
                                    }
                                    SpinnerAdapter adapterActivos = new SpinnerAdapter(RecargaGasolina.this, listNombres);
                                    spActivos.setAdapter(adapterActivos);
                                }

                            } else {
                                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors close the dialog and show the generic service
                        // error.
                        p.dismiss();
                        snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("trabajador_id", idUser);
                params.put("tr_username", tr_username);
                params.put("grupo_comercial_id", grupo_comercial_id);

                return params;
            }
        };
        // Queued on the app-wide queue held by the singleton.
        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }


    private void initProgress() {
        p = new ProgressDialog(this);
        p.setIndeterminate(false);
        // Cancelable, so the user can close the loading dialog before the asset list arrives.
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        p.show();
        // Set after show so the custom layout replaces the dialog's default content.
        p.setContentView(R.layout.dialog_progres);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return false;
    }

    /**
     * Carousel adapter: with tipo 1 it shows the bitmaps in data; otherwise it loads each entry of
     * urlsFotos with Picasso. This screen creates it only with tipo 1.
     */
    public class ShopAdapter extends RecyclerView.Adapter<RecargaGasolina.ShopAdapter.ViewHolder> {
        private List<Bitmap> data;
        private ArrayList<String> urlsFotos;
        int tipo;

        public ShopAdapter(List<Bitmap> data, ArrayList urlsFotos, int tipo) {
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
        public void onBindViewHolder(final ViewHolder holder, int position) {

            if (tipo == 1) {
                holder.image.setImageBitmap(data.get(position));
            } else {
                Log.e("IMAGEN AGREGADA", "" + urlsFotos.get(holder.getPosition()));
                Picasso.with(getApplicationContext())
                        .load(urlsFotos.get(holder.getPosition()))
                        .into(holder.image);
            }


        }

        @Override
        public int getItemCount() {
            // The count follows the list that onBindViewHolder reads for the same tipo.
            return tipo == 1 ? data.size() : urlsFotos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
            }
        }
    }

    @Override
    public void onCurrentItemChanged(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {
    }


    /**
     * Runs the upload on a background thread. The string arguments are the form values in the
     * order validarCampos passes them, and the photos are read from listFotos.
     */
    class enviarRecarga extends AsyncTask<String, String, Boolean> {
        String response = "";
        HashMap<String, String> postDataParams;
        String error = "";
        /**
         * Stays null unless a response body is read, which is how a network failure is detected.
         */
        String responseString = null;

        @Override
        protected void onPreExecute() {
            p = new ProgressDialog(RecargaGasolina.this);
            p.setIndeterminate(false);
            p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, unlike the loading dialog, so the user waits for the upload to
            // finish.
            p.setCancelable(false);
            p.show();
            p.setContentView(R.layout.dialog_progres);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean fa = false;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://novatrack.example/gastos_store");
            MultipartEntity mpEntity = new MultipartEntity();
            Bitmap bMap;

            try {

                // Each photo becomes a part named fileset[1], fileset[2] and so on, counting from
                // 1.
                for (int j = 0; j < listFotos.size(); j++) {

                    bMap = listFotos.get(j);
                    // Each side is cut to a quarter before encoding; a 1000x1333 bitmap becomes
                    // 250x333.
                    bMap = Bitmap.createScaledBitmap(bMap, bMap.getWidth() / 4, bMap.getHeight() / 4, false);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // JPEG at quality 100; the size reduction comes only from the scaling above.
                    bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] data = bos.toByteArray();

                    mpEntity.addPart("fileset[" + (j + 1) + "]", new ByteArrayBody(data, "image/jpeg", "fileset[" + (j + 1) + "]" + ".jpg"));
                    Log.e("FOTO AGREGADA", "fileset[" + (j + 1) + "]");
                }

                Log.e("LAT LONG", params[4] + " " + params[5]);

                mpEntity.addPart("trabajador_id", new StringBody(params[0]));

                mpEntity.addPart("tr_username", new StringBody(params[1]));

                mpEntity.addPart("grupo_comercial_id", new StringBody(params[2]));

                mpEntity.addPart("gas_tipo", new StringBody(params[3]));

                mpEntity.addPart("ub_latitud", new StringBody(params[4]));

                mpEntity.addPart("ub_longitud", new StringBody(params[5]));

                mpEntity.addPart("gas_litros_cargados", new StringBody(params[6]));

                mpEntity.addPart("gas_km_actual", new StringBody(params[7]));

                mpEntity.addPart("gas_monto", new StringBody(params[8]));

                mpEntity.addPart("gas_descripcion", new StringBody(params[9]));

                mpEntity.addPart("NumFiles", new StringBody(params[10]));

                mpEntity.addPart("activo_id", new StringBody(params[11]));

            } catch (UnsupportedEncodingException e1) {
                // An encoding failure is only logged, and the request still goes out with the
                // parts added so far.
                e1.printStackTrace();
            }

            try {
                httppost.setEntity(mpEntity);

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                responseString = EntityUtils.toString(r_entity);

                Log.e("resultado_UPLOADFOTO", responseString);

            } catch (IOException e) {
                // On an I/O failure responseString stays null, which marks the result as a network
                // failure below.
                e.printStackTrace();
            }
            // Runs after both try blocks, so the connection manager is shut down on every path.
            httpclient.getConnectionManager().shutdown();
            if (responseString == null) {
                internet = 1;
            } else {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // success is compared as text; any other value reads the server's error
                    // message, and a malformed body leaves fa false.
                    if (json.getString("success").equals("true")) {
                        fa = true;
                    } else {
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
            // On success a message shows, and a background thread waits two seconds before opening
            // Menu with a cleared task, so back does not return here, and then closes this screen.
            p.dismiss();
            if (result) {
                p.dismiss();
                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.solicitud_exitosa), 1, 2);
                Thread timerThread = new Thread() {
                    public void run() {
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            Intent i = new Intent(RecargaGasolina.this, Menu.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }

                    }
                };
                timerThread.start();

            } else {
                // On failure the button works again. Both branches show the same service error,
                // whether the cause was the network or the server.
                btnEnviar.setEnabled(true);
                if (internet == 1) {
                    p.dismiss();
                    snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                } else {
                    snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                }
            }
        }

    }


}
