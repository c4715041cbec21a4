/*
 * Records one check of the service handed over through ComunicadorObjetos, with optional free text
 * and camera photos, and posts them to the server as one multipart request. onCreate reads the
 * worker's ids from the default SharedPreferences and the Servicio, and initElements hides the
 * text box or the photo controls according to the service's flags. The photo button goes through
 * the camera permission to CapturarFoto, which has the camera app write into a named file;
 * onActivityResult decodes that file, turns it upright and appends it to listFotos, which
 * ShopAdapter shows. The send button runs validarCampos, which starts enviarDatosServicio; that
 * task scales and encodes the photos, adds the text fields, posts them, reads the JSON reply and
 * closes the screen on success. nameFile is the state that links the capture to its result, so it
 * is saved across recreation.
 */
package mx.syvovo.novatrack.Actividades;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.Locale;

import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Servicio;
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

public class Revision3 extends AppCompatActivity implements View.OnClickListener, DiscreteScrollView.OnItemChangedListener {

    EditText etDatos;
    LinearLayout btnEnviar;
    LinearLayout btnAddFoto;
    Servicio serv;
    String idServ, nombreServ, grupo_comercial_id;
    LinearLayout laySnacky;

    //Camera
    String nameFile = "";
    /**
     * Becomes true only in the grant callback, so the first tap always goes through the permission
     * request. It is not saved, so it starts false again after recreation.
     */
    boolean permisoCamera = false;
    PermissionHelper permissionHelper;
    private DiscreteScrollView itemPicker;
    ShopAdapter adapter;
    private int REQUEST_CODE_PICKER = 2000;
    /**
     * File the camera app is told to write the full photo into.
     */
    File image;
    String selectedImage = null;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String idUser, tr_username, nombreUser;
    ProgressDialog p;
    /**
     * Bitmaps in capture order, shared by reference with the adapter. Its size is sent as
     * NumFiles, and an index j becomes the upload part fileset[j+1].
     */
    ArrayList<Bitmap> listFotos = new ArrayList<>();
    /**
     * File paths of the captures. The adapter reads this list only when tipo is not 1, and here
     * tipo is 1.
     */
    ArrayList<String> listUrls = new ArrayList<>();
    ShowSnacky snack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // El nombre de la foto que toma la cámara sobrevive a que se recree la pantalla
        if (savedInstanceState != null) {
            // onActivityResult builds the photo's path from this name, so the name must outlive
            // the recreation the camera app can cause.
            nameFile = savedInstanceState.getString("nameFile");
        }

        setContentView(R.layout.activity_revision3);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Keys that are missing read as "", and these values are sent as-is in every upload.
        idUser= prefs.getString("idUser", "");
        tr_username= prefs.getString("tr_username", "");
        grupo_comercial_id= prefs.getString("grupo_comercial_id", "");
        nombreUser= prefs.getString("userName", "");

        // The previous screen must have stored a Servicio here before starting this one. serv is
        // read again by validarCampos and by the upload task.
        serv = (Servicio) ComunicadorObjetos.getObjeto();
        idServ= serv.getId();
        nombreServ= serv.getNombre();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(nombreServ);

        initElements();
    }

    private void initElements() {
        etDatos= findViewById(R.id.etComentariosServ);
        btnEnviar= findViewById(R.id.layEnviarServ);
        btnAddFoto= findViewById(R.id.layoutAgregarFotoServ);
        laySnacky= findViewById(R.id.laySnackyRev3);

        btnAddFoto.setOnClickListener(this);
        btnEnviar.setOnClickListener(this);


        //LISTA HORIZONTAL DE FOTOS
        itemPicker = findViewById(R.id.item_pickerServ);
        itemPicker.setOrientation(Orientation.HORIZONTAL);
        itemPicker.setOnItemChangedListener(this);


        // tipo 1 makes the adapter bind the in-memory bitmaps. It holds the same listFotos
        // instance, so onActivityResult only needs notifyDataSetChanged after adding.
        adapter = new ShopAdapter(listFotos, listUrls,1);
        itemPicker.setAdapter(adapter);
        // Items off the centre shrink down to 80% of their size.
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());

        //Si en el acrtivo_servicio no se solicitan datos ni fotos deshabilitar estas tareas
        if(serv.getFlagDatos()==0){
            etDatos.setVisibility(View.GONE);
        }
        if(serv.getFlagFotos()==0){
            btnAddFoto.setVisibility(View.GONE);
            itemPicker.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layoutAgregarFotoServ:
                // When the permission is granted, the callback in solicitarPermisoCamara takes the
                // photo itself, so one tap is enough in either branch.
                if (permisoCamera){
                    CapturarFoto(idUser);
                }else{
                    solicitarPermisoCamara();
                }
                break;
            case R.id.layEnviarServ:
                validarCampos();
                break;
        }

    }

    /**
     * Chooses what to send from the two flags. Both 1: needs at least one photo and non-empty
     * text. Datos 0: sends "" as the text, provided there are photos or photos are not asked for.
     * Datos 1 with fotos 0: needs text. Empty text where text is needed starts nothing and shows
     * no message. Example: fotos 1, datos 0 and two photos gives execute(id, "", "2").
     */
    private void validarCampos(){
        //Si en el servicio se solicitan comentarios y fotos
         if (serv.getFlagFotos()==1 && serv.getFlagDatos()==1){
             if (listFotos.size()>0) {
                 if (!etDatos.getText().toString().equals("")) {
                     // The argument order (service id, text, photo count as a string) is what
                     // doInBackground reads as params[0], params[1] and params[2].
                     new enviarDatosServicio().execute(serv.getId(),
                             etDatos.getText().toString(),
                             listFotos.size()+"");
                 }
             }else{
                 snack= new ShowSnacky(laySnacky, getResources().getString(R.string.no_fotos_serv), 0, 2);
             }
         }else{
             //Si el servicio solo requiere fotos se enviará en blanco el campo de datos
             //(si tampoco pide fotos se envía sin ellas)
             if(serv.getFlagDatos()==0){
                 if (listFotos.size()>0 || serv.getFlagFotos()==0){
                     new enviarDatosServicio().execute(serv.getId(),
                             "",
                             listFotos.size()+"");
                 }else{
                     snack= new ShowSnacky(laySnacky, getResources().getString(R.string.no_fotos_serv), 0, 2);
                 }

             }else {
                 //Si el servicio solo requiere datos se enviará sin fotos
                 if (serv.getFlagFotos()==0){
                     if (!etDatos.getText().toString().equals("")) {
                         new enviarDatosServicio().execute(serv.getId(),
                                 etDatos.getText().toString(),
                                 listFotos.size()+"");
                     }
                 }
             }
         }
    }

    @Override
    public void onCurrentItemChanged(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {

    }

    /**
     * Shows the horizontal strip of photos. tipo picks the source: 1 binds bitmaps already in
     * memory, any other value loads the stored paths with Picasso. The lists are kept by
     * reference, so changes to them show after a notify.
     */
    public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

        private List<Bitmap> data;
        private ArrayList<String> urlsFotos;
        int tipo;

        public ShopAdapter(List<Bitmap> data, ArrayList urlsFotos, int tipo) {
            this.data = data;
            this.urlsFotos= urlsFotos;
            this.tipo=tipo;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_scrollfoto, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (tipo==1){
                holder.image.setImageBitmap(data.get(position));
            }else {
                Log.e("IMAGEN AGREGADA", ""+urlsFotos.get(holder.getPosition()));
                Picasso.with(getApplicationContext()).load(urlsFotos.get(holder.getPosition())).into(holder.image);
            }
        }


        @Override
        public int getItemCount() {
            // Counts the same list that onBindViewHolder reads for this tipo, so binding stays
            // inside that list's bounds.
            return (tipo == 1)? data.size():urlsFotos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                this.image = itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * Builds a new helper for each request with request code 100. onRequestPermissionsResult
     * forwards the answer to it. On either denial path only a log line is written, so
     * permisoCamera stays false and the next tap asks again.
     */
    private void solicitarPermisoCamara(){
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA}, 100 );
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.d("ERROR", "onPermissionGranted() called");
                permisoCamera=true;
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The helper exists only after the first request, hence the null check.
        if(permissionHelper!=null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreate.
        outState.putString("nameFile", nameFile);
    }

    /**
     * Names the file idcliente_<yyyyMMdd>_<HHmmss>.jpg. For example, user 15 gives
     * 15_<date>_<time>.jpg, inside the NovaTrackfotos folder on external storage.
     */
    private void CapturarFoto(String idcliente) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        nameFile = idcliente + "_" + timeStamp + ".jpg";
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "NovaTrackfotos");
        // Creates the folder on first use and leaves an existing one as it is.
        imagesFolder.mkdirs();
        image = new File(imagesFolder, nameFile);
        Uri uriSavedImage = Uri.fromFile(image);
        Log.e("IMAGEN CAPTURADA", nameFile+"__"+uriSavedImage);
        // With EXTRA_OUTPUT set, the camera writes the full-size image to this file, and
        // onActivityResult reads the file rather than the returned intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(cameraIntent, 1);

    }

    /**
     * Handles only the camera result that CapturarFoto requested with code 1 and that the user
     * confirmed. A cancelled shot leaves both lists unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.e("ENTRA", "IF");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks the decoder to subsample the photo so that a smaller bitmap is held in memory
            // for each capture.
            options.inSampleSize = 3;
            //Fecha
            Date fechaDate = new Date();
            SimpleDateFormat formateador = new SimpleDateFormat("dd-MM-yy", new Locale("es"));
            formateador.format(fechaDate);

            // Rebuilds the same path that CapturarFoto gave the camera, from the same directory,
            // folder and nameFile.
            selectedImage = Environment.getExternalStorageDirectory() + "/NovaTrackfotos/" + nameFile;
            // The path is added before decoding, so a failed decode still leaves an entry here
            // while listFotos gets none.
            listUrls.add(selectedImage);
            Log.e("IMAGEN OBTENIDA", selectedImage);
            //SE OBTIENE LA FOTO PREDIMENCIONADA
            Bitmap bMap = BitmapFactory.decodeFile(selectedImage, options);
            if (bMap != null) {
                Log.e("FOTO", bMap + "");

                int ancho = bMap.getWidth();
                int alto = bMap.getHeight();
                // Landscape or square shots are turned 90 degrees so they are stored upright. For
                // example, a 1344x1008 bitmap becomes 1008x1344, while a 1008x1344 one is left as
                // it is.
                if (ancho > alto || ancho == alto) {
                    Matrix matrix = new Matrix();

                    matrix.postRotate(90);

                    bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
                }

                listFotos.add(bMap);
                adapter.notifyDataSetChanged();


            } else {
                Toast.makeText(getApplicationContext(), "Error al capturar la imagen, intenta de nuevamente", Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Runs the upload off the main thread. It takes the service id, the text and the photo count,
     * and it yields true only when the server's JSON has success equal to "true".
     */
    class enviarDatosServicio extends AsyncTask<String,String,Boolean> {


        String response= "";
        String error="";
        HashMap<String, String> postDataParams;
        String responseString = null;

        @Override
        protected void onPreExecute() {
            // p is a field of the activity so that onPostExecute can close it. Because it is not
            // cancelable, the user cannot touch the screen during the upload.
            p = new ProgressDialog(Revision3.this);
            p.setIndeterminate(false);
            p.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            p.setCancelable(false);
            p.show();
            p.setContentView(R.layout.dialog_progres);

        }

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean fa= false;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://tracking.example/activo_servicio_historial_store");

            MultipartEntity mpEntity = new MultipartEntity();

            try {

                // Photo parts are added only when the service asks for photos. NumFiles is still
                // sent from params[2] in every case.
                if (serv.getFlagFotos()==1){
                    if (listFotos!=null && listFotos.size()>0){
                        //Proceso para enviar las fotos del ticket
                        for (int j = 0; j < listFotos.size(); j++) {
                            Bitmap bMap = listFotos.get(j);
                            // Integer division to a quarter of each side: 1008x1344 becomes
                            // 252x336, which is one sixteenth of the pixels. It is then encoded as
                            // JPEG at quality 100.
                            bMap = Bitmap.createScaledBitmap(bMap, bMap.getWidth() / 4, bMap.getHeight() / 4, false);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            byte[] data = bos.toByteArray();
                            // Part names are 1-based: fileset[1], fileset[2] and so on, each with
                            // the file name fileset[n].jpg.
                            mpEntity.addPart("fileset[" + (j + 1) + "]", new ByteArrayBody(data, "image/jpeg", "fileset[" + (j + 1) + "].jpg"));
                            Log.e("FOTO AGREGADA", "fileset["+(j+1)+"]");
                        }

                    }
                }


                Log.e("DATOS WS", params[0]+" "+params[1]+" "+params[2]);
                mpEntity.addPart("activo_servicio_id", new StringBody(params[0]));
                // Only the free text is given UTF-8 explicitly. The other StringBody parts use the
                // library's default charset.
                mpEntity.addPart("act_serv_hist_datos", new StringBody(params[1], Charset.forName("UTF-8")));
                mpEntity.addPart("NumFiles", new StringBody(params[2]));
                mpEntity.addPart("trabajador_id", new StringBody(idUser));
                mpEntity.addPart("tr_username", new StringBody(tr_username));
                mpEntity.addPart("grupo_comercial_id", new StringBody(grupo_comercial_id));


            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            try {

                httppost.setEntity(mpEntity);
                // Blocks until the server answers or an IOException occurs. The exception leaves
                // responseString null.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                responseString= EntityUtils.toString(r_entity);
                Log.e("resultado_UPLOADFOTO",  responseString);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Placed after the try so the connections are released whether or not the request
            // failed.
            httpclient.getConnectionManager().shutdown();

            // A null responseString means no reply was read, and onPostExecute checks this through
            // internet. A reply that is not valid JSON leaves fa false without setting error.
            if (responseString==null){
                internet=1;
            }else{
                try {
                    JSONObject json= new JSONObject(responseString);
                    if (json.getString("success").equals("true")){
                        fa= true;
                    }else{
                        fa=false;
                        error= json.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return fa;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed first on every path. On success, a message is shown and the
            // screen finishes, returning to the previous one.
            p.dismiss();
            if (result) {
                p.dismiss();
                snack= new ShowSnacky(laySnacky, getResources().getString(R.string.servicios_exitosos), 1, 2);
                finish();

            } else {
                if (internet==1){
                    p.dismiss();
                    snack= new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                } else {
                    snack= new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                }
            }

        }

    }//Fin de enviarDatosServicio()
    /**
     * Starts at -1 and becomes 1 after a send that got no reply. It is declared on the activity,
     * so every send shares it, and nothing here sets it back.
     */
    int internet=-1;

}
