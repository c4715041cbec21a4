/*
 * An Android screen for recording an expense: the user types a description and an amount, attaches
 * files through a file chooser and photos through the camera, and sends everything as one
 * multipart POST. onClick routes each button to the file chooser (request 2), the camera (request
 * 1) or validation. onActivityResult fills listUrls and nombreArchivos with attached files and
 * listFotos with decoded photos, and the two adapters display those same lists by reference.
 * validarDatos starts enviarGastos, which reads the lists on a worker thread, posts them and
 * parses the JSON reply. onPostExecute then either reports the error or returns to Menu after two
 * seconds.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aditya.filebrowser.FileChooser;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Listens to clicks on its three action layouts and to item changes in the photo carousel; the
 * carousel callback does nothing.
 */
public class RegistroGastos extends AppCompatActivity implements View.OnClickListener, DiscreteScrollView.OnItemChangedListener {

    private static final String TAG = "Gasto";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    LinearLayout btnAddFoto,btnAddArchivo,btnEnviar;
    TextView tvNombreUser,tvFecha;
    EditText etDescrip,etMonto;

    /**
     * Read from default preferences with "" when absent; the first three are sent as the worker
     * id, username and group fields, and idUser also prefixes photo file names.
     */
    String idUser,nombreUser,tr_username,grupo_comercial_id;
    /**
     * The file the camera is told to write to, set by CapturarFoto; it is not saved across
     * recreation, unlike nameFile.
     */
    File image;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of enviarGastos.
     */
    ProgressDialog p;
    ShowSnacky snack;
    int numFotos=0;
    /**
     * Paths of attached files, index-aligned with nombreArchivos; they are uploaded first, as the
     * lowest-numbered fileset parts.
     */
    ArrayList<String> listUrls=new ArrayList<>();
    /**
     * Receives the path of every camera result with RESULT_OK, including captures whose decode
     * then fails.
     */
    ArrayList<String> listUrlsFotos=new ArrayList<>();
    /**
     * Display names of attached files, the list behind AdapterGastos.
     */
    ArrayList<String> nombreArchivos=new ArrayList<>();

    /**
     * Starts at -1 and becomes 1 when an upload reads no response; nothing in this class sets it
     * back.
     */
    int internet=-1;
    String selectedImage=null;
    /**
     * Name of the pending photo, built in CapturarFoto and read back in onActivityResult, so it
     * must survive between the two.
     */
    String nameFile="";
    LinearLayout laySnacky;
    AdapterGastos adapter;

    Boolean permisoWrite=false,permisoCamera=false;
    private DiscreteScrollView itemPicker;
    /**
     * Photos after rotation and scaling, kept in memory until upload; ShopAdapter shows them and
     * enviarGastos re-encodes them as JPEG.
     */
    ArrayList<Bitmap>listFotos=new ArrayList<>();
    ShopAdapter adapterImg;

    RecyclerView recycler;

    /**
     * Reassigned by each permission request, so after initElements it holds the helper of the
     * write-storage request.
     */
    PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's photo name outlives a recreation of the screen
        if (savedInstanceState != null) {
            nameFile = savedInstanceState.getString("nameFile");
        }
        setContentView(R.layout.activity_registro_gastos);
        // Records this screen's class name as the active one in a shared static field.
        Constants.ACTIVITY_ACTIVA="mx.syvovo.novatrack.Actividades.RegistroGastos";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.opcMenu7));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();

        // Preferences must be read before initElements, which writes nombreUser into the header.
        idUser=prefs.getString("idUser","");
        nombreUser=prefs.getString("userName","");
        tr_username=prefs.getString("tr_username","");
        grupo_comercial_id=prefs.getString("grupo_comercial_id","");
        initElements();
    }

    private void initElements() {
        btnAddArchivo=(LinearLayout)findViewById(R.id.layoutAgregarArchivoGasto);
        btnAddArchivo.setOnClickListener(this);

        btnAddFoto=(LinearLayout)findViewById(R.id.layoutAgregarFotoGastos);
        btnAddFoto.setOnClickListener(this);
        tvNombreUser=(TextView)findViewById(R.id.tvNombreUserGasto);
        tvFecha=(TextView)findViewById(R.id.tvFechaGasto);
        etDescrip=(EditText)findViewById(R.id.etDescripGasto);
        etMonto=(EditText)findViewById(R.id.etMontoGasto);

        btnEnviar=(LinearLayout)findViewById(R.id.layEnviarGasto);
        btnEnviar.setOnClickListener(this);

        laySnacky=(LinearLayout)findViewById(R.id.layoutSnackyGasto);

        tvNombreUser.setText(nombreUser);
        tvFecha.setText(getFecha());

        recycler=(RecyclerView)findViewById(R.id.recyclerArchivos);
        LinearLayoutManager lmanager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lmanager);

        // The adapter keeps the nombreArchivos list itself, so appending to it and calling
        // notifyDataSetChanged is enough to show a new file.
        adapter=new AdapterGastos(nombreArchivos,RegistroGastos.this);
        recycler.setAdapter(adapter);

        itemPicker = (DiscreteScrollView) findViewById(R.id.item_pickerGastos);
        itemPicker.setOrientation(Orientation.HORIZONTAL);
        itemPicker.setOnItemChangedListener(this);


        // Type 1 makes ShopAdapter draw the listFotos bitmaps; listUrls is passed along but is
        // only read for other types.
        adapterImg=new ShopAdapter(listFotos, listUrls, 1);
        itemPicker.setAdapter(adapterImg);
        // Items away from the center of the carousel shrink down to 80% of their size.
        itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());

        // Both permissions are requested on every creation, camera first.
        solicitarPermisoCamara();
        solicitarPermisoWrite();

    }

    /**
     * Builds a header date as weekday, day, month name and year, all in Spanish.
     */
    private String getFecha() {
        String strDays[] ={"Domingo","Lunes","Martes","Miercoles","Jueves","Viernes","Sabado"};
        // Creamos el objeto calendario con la hora y fecha actual
        Calendar calendar = Calendar.getInstance();

        //Obtenemos la hora y fecha actual
        Date fechaDate = new Date();

        //Formateamos la fecha como queramos, al estilo latino, estilo USA, etc.
        SimpleDateFormat formateador = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es"));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes strDays
        // from Domingo to Sabado; the month name comes from the Spanish locale.
        String fecha=strDays[calendar.get(Calendar.DAY_OF_WEEK)-1]+", "+formateador.format(fechaDate);

        return fecha;
    }

    @Override
    public void onClick(View v) {
        // The request codes passed here, 2 for the file chooser and 1 for the camera, are the ones
        // onActivityResult matches.
        switch (v.getId()){
            case R.id.layoutAgregarArchivoGasto:
                Intent intent = new Intent(getApplicationContext(), FileChooser.class);
                // Single selection means the result Intent carries one Uri, read with getData.
                intent.putExtra("SELECTION_MODE", com.aditya.filebrowser.Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
                startActivityForResult(intent, 2);
                break;
            case R.id.layoutAgregarFotoGastos:
                CapturarFoto(idUser);
                break;
            case R.id.layEnviarGasto:
                validarDatos();
                break;
        }
    }

    /**
     * A denial is only logged; permisoWrite is set to true only when the permission is granted.
     */
    private void solicitarPermisoWrite() {
        permissionHelper = new PermissionHelper(this,new String[]{ WRITE_EXTERNAL_STORAGE }, 100);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "onPermissionGranted() called");
                permisoWrite=true;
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
     * Same pattern as the write request, with the same request code 100, but it sets
     * permisoCamera.
     */
    private void solicitarPermisoCamara() {
        permissionHelper = new PermissionHelper(this,new String[]{ CAMERA }, 100);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.d(TAG, "onPermissionGranted() called");
                permisoCamera=true;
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
     * Checks description, then amount, then at least one photo, stopping at the first empty one
     * with its own message. Attached files alone do not pass, and text made only of spaces counts
     * as filled because nothing is trimmed.
     */
    private void validarDatos() {
        String descrip=etDescrip.getText().toString();
        String monto=etMonto.getText().toString();
        if(!descrip.equals("")){
            if(!monto.equals("")){
                if(listFotos.size()>0){

                    // The order here fixes params[0..10] in doInBackground: id, username, group,
                    // type, latitude, longitude, liters, km, amount, description, file count.
                    // Liters and km go out empty. With 2 attached files and 3 photos the count is
                    // "5"; a capture that could not be decoded is not sent, nor counted.
                    new enviarGastos().execute(idUser, tr_username, grupo_comercial_id, "GASTO",
                            Menu.latitud, Menu.longitud, "", "", monto, descrip,""+(listUrls.size()+listFotos.size()));

                }else{
                    snack=new ShowSnacky(laySnacky,getResources().getString(R.string.fotos_vacias),0,2);
                }
            }else{
                snack=new ShowSnacky(laySnacky,getResources().getString(R.string.monto_vacio),0,2);
            }
        }else{
            snack=new ShowSnacky(laySnacky,getResources().getString(R.string.descrip_vacio),0,2);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onActivityResult rebuild the photo path if the activity was recreated while the
        // camera app was open.
        outState.putString("nameFile", nameFile);
    }

    /**
     * Names the photo id_timestamp.jpg inside NovaTrackfotos at the external storage root; for id
     * "7" the name is "7_" followed by the yyyyMMdd_HHmmss time and ".jpg".
     */
    private void CapturarFoto(String idcliente) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        nameFile = idcliente + "_" + timeStamp + ".jpg";
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "NovaTrackfotos");
        // The result of mkdirs is ignored; if the folder already exists, the call changes nothing.
        imagesFolder.mkdirs();
        image = new File(imagesFolder, nameFile);
        Uri uriSavedImage = Uri.fromFile(image);

        Log.e("IMAGEN CAPTURADA",nameFile+"__"+uriSavedImage);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        startActivityForResult(cameraIntent, 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes fall through and do nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.e("ENTRA", "IF");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The path is rebuilt from nameFile rather than from the image field, because only
            // nameFile is restored after recreation.
            selectedImage = Environment.getExternalStorageDirectory() + "/NovaTrackfotos/" + nameFile;

            listUrlsFotos.add(selectedImage);

            Log.e("IMAGEN OBTENIDA",selectedImage);
            // inSampleSize 1 decodes the photo at full size; decodeFile returns null when the file
            // is missing or cannot be decoded, which leads to the toast.
            Bitmap bMap = BitmapFactory.decodeFile(selectedImage, options);
            if (bMap != null) {
                Log.e("FOTO", "" + bMap);
                int ancho = bMap.getWidth();
                int alto = bMap.getHeight();
                // Landscape or square shots are turned 90 degrees, and every shot is cut to a
                // quarter of each side. For example, 4000x3000 becomes 3000x4000 after rotating
                // and then 750x1000; a portrait 3000x4000 also becomes 750x1000.
                if (ancho > alto || ancho == alto) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
                }
                // Integer division drops any remainder, so a width of 1003 scales to 250.
                bMap = Bitmap.createScaledBitmap(bMap, bMap.getWidth() / 4, bMap.getHeight() / 4, false);

                listFotos.add(bMap);
                 adapterImg.notifyDataSetChanged();

            } else {
                Toast.makeText(getApplicationContext(), "Error al capturar la imagen, intenta de nuevamente", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode==2&&resultCode==RESULT_OK){

            // Only the Uri's path is stored, and it is later opened directly as a File for upload.
            Uri file = data.getData();
            Log.e("ARCHIVO",getNameFile(file.getPath()));

            listUrls.add(file.getPath());

            nombreArchivos.add(getNameFile(file.getPath()));
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Walks backward from the last character and returns everything after the last slash, so
     * "/docs/recibo.pdf" gives "recibo.pdf". Index 0 is never checked, so a path with no slash, or
     * whose only slash is its first character, gives "", and so does a path ending in a slash.
     */
    private String getNameFile(String path) {
        String nombre="";

        for(int i=1; i<path.length(); i++){
            String car=path.substring(path.length()-i,(path.length()-i)+1);
            Log.e("CARACTER LIEDO",car);
            if(car.equals("/")){
                nombre=path.substring(path.length()-i+1,path.length());
                break;
            }
        }
        return nombre;
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Back navigation is delegated to onBackPressed.
        return false;
    }

    @Override
    public void onCurrentItemChanged(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {

    }


    /**
     * Lists attached file names; a row click is passed on only if a listener was given through
     * setOnClickListener.
     */
    public class AdapterGastos extends RecyclerView.Adapter<AdapterGastos.ViewHolder> implements View.OnClickListener {

        ArrayList<String> items;
        Activity activity;
        private View.OnClickListener listener;

        public AdapterGastos(ArrayList<String> items, Activity activity) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        //INFLA EL LAYOUT DE CADA ARCHIVO
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each inflated row gets the adapter itself as its click listener, which relays to the
            // outer listener.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_archivo, viewGroup, false);
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }

        //ENLAZA LOS OBJETOS CON LOS ID DEL ITEM
        @Override
        public void onBindViewHolder( ViewHolder holder, final int position) {

            holder.tvNombreFile.setText(items.get(holder.getPosition()));

        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onClick(view);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            private View.OnClickListener listener;
            public TextView tvNombreFile;

            public ViewHolder (View v){
                super(v);
                tvNombreFile=(TextView)v.findViewById(R.id.tvNombreArchivo);

            }
        }

    }


    /**
     * tipo picks the data source: 1 draws in-memory bitmaps, any other value loads the URLs with
     * Picasso. getItemCount counts the same source, so here the carousel has exactly as many items
     * as listFotos.
     */
    public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {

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
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_scrollfoto2, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            if (tipo == 1) {
                holder.image.setImageBitmap(data.get(position));
            } else {
                Log.e("IMAGEN AGREGADA", "" + urlsFotos.get(holder.getPosition()));

                Picasso.with(getApplicationContext()).load(urlsFotos.get(holder.getPosition())).into(holder.image);

            }


        }

        @Override
        public int getItemCount() {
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


    /**
     * onPreExecute and onPostExecute run on the main thread; doInBackground reads the activity's
     * file and photo lists on a worker thread and returns whether the server reported success.
     */
    class enviarGastos extends AsyncTask<String, String, Boolean> {

        HashMap<String, String> postDataParams;
        String responseString = null;
        String response = "";
        String error="";

        @Override
        protected void onPreExecute() {
            p = new ProgressDialog(RegistroGastos.this);
            p.setIndeterminate(false);

            // A transparent window background makes only the custom dialog_progres layout visible;
            // that layout is set after show.
            p.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            p.setCancelable(false);
            p.show();
            p.setContentView(R.layout.dialog_progres);
        }

        @Override
        protected Boolean doInBackground(String... params) {


            // Stays false unless the reply parses and its success field reads "true".
            Boolean fa=false;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://novatrack.example/gastos_store");

            MultipartEntity mpEntity = new MultipartEntity();

            try {

                // One counter numbers the parts of both loops from 1; with 2 files and 3 photos,
                // fileset[1] and fileset[2] are files and fileset[3] to fileset[5] are photos.
                int contador=1;

                for(int i=0; i<listUrls.size(); i++){

                    Log.e("CONTANDO FILES",""+(i+1));

                    File sourceFile = new File(listUrls.get(i));

                    // A File constructor never returns null, so every stored path adds a part.
                    if(sourceFile != null){

                        String nombreFoto="fileset["+contador+"]";
                        Log.e("NOMBRE Archivo",nombreFoto);

                        mpEntity.addPart(nombreFoto, new FileBody(sourceFile));

                        contador++;
                    }
                }

                for(int j=0; j<listFotos.size(); j++){

                    Bitmap bMap=listFotos.get(j);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Quality 100 re-encodes the scaled bitmap at the highest JPEG quality.
                    bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    byte[] data = bos.toByteArray();

                    mpEntity.addPart("fileset["+contador+"]",
                            new ByteArrayBody(data, "image/jpeg", "fileset["+contador+"]"+".jpg"));


                    Log.e("FOTO AGREGADA","fileset["+contador+"]");

                    contador++;

                }

                Log.e("LAT LONG",params[4]+" "+params[5]);

                mpEntity.addPart("trabajador_id", new StringBody(params[0]));
                mpEntity.addPart("tr_username", new StringBody(params[1]));
                mpEntity.addPart("grupo_comercial_id", new StringBody(params[2]));
                mpEntity.addPart("gas_tipo", new StringBody(params[3]));
                mpEntity.addPart("ub_latitud", new StringBody(params[4]));
                mpEntity.addPart("ub_longitud", new StringBody(params[5]));
                mpEntity.addPart("gas_litros_cargados", new StringBody(params[6]));
                mpEntity.addPart("gas_km_actual", new StringBody(params[7]));
                mpEntity.addPart("gas_monto", new StringBody(params[8]));
                // Only the description is encoded explicitly as UTF-8; the other text fields use
                // StringBody's default charset.
                mpEntity.addPart("gas_descripcion", new StringBody(params[9], Charset.forName("UTF-8")));
                mpEntity.addPart("NumFiles", new StringBody(params[10]));


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {

                httppost.setEntity(mpEntity);

                // A blocking call, allowed here because doInBackground runs off the main thread.
                HttpResponse response = httpclient.execute(httppost);

                HttpEntity r_entity = response.getEntity();
                responseString = EntityUtils.toString(r_entity);

                Log.e("resultado_UPLOADFOTO", responseString);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The connections are released whether or not the request succeeded.
            httpclient.getConnectionManager().shutdown();

            // A null responseString means no body was read, for example after an IOException. Text
            // that is not JSON, or has no success key, raises JSONException, leaving fa false and
            // error "".
            if(responseString==null){

                internet=1;

            }else{

                JSONObject json = null;
                try {
                    json = new JSONObject(responseString);
                    // getString returns "true" for both a JSON string "true" and a JSON boolean
                    // true.
                    if (json.getString("success").equals("true")) {
                        fa=true;
                    }else{
                        fa=false;
                        error=json.getString("error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return fa;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is closed before either outcome is shown.
            p.dismiss();
            if (result) {

                p.dismiss();
                snack=new ShowSnacky(laySnacky,getResources().getString(R.string.gasto_exitoso),1,2);

                // Sleeps two seconds so the success message stays visible, then opens Menu as a
                // new task with the back stack cleared and finishes this screen; the finally block
                // runs even if the sleep is interrupted.
                Thread timerThread = new Thread(){
                    public void run(){
                        try{
                            sleep(2000);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }finally{

                            Intent i=new Intent(RegistroGastos.this, Menu.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                    }
                };
                timerThread.start();


            } else {

                // Re-enabling the send button lets the user retry with the same lists, which still
                // hold every file and photo.
                btnEnviar.setEnabled(true);

                if(internet==1){
                    p.dismiss();
                    snack=new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                }else{
                    snack=new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                }

            }

        }
    }




}
