/*
 * Records a maintenance done on an asset, or shows a past record read-only, depending on the
 * "tipoActividad" extra. In mode 1 the user takes photos with the camera. Each photo is decoded at
 * reduced size, turned upright when it is not taller than wide, kept as a bitmap in listFotos and
 * shown in a horizontal scroll picker through ShopAdapter. The send button checks the amount, the
 * comments and that there is at least one photo, then enviarDatosMant posts everything as a
 * multipart form and closes the screen on success. In mode 2 a Historico passed through
 * ComunicadorObjetos fills disabled fields, and the picker loads its photo URLs with Picasso. User
 * identity for the request comes from the default shared preferences.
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.master.permissionhelper.PermissionHelper;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Historico;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both buttons and as the picker's item-change listener, whose
 * callback does nothing.
 */
public class RealizarMantenimiento extends AppCompatActivity implements View.OnClickListener, DiscreteScrollView.OnItemChangedListener {

    LinearLayout layContEnviar, btnEnviar, btnAddFoto, laySnacky;
    EditText etMonto, etDatos;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * File the camera is asked to write into; set by CapturarFoto.
     */
    File image;
    /**
     * nameFile holds the file name of the last requested photo and is "" until a capture starts;
     * onActivityResult rebuilds the path from it, so it is saved in the bundle while the camera
     * runs.
     */
    String idUser, tr_username, grupo_comercial_id, nombreUser, nombreServ, idServ, nombreMant, idMant, nameFile = "";
    PermissionHelper permissionHelper;
    /**
     * Starts false in every new instance and only the permission callback sets it, so the first
     * photo tap on a fresh screen goes through the permission helper.
     */
    boolean permisoCamera = false;
    private int REQUEST_CODE_PICKER = 2000;
    String selectedImage = null;
    /**
     * Bitmaps to upload in mode 1; the mode 1 adapter stores this same list, so adding here and
     * notifying the adapter shows the new photo.
     */
    ArrayList<Bitmap> listFotos = new ArrayList<>();
    ShowSnacky snack;
    int tipoActividad;
    ShopAdapter adapter;
    Historico historico;
    /**
     * In mode 2 this is replaced by the record's URL list before the adapter is built; in mode 1
     * captured paths are appended to it.
     */
    ArrayList<String> listUrls = new ArrayList<>();
    /**
     * Stays -1 unless the upload read no response body, in which case it is set to 1 for
     * onPostExecute.
     */
    int internet = -1;
    ProgressDialog p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // El nombre de la foto que toma la cámara sobrevive a que se recree la pantalla
        if (savedInstanceState != null) {
            // Restores the pending photo name so the camera result can still be found after the
            // activity is recreated.
            nameFile = savedInstanceState.getString("nameFile");
        }
        setContentView(R.layout.activity_realizar_mantenimiento);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        idUser = prefs.getString("idUser", "");
        tr_username = prefs.getString("tr_username", "");
        grupo_comercial_id = prefs.getString("grupo_comercial_id", "");
        nombreUser = prefs.getString("userName", "");

        // The extras must be present; mode 1 records a new maintenance identified by "id_mant",
        // mode 2 shows a stored record.
        tipoActividad = getIntent().getExtras().getInt("tipoActividad");
        if (tipoActividad == 1) {
            idMant = getIntent().getExtras().getString("id_mant");
            nombreMant = getIntent().getExtras().getString("nombre_mant");
            getSupportActionBar().setTitle(nombreMant);
        } else if (tipoActividad == 2) {
            // The shared object must be a Historico placed there before this screen starts, or the
            // cast fails.
            historico = (Historico) ComunicadorObjetos.getObjeto(); // recibida la clase con sus elementos
            getSupportActionBar().setTitle(historico.getDescripcion());
            Log.e("nombre", historico.getDescripcion());
        }

        initElements();
    }

    /**
     * Must run after onCreate has set tipoActividad and, in mode 2, historico, because both
     * branches read them.
     */
    private void initElements() {
        layContEnviar = (LinearLayout) findViewById(R.id.layContEnviar);
        etMonto = (EditText) findViewById(R.id.etMontoMant);
        etDatos = (EditText) findViewById(R.id.etComentariosMant);
        btnEnviar = (LinearLayout) findViewById(R.id.layEnviarMant);
        btnAddFoto = (LinearLayout) findViewById(R.id.layoutAgregarFotoMant);
        laySnacky = (LinearLayout) findViewById(R.id.laySnackyMant);

        // Only mode 1 attaches listeners, so only there can photos be taken and data sent.
        if (tipoActividad == 1) {
            btnAddFoto.setOnClickListener(this);
            btnEnviar.setOnClickListener(this);

            //RECYCLER VIEW, PICKER
            itemPicker = (DiscreteScrollView) findViewById(R.id.item_pickerMant);
            itemPicker.setOrientation(Orientation.HORIZONTAL);
            itemPicker.setOnItemChangedListener(this);

            // Mode 1 adapter draws the bitmaps in listFotos.
            adapter = new ShopAdapter(listFotos, listUrls, 1);
            itemPicker.setAdapter(adapter);
            // Items away from the centre are scaled down to 80% of their size.
            itemPicker.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());
        } else {
            // Mode 2 hides the send area and disables every input, turning the screen into a
            // viewer.
            layContEnviar.setVisibility(View.GONE);

            etMonto.setEnabled(false);
            etDatos.setEnabled(false);
            btnEnviar.setEnabled(false);
            btnAddFoto.setEnabled(false);
            btnEnviar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
            btnAddFoto.setBackgroundResource(R.drawable.fondo_boton_notenabled);

            etMonto.setText(historico.getCosto());
            // The stored comments may contain HTML markup, which is turned into plain text here.
            etDatos.setText(Html.fromHtml(historico.getDatos()).toString());
            // Done before the adapter is created so the adapter receives the record's list rather
            // than the empty one.
            listUrls = historico.getUrlsFotos();

            //RECYCLER VIEW, PICKER
            itemPicker = (DiscreteScrollView) findViewById(R.id.item_pickerMant);
            itemPicker.setOrientation(Orientation.HORIZONTAL);
            itemPicker.setOnItemChangedListener(this);

            adapter = new ShopAdapter(listFotos, listUrls, 2);
            itemPicker.setAdapter(adapter);
            itemPicker.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutAgregarFotoMant:
                // Once permission was granted in this instance, the helper is skipped and the
                // camera opens directly.
                if (permisoCamera) {
                    CapturarFoto(idUser);
                } else {
                    solicitarPermisoCamara();
                }
                break;
            case R.id.layEnviarMant:
                validarCampos();
                break;
        }
    }

    /**
     * Checks the amount, then the comments, then the photos; the first empty one shows its message
     * and nothing is sent. For example, an amount of "150" with empty comments shows
     * error_comentarios even when there are no photos. The four task parameters are read by index
     * in doInBackground: id, amount, comments, photo count as text.
     */
    private void validarCampos() {
        if (!etMonto.getText().toString().equals("")) {
            if (!etDatos.getText().toString().equals("")) {
                if (listFotos != null && listFotos.size() > 0) {
                    new enviarDatosMant().execute(idMant, etMonto.getText().toString(), etDatos.getText().toString(), listFotos.size() + "");
                } else {
                    snack = new ShowSnacky(laySnacky, getResources().getString(R.string.no_fotos_mant), 0, 2);
                }
            } else {
                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_comentarios), 0, 2);
            }
        } else {
            snack = new ShowSnacky(laySnacky, getResources().getString(R.string.monto_vacio), 0, 2);
        }
    }

    private void solicitarPermisoCamara() {
        // Request code 100; the system's answer reaches the helper through
        // onRequestPermissionsResult.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA}, 100);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.d("ERROR", "onPermissionGranted() called");
                // Remembered so later taps skip the request, and the camera opens right away after
                // the grant.
                permisoCamera = true;
                CapturarFoto(idUser);
            }

            @Override
            public void onPermissionDenied() {
                Log.d("ERROR", "onPermissionDenied() called");
            }

            @Override
            public void onPermissionDeniedBySystem() {
                Log.d("ERROR", "onPermissionDeniedBySystem() called");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper is null when no request was made in this instance, so results are then
        // ignored.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // CAMERA
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("nameFile", nameFile);
    }

    /**
     * Builds the name as "<idcliente>_<yyyyMMdd_HHmmss>.jpg" in the "NovaTrackfotos" folder at the
     * external storage root. mkdirs does nothing when the folder already exists. The camera writes
     * the full-size photo to that file.
     */
    private void CapturarFoto(String idcliente) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        nameFile = idcliente + "_" + timeStamp + ".jpg";
        //Creamos el directorio donde se guarda la imagen original si no existiera
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "NovaTrackfotos");
        imagesFolder.mkdirs();

        image = new File(imagesFolder, nameFile);
        Uri uriSavedImage = Uri.fromFile(image);
        Log.e("IMAGEN CAPTURADA", nameFile + "__" + uriSavedImage);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);

        // Request code 1 is the one onActivityResult looks for.
        startActivityForResult(cameraIntent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled capture or any other request leaves both lists unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.e("ENTRA", "IF");

            // Rebuilds the same path CapturarFoto used from nameFile alone, because the image
            // field is not kept in the bundle.
            selectedImage = Environment.getExternalStorageDirectory() + "/NovaTrackfotos/" + nameFile;
            listUrls.add(selectedImage);
            Log.e("IMAGEN OBTENIDA", selectedImage);

            // se decodifica reducida
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Subsampling keeps each photo's memory far below a full-resolution decode.
            options.inSampleSize = 3;
            Bitmap bMap = BitmapFactory.decodeFile(selectedImage, options);

            if (bMap != null) {
                Log.e("FOTO", bMap + "");
                int ancho = bMap.getWidth();
                int alto = bMap.getHeight();
                // las fotos horizontales o cuadradas se giran 90 grados
                if (ancho > alto || ancho == alto) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
                }
                listFotos.add(bMap); // agregando foto a la lista
                // In mode 1 the adapter counts listFotos, so the new item appears at the end of
                // the picker.
                adapter.notifyDataSetChanged(); // actualizar la lista en vista
            } else {
                Toast.makeText(getApplicationContext(), "Error al capturar la imagen, intenta de nuevamente", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Declared here but assigned in initElements for both modes.
     */
    private DiscreteScrollView itemPicker;

    @Override
    public void onCurrentItemChanged(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed already closes the screen, so the up event is reported as not handled.
        return false;
    }

    /**
     * With tipo 1 it draws bitmaps from data; otherwise it loads each entry of urlsFotos with
     * Picasso. getItemCount makes the same choice, so positions always index the list being drawn.
     */
    public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

        private List<Bitmap> data;
        private ArrayList<String> urlsFotos;
        int tipo;

        /**
         * urlsFotos is taken as a raw list and stored as a list of strings, so its elements must
         * be strings.
         */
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
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (tipo == 1) {
                holder.image.setImageBitmap(data.get(position));
            } else {
                Log.e("IMAGEN AGREGADA", "" + urlsFotos.get(holder.getPosition()));
                // Picasso loads the image asynchronously into the recycled ImageView.
                Picasso.with(getApplicationContext()).load(urlsFotos.get(holder.getPosition())).into(holder.image);
            }

        }

        @Override
        public int getItemCount() {
            if (tipo == 1) {
                return data.size();
            } else {
                return urlsFotos.size();
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                this.image = (ImageView) itemView.findViewById(R.id.image);
            }

        }

    }

    /**
     * Runs the upload off the UI thread; parameters arrive in the order built by validarCampos. It
     * returns true only when the service answers with success "true".
     */
    class enviarDatosMant extends AsyncTask<String, String, Boolean> {

        HashMap<String, String> postDataParams;
        String response = "";
        String error = "";
        String responseString = null;

        @Override
        protected void onPreExecute() {
            // Stored in the activity field so onPostExecute can dismiss it; it cannot be
            // cancelled, which blocks input during the upload.
            p = new ProgressDialog(RealizarMantenimiento.this);
            p.setIndeterminate(false);
            p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            p.setCancelable(false);
            p.show();
            // Called after show so the custom progress layout replaces the dialog's default
            // content.
            p.setContentView(R.layout.dialog_progres);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean fa = false;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api.example/activo_mantenimiento_historial_store");
            MultipartEntity mpEntity = new MultipartEntity();
            try {
                //FOTOS
                for (int j = 0; j < listFotos.size(); j++) {

                    Bitmap bMap = listFotos.get(j);
                    // Each side is cut to a quarter with integer division, so a 750x1000 bitmap is
                    // sent as 187x250 JPEG at quality 100.
                    bMap = Bitmap.createScaledBitmap(bMap, bMap.getWidth() / 4, bMap.getHeight() / 4, false);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] data = bos.toByteArray();

                    mpEntity.addPart("fileset[" + (j + 1) + "]", new ByteArrayBody(data, "image/jpeg", "fileset[" + (j + 1) + "].jpg"));
                    Log.e("FOTO AGREGADA", "fileset[" + (j + 1) + "]");
                }

                //DATOS
                Log.e("DATOS WS", params[0] + " " + params[1] + " " + params[2]);
                mpEntity.addPart("activo_mantenimiento_id", new StringBody(params[0]));
                mpEntity.addPart("act_mant_hist_costo", new StringBody(params[1]));
                // Only the comments are encoded as UTF-8, which keeps accented characters intact;
                // the other text parts use StringBody's default charset.
                mpEntity.addPart("act_mant_hist_datos", new StringBody(params[2], Charset.forName("UTF-8")));
                mpEntity.addPart("NumFiles", new StringBody(params[3]));
                // The worker identity comes from the preferences read in onCreate.
                mpEntity.addPart("trabajador_id", new StringBody(idUser));
                mpEntity.addPart("tr_username", new StringBody(tr_username));
                mpEntity.addPart("grupo_comercial_id", new StringBody(grupo_comercial_id));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                httppost.setEntity(mpEntity);
                // The request runs synchronously here; an IOException leaves responseString null.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                responseString = EntityUtils.toString(r_entity);

                Log.e("resultado_UPLOADFOTO", responseString);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Connections are released whether or not the request succeeded.
            httpclient.getConnectionManager().shutdown();
            // seccion para parsear el json
            if (responseString != null){
                try {
                    JSONObject json = new JSONObject(responseString);
                    String success = json.getString("success");
                    // The success flag is compared as text against "true".
                    if (success.equals("true")){
                        fa = true;
                    }else {
                        fa = false;
                        // The service's error text is kept, but onPostExecute shows a generic
                        // message.
                        error = json.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                internet = 1;
            }
            return fa;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, so the dialog and snackbar can be touched here.
            p.dismiss();
            if (result) {
                p.dismiss();
                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.mante_exitosos), 1, 2);
                // Waiting 1.5 seconds lets the success message be seen before finish closes the
                // screen; finish runs even if the sleep is interrupted.
                Thread timerThread = new Thread() {
                    public void run() {
                        try {
                            sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            finish();
                        }
                    }
                };
                timerThread.start();
            } else {
                // Both branches show the same error_ws message; a network failure differs only in
                // the extra dismiss call.
                if (internet == 1){
                    p.dismiss();
                    snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                } else {
                    snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                }
            }
        }

    }

}
