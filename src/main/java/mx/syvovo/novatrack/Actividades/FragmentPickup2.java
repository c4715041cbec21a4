/*
 * Shows one pickup ticket and completes it. The detail's fields arrive as fragment arguments.
 * Stored server photos show as URLs, or photos captured with the camera show as bitmaps, in a
 * vertical scroll picker that shares listFotos and listUrls with this fragment. A capture goes
 * through a camera permission request, writes a timestamped file to external storage, and comes
 * back in onActivityResult, where the file is decoded into listFotos. The finish button needs at
 * least one captured photo, and for types other than RECOLECCION the survey flag in PickupDetalle.
 * It then posts photos, survey answers, signature, notes and location as one multipart request and
 * finishes the host activity with RESULT_OK on success.
 */
package mx.syvovo.novatrack.Actividades;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import mx.syvovo.novatrack.Objetos.DetallePickupFotos;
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

public class FragmentPickup2 extends Fragment implements View.OnClickListener {
    LinearLayout layBotones, btnTerminar, btnTomarFoto, btnComenzar, btnPausa, btnPendiente;
    TextView tvBtnComenzar;
    RecyclerView recycler;
    String id, nextTicket = "";
    AdapterFotos adapter;
    RelativeLayout laySnacky;
    ShowSnacky snack;
    ProgressDialog p;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String idUser, grupo_comercial_id, pickup_id, cliente_nombre, cliente_telefono, detalle_estatus,
            detalle_tipo, detalle_descripcion, detalle_notas, detalle_fotos;
    PermissionHelper permissionHelper;
    /**
     * Photos captured in this session, already rotated to portrait. Its size gates finishing and
     * is sent as NumFiles. The adapter holds this same list, so additions appear after
     * notifyDataSetChanged.
     */
    ArrayList<Bitmap> listFotos = new ArrayList<>();
    /**
     * Server photo URLs from parseFotos, plus the local path of each capture. The adapter only
     * draws from this list while listFotos is empty.
     */
    ArrayList<String> listUrls = new ArrayList<>();
    ArrayList<DetallePickupFotos> listDetallePickupFotos;
    private DiscreteScrollView itemPicker;
    private int REQUEST_CODE_PICKER = 2000;
    private ArrayList<Image> images = new ArrayList<>();
    EditText etReporte, etSolucion;
    /**
     * Set to 1 by the upload task when no response body came back; onPostExecute reads it to tell
     * that case apart.
     */
    int internet = -1;
    /**
     * Cached only after a grant in this instance, so the first tap always goes through the
     * permission helper.
     */
    boolean permisoCamera = false;
    /**
     * Name of the pending camera file. It is set before the camera starts and read in
     * onActivityResult to rebuild the path, so it is saved with the instance state in case the
     * screen is recreated meanwhile.
     */
    String nameFile = "";
    File image;
    String selectedImage = null;

    /**
     * Packs each value under the key onCreateView reads back; the photo JSON is stored under
     * "detalle_fotos", not under its parameter name.
     */
    public static FragmentPickup2 newInstance(String id, String pickup_id, String cliente_nombre,
                                              String cliente_telefono, String detalle_estatus,
                                              String detalle_tipo, String detalle_descripcion,
                                              String lista_fotos) {
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("pickup_id", pickup_id);
        args.putString("cliente_nombre", cliente_nombre);
        args.putString("cliente_telefono", cliente_telefono);
        args.putString("detalle_estatus", detalle_estatus);
        args.putString("detalle_tipo", detalle_tipo);
        args.putString("detalle_descripcion", detalle_descripcion);
        args.putString("detalle_fotos", lista_fotos);
        FragmentPickup2 fragment = new FragmentPickup2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's photo name outlives a recreation of the screen
        if (savedInstanceState != null) {
            nameFile = savedInstanceState.getString("nameFile");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pickup2, container, false);
        // getArguments is only non-null when the fragment was built through newInstance.
        id = getArguments().getString("id");
        pickup_id = getArguments().getString("pickup_id");
        cliente_nombre = getArguments().getString("cliente_nombre");
        cliente_telefono = getArguments().getString("cliente_telefono");
        detalle_estatus = getArguments().getString("detalle_estatus");
        detalle_tipo = getArguments().getString("detalle_tipo");
        detalle_descripcion = getArguments().getString("detalle_descripcion");
        detalle_notas = getArguments().getString("detalle_descripcion");
        detalle_fotos = getArguments().getString("detalle_fotos");
        Log.e("Fotos: ", detalle_fotos+ " vacio");
        // Runs before initElements so listUrls is already filled when the adapter is created.
        parseFotos(detalle_fotos);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both fall back to an empty string when absent; they become the first two upload
        // parameters.
        idUser = prefs.getString("idUser", "");
        grupo_comercial_id = prefs.getString("grupo_comercial_id", "");
        Log.e("id", id + "");
        initElements(v);
        return v;
    }

    private void initElements(View v) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();
        layBotones = (LinearLayout) v.findViewById(R.id.layBotonesEmpezarTicket);
        btnTerminar = (LinearLayout) v.findViewById(R.id.layoutTerminar);
        etReporte = (EditText) v.findViewById(R.id.etReporte);
        laySnacky = (RelativeLayout) v.findViewById(R.id.laySnacky);
        tvBtnComenzar = (TextView) v.findViewById(R.id.tvBtnComenzar);
        btnTerminar.setOnClickListener(this);
        itemPicker = (DiscreteScrollView) v.findViewById(R.id.item_pickerAsistencia);
        // Items scroll vertically, and the transformer shrinks items away from the centre down to
        // 80% size.
        itemPicker.setOrientation(Orientation.VERTICAL);
        adapter = new AdapterFotos(listFotos, listUrls, getActivity());
        itemPicker.setAdapter(adapter);
        itemPicker.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());
        // A null status would throw here. "PAUSA" only swaps the start label to the resume text;
        // "FINALIZADO" hides the finish button and shows the notes read-only.
        if (detalle_estatus.equals("PAUSA")) {
            tvBtnComenzar.setText(getActivity().getResources().getString(R.string.reanudar));
        }
        if (detalle_estatus.equals("FINALIZADO")) {
            btnTerminar.setVisibility(View.GONE);
            etReporte.setText(detalle_notas);
            etReporte.setEnabled(false);
        }
        btnTomarFoto = (LinearLayout) v.findViewById(R.id.layoutTomarSelfie);
        v.findViewById(R.id.layoutTomarSelfie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop repeated taps while the permission or camera is pending;
                // onActivityResult or a denial enables it again.
                btnTomarFoto.setEnabled(false);
                if (permisoCamera) {
                    CapturarFoto(Menu.idUser);
                } else {
                    solicitarPermisoCamara();
                }
            }
        });
    }

    /**
     * Lets the user pick a navigation app for the given point. Locale.US keeps a dot as the
     * decimal separator in any device locale; for example, 19.4326, -99.1332 formats as
     * 19.432600,-99.133200.
     */
    public void comollegar(final double lat1, final double long1) {
        final CharSequence[] opciones = {"Google Maps", "Waze"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.abrir));
        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        String uri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f", lat1, long1);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        // Pins the intent to the Google Maps app, so a device without it reaches
                        // the catch and gets a toast instead.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        try {
                            dialog.dismiss();
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_direccion), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        // If nothing handles the waze scheme, the store listing for the app is
                        // opened instead.
                        try {
                            String url = String.format(Locale.US, "waze://?ll=%f,%f&navigate=yes", lat1, long1);
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent2);
                        } catch (ActivityNotFoundException e) {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                            startActivity(intent2);
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishing needs at least one captured photo (server URLs do not count). RECOLECCION
            // skips the survey check, while other types also need PickupDetalle.datosEncuesta. The
            // execute arguments line up with params[0..6] in doInBackground: user, group, pickup
            // id, detail id, status, photo count, notes.
            case R.id.layoutTerminar:
                btnTerminar.setEnabled(false);
                if (listFotos.size() > 0) {
                    Log.e("id_trrabajdor", Menu.idUser + " " + Menu.grupo_comercial_id);
                    if (detalle_tipo.equals("RECOLECCION")) {
                        new terminarTicket().execute(idUser, grupo_comercial_id, pickup_id, id, "FINALIZADO", ""+listFotos.size(), etReporte.getText().toString());
                    } else {
                        if (PickupDetalle.datosEncuesta){
                            new terminarTicket().execute(idUser, grupo_comercial_id, pickup_id, id, "FINALIZADO", ""+listFotos.size(), etReporte.getText().toString());
                        }else {
                            snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_encuesta), 0, 2);
                            btnTerminar.setEnabled(true);
                        }
                    }
                } else {
                    snack = new ShowSnacky(laySnacky, getResources().getString(R.string.fotos_vacias), 0, 2);
                }
                btnTerminar.setEnabled(true);
                break;
            // Same capture-or-ask path as the photo button's own listener.
            case R.id.agregarFoto:
                if (permisoCamera) {
                    CapturarFoto(Menu.idUser);
                } else {
                    solicitarPermisoCamara();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with onCreate, which restores the name.
        outState.putString("nameFile", nameFile);
    }

    /**
     * Builds a file name from the given id and a second-resolution timestamp, e.g. id "42" gives
     * "42_" plus yyyyMMdd_HHmmss plus ".jpg". Two captures in the same second would share a name.
     * The camera writes the full image to EXTRA_OUTPUT, and request code 1 is the one
     * onActivityResult checks.
     */
    private void CapturarFoto(String idcliente) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = s.format(new Date());
        nameFile = idcliente + "_" + timeStamp + ".jpg";
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "NovaTrackfotos");
        // The mkdirs result is ignored; it is false when the folder already exists, which is fine.
        imagesFolder.mkdirs();
        image = new File(imagesFolder, nameFile);
        Uri uriSavedImage = Uri.fromFile(image);
        Log.e("IMAGEN CAPTURADA", nameFile + "__" + uriSavedImage);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        startActivityForResult(cameraIntent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bMap;
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.e("ENTRA", "IF");
            btnTomarFoto.setEnabled(true);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks the decoder for a subsampled bitmap, keeping each stored photo far smaller than
            // the camera's full resolution.
            options.inSampleSize = 3;
            selectedImage = Environment.getExternalStorageDirectory() + "/NovaTrackfotos/" + nameFile;
            listUrls.add(selectedImage);
            Log.e("IMAGEN OBTENIDA", selectedImage);
            bMap = BitmapFactory.decodeFile(selectedImage, options);
            if (bMap != null) {
                Log.e("FOTO", "" + bMap);
                int ancho = bMap.getWidth();
                int alto = bMap.getHeight();
                // Landscape or square captures are rotated to portrait
                if (ancho > alto || ancho == alto) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
                }
                listFotos.add(bMap);
                // Publishes the photo count in PickupDetalle's static field.
                PickupDetalle.listFotosReporte = listFotos.size();
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), "Error al capturar la imagen, intenta de nuevamente", Toast.LENGTH_SHORT).show();
            }

        }
        // Also runs for cancelled or other results, so the photo button never stays disabled.
        btnTomarFoto.setEnabled(true);
    }

    private void initProgress() {
        p = new ProgressDialog(getActivity());
        p.setIndeterminate(false);
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        p.show();
        p.setContentView(R.layout.dialog_progres);
    }

    /**
     * On grant, the flag is cached and the capture starts at once. On denial the photo button,
     * disabled by its click, is enabled again.
     */
    private void solicitarPermisoCamara() {
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA}, 100);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.d("ERROR", "onPermissionGranted() called");
                permisoCamera = true;
                CapturarFoto(Menu.idUser);
            }

            @Override
            public void onPermissionDenied() {
                Log.d("ERROR", "onPermissionDenied() called");
                btnTomarFoto.setEnabled(true);
            }

            @Override
            public void onPermissionDeniedBySystem() {
                Log.d("ERROR", "onPermissionDeniedBySystem() called");
                btnTomarFoto.setEnabled(true);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results to the helper so its callback fires; before any request there is no
        // helper and the result is ignored.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Expects a JSON array of objects with "fot_path". Each path is cut to start at "fotos/" and
     * prefixed with the server base, e.g. "/srv/app/fotos/a.jpg" becomes base + "fotos/a.jpg".
     * Malformed text is caught as JSONException and leaves listUrls as filled so far. A path
     * without "fotos/" makes indexOf return -1, and that substring throws an exception this catch
     * does not handle.
     */
    private void parseFotos(String response) {
        try {
            JSONArray arrayDetalle = new JSONArray(response);
            if (arrayDetalle != null && arrayDetalle.length() > 0) {
                ArrayList<DetallePickupFotos> lista_detalle = new ArrayList<>();
                for (int j = 0; j < arrayDetalle.length(); j++) {
                    JSONObject detalle = arrayDetalle.getJSONObject(j);
                    DetallePickupFotos DetallePickupFotos = new DetallePickupFotos();
                    DetallePickupFotos.setFot_path(detalle.getString("fot_path"));
                    lista_detalle.add(DetallePickupFotos);
                    String urlFoto;
                    ArrayList<String> fotosList = new ArrayList<>();
                    urlFoto = detalle.getString("fot_path");
                    urlFoto = "https://fieldtracker.example/" + urlFoto.substring(urlFoto.indexOf("fotos/"), urlFoto.length());
                    Log.e("foto_agregada", urlFoto);
                    listUrls.add(urlFoto);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps references to the fragment's own lists rather than copies, so the fragment's additions
     * show up after a notify.
     */
    public class AdapterFotos extends
            RecyclerView.Adapter<AdapterFotos.ViewHolder>
            implements View.OnClickListener {
        private View.OnClickListener listener;
        ArrayList<Bitmap> items;
        Activity activity;
        ArrayList<String> urls;

        public AdapterFotos(ArrayList<Bitmap> items, ArrayList<String> urls, Activity activity) {
            super();
            this.activity = activity;
            this.items = items;
            this.urls = urls;
        }


        @Override
        public int getItemCount() {
            // Bitmap mode wins once any capture exists. For example, with 3 server URLs and 1
            // capture, listUrls holds 4 entries but the count is 1, showing just the capture.
            return items.size() > 0 ? items.size() : urls.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_foto_grid, viewGroup, false);
            // Every item view routes clicks through the adapter; onClick does nothing until
            // setOnClickListener supplies a listener.
            v.setOnClickListener(this);

            return new ViewHolder(v);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
                listener.onClick(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            Log.e("CONTIENE", "VIEW HOLDER");
            // Same two modes as getItemCount: local bitmaps are set directly, while URLs are
            // fetched and cached by Picasso into the item's image view.
            if (items.size() > 0) {
                Log.e("CONTIENE", "BITMAPS " + items.size());
                viewHolder.imgFotoTicket.setImageBitmap(items.get(viewHolder.getPosition()));
            } else if (urls.size() > 0) {
                Log.e("CONTIENE", "URLS " + urls.size());
                Picasso.with(getActivity()).load(urls.get(viewHolder.getPosition())).into(viewHolder.imgFotoTicket);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgFotoTicket;
            private View.OnClickListener listener;

            public ViewHolder(View v) {
                super(v);

                imgFotoTicket = (ImageView) v.findViewById(R.id.imageFototicket);

            }
        }
    }

    /**
     * Runs the finish upload off the main thread. onPreExecute shows a non-cancelable progress
     * dialog, doInBackground builds and posts the multipart body, and onPostExecute closes the
     * dialog and reacts to the outcome.
     */
    class terminarTicket extends AsyncTask<String, String, Boolean> {
        HashMap<String, String> postDataParams;
        String response = "";
        String error = "";

        @Override
        protected void onPreExecute() {
            p = new ProgressDialog(getActivity());
            p.setIndeterminate(false);
            p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            p.setCancelable(false);
            p.show();
            p.setContentView(R.layout.dialog_progres);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String responseString = null;
            Boolean test = false;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://fieldtracker.example/pickup_detalle_update");
            MultipartEntity mpEntity = new MultipartEntity();
            Log.e("url", "https://fieldtracker.example/pickup_detalle_update");

            try {
                for (int j = 0; j < listFotos.size(); j++) {
                    Bitmap bMap = listFotos.get(j);
                    // Dividing by 1 keeps the size, so this only makes a copy. The JPEG is written
                    // at quality 100 into parts named fileset[1] to fileset[n], 1-based, matching
                    // NumFiles = n.
                    bMap = Bitmap.createScaledBitmap(bMap, bMap.getWidth()/1, bMap.getHeight()/1, false);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] data = bos.toByteArray();
                    mpEntity.addPart("fileset[" + (j + 1) + "]", new ByteArrayBody(data, "image/jpeg", "fileset[" + (j + 1) + "].jpg"));
                    Log.e("FOTO AGREGADA", "fileset[" + (j + 1) + "]");
                }
                Log.e("preguntas", "" + PickupDetalle.encGral.getPreguntas().size());
                // PickupDetalle.encGral must be set before this runs, since it is read without a
                // null check. Each question becomes "evaluacion_<id>" with its float as text, e.g.
                // 4 becomes "4.0"; values of zero or below are left out.
                for (int j = 0; j < PickupDetalle.encGral.getPreguntas().size(); j++) {
                    String evaluacion = "evaluacion_" + PickupDetalle.encGral.getPreguntas().get(j).getId();
                    float valor = PickupDetalle.encGral.getPreguntas().get(j).getValor();
                    Log.e("ID", evaluacion + " valor:" + valor);
                    if (valor > 0) {
                        mpEntity.addPart(evaluacion, new StringBody(valor + ""));
                    }
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The signature is optional and sent as one JPEG part named "firma".
                if (PickupDetalle.imgFirma != null) {
                    Log.e("entra_firma", "" + PickupDetalle.imgFirma);
                    PickupDetalle.imgFirma.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] data = bos.toByteArray();
                    mpEntity.addPart("firma", new ByteArrayBody(data, "image/jpeg", "firma.jpg"));
                }
                // Fixed form fields in the order the execute call passed them; only the free-text
                // fields below set UTF-8 explicitly, so accented text survives.
                mpEntity.addPart("trabajador_id", new StringBody(params[0]));
                mpEntity.addPart("grupo_comercial_id", new StringBody(params[1]));
                mpEntity.addPart("pickup_id", new StringBody(params[2]));
                mpEntity.addPart("pickup_detalle_id", new StringBody(params[3]));
                mpEntity.addPart("pickup_detalle_estatus", new StringBody(params[4]));
                mpEntity.addPart("NumFiles", new StringBody(params[5]));
                mpEntity.addPart("pickup_detalle_notas", new StringBody(params[6], Charset.forName("UTF-8")));
                if (PickupDetalle.comentarios != null)
                    mpEntity.addPart("encu_comentarios", new StringBody(PickupDetalle.comentarios, Charset.forName("UTF-8")));
                if (PickupDetalle.nombre_persona_enc != null)
                    mpEntity.addPart("encu_nombre_cliente", new StringBody(PickupDetalle.nombre_persona_enc, Charset.forName("UTF-8")));
                // Location is taken as strings from Menu's static fields at upload time.
                mpEntity.addPart("ub_latitud", new StringBody(Menu.latitud));
                mpEntity.addPart("ub_longitud", new StringBody(Menu.longitud));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // Multipart Upload to web service
            try {
                httppost.setEntity(mpEntity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                responseString = EntityUtils.toString(r_entity);
                Log.e("resultado_UPLOADFOTO", responseString);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            httpclient.getConnectionManager().shutdown();

            // Success needs a JSON object whose "success" reads as "true"; getString also turns a
            // JSON boolean true into "true". A missing key or non-JSON body is caught and returns
            // false with error left empty.
            if (responseString == null) {
                internet = 1;
            } else {
                JSONObject json = null;
                try {
                    json = new JSONObject(responseString);
                    if (json.getString("success").equals("true")) {
                        test = true;
                    } else {
                        test = false;
                        error = json.getString("msg");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            return test;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Survey state is cleared whatever the outcome, so after a failed upload a
            // non-RECOLECCION ticket needs the survey filled in again. The questions in encGral
            // stay until the upload succeeds, for the survey screen and the retry to use.
            p.dismiss();
            btnTerminar.setEnabled(true);
            PickupDetalle.datosEncuesta = false;
            PickupDetalle.imgFirma = null;
            PickupDetalle.comentarios = null;
            PickupDetalle.nombre_persona_enc = null;
            // Only success clears the survey questions, reports with the success snack, and
            // finishes the host activity with RESULT_OK so its caller can refresh.
            if (result) {
                PickupDetalle.encGral = null;
                p.dismiss();
                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.ticket_terminado), 1, 2);
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                btnTerminar.setEnabled(true);
                // Both branches show the same web-service error; internet == 1 marks the case
                // where no response arrived at all.
                if (internet == 1) {
                    p.dismiss();
                    snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                } else {
                    snack = new ShowSnacky(laySnacky, getActivity().getResources().getString(R.string.error_ws), 0, 2);
                }
            }

        }

    }
}
