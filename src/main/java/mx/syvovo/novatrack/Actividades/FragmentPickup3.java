/*
 * Runs the closing survey step of a pickup: a list of star-rated questions, an overall rating,
 * comments, the receiving person's name and a signature. newInstance packs the pickup values into
 * arguments. onCreateView reads them back, and parseEncuesta turns the survey JSON into Pregunta
 * lists kept in static fields of PickupDetalle. initElements then binds the views and an
 * AdapterPreguntas over those lists. For a FINALIZADO pickup the stored answers, comments, name
 * and signature image are shown read-only; otherwise the user rates each question, and Guardar
 * runs validarDatosEncuesta, which copies accepted data back to PickupDetalle. Each star change is
 * written straight into its Pregunta, which is how validation sees the answers.
 */
package mx.syvovo.novatrack.Actividades;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.master.permissionhelper.PermissionHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mx.syvovo.novatrack.Objetos.Encuesta;
import mx.syvovo.novatrack.Objetos.Pregunta;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.Objetos.Ticket;
import mx.syvovo.novatrack.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPickup3 extends Fragment implements  View.OnClickListener  {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    RecyclerView recycler;
    TextView tvNombrecliente, tvNumTick,tvTipoServ,tvTecnicos;
    ImageView imgFirma;
    /**
     * Filled from the form each time Guardar is pressed, then checked by validarDatosEncuesta.
     */
    String nombrePersona;
    EditText etComentarios, etNombrePersona;
    String comentarios = "";
    RatingBar ratingBar;
    AdapterPreguntas adapter;
    LinearLayout laySnack,layFirma,layImageFirma;
    ArrayList<Ticket> listLabores;
    //Datos recibidos
    String id;
    String pickup_id;
    String cliente_nombre;
    String cliente_telefono;
    String detalle_estatus;
    String detalle_tipo;
    String encuesta;
    String pickup_detalle_encuesta;
    //Componentes de encuesta
    Button btnLimpiar,btnGuardar;
    private SignaturePad mSignaturePad;
    ShowSnacky snack;
    //IMAGEN FOTOGRAFIA
    boolean permisoCamera = false;
    /**
     * File and file name of the most recent capture, set together by CapturarFoto.
     */
    File image;
    PermissionHelper permissionHelper;
    /**
     * Both values come from the default shared preferences and are "" when the key is absent.
     */
    String idUser;
    String grupo_comercial_id;
    SharedPreferences prefs;
    /**
     * One list object reused across parses. parseEncuesta clears and refills it, and
     * PickupDetalle.encGral and the adapter can hold this same reference, so clearing it also
     * empties what they show.
     */
    ArrayList<Pregunta> listPreguntas = new ArrayList<>();
    //Para guardar evidencia fotografica
    String nameFile = "";
    int firstTime=1;
    /**
     * Overall rating and signature bitmap taken at the last Guardar press.
     */
    float valorRating = 0;

    Bitmap firma = null;

    /**
     * Every value is stored as a string argument under a fixed key, and onCreateView reads the
     * same keys back, so renaming a key here means renaming it there too.
     */
    public static FragmentPickup3 newInstance(String id,String pickup_id,String cliente_nombre,
                                              String cliente_telefono,String detalle_estatus,String encuesta,
                                              String pickup_detalle_encuesta){
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("pickup_id",pickup_id);
        args.putString("cliente_nombre",cliente_nombre);
        args.putString("cliente_telefono",cliente_telefono);
        args.putString("detalle_estatus",detalle_estatus);
        args.putString("encuesta",encuesta);
        args.putString("pickup_detalle_encuesta",pickup_detalle_encuesta);
        FragmentPickup3 fragment = new FragmentPickup3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fragment_pickup3, container, false);
        // getArguments() is non-null only when the fragment was built through newInstance; any
        // other construction fails here.
        id = getArguments().getString("id");
        pickup_id = getArguments().getString("pickup_id");
        cliente_nombre = getArguments().getString("cliente_nombre");
        cliente_telefono = getArguments().getString("cliente_telefono");
        detalle_estatus = getArguments().getString("detalle_estatus");
        detalle_tipo = getArguments().getString("detalle_tipo");
        encuesta = getArguments().getString("encuesta");
        pickup_detalle_encuesta = getArguments().getString("pickup_detalle_encuesta");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        idUser = prefs.getString("idUser","");
        grupo_comercial_id = prefs.getString("grupo_comercial_id","");
        // parseEncuesta must run before initElements, because initElements builds its adapter from
        // the PickupDetalle surveys that the parse sets.
        parseEncuesta(encuesta);
        initElements(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Limpiar only wipes the signature pad; Guardar runs the full validation and stores the
        // survey on success.
        switch (v.getId()) {
            case R.id.btnLimpiar:
                mSignaturePad.clear();
                break;
            case R.id.btnGuardar:
                validarDatosEncuesta();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // initElements runs a second time here on the view from onCreateView. It finds the views
        // again, rebuilds the adapter from the current PickupDetalle surveys and reattaches every
        // listener, so the result matches the first call unless those static fields changed in
        // between.
        initElements(getView());
    }

    /**
     * Binds the views, picks which survey list the recycler shows by status, then enables or locks
     * the controls by status. Status checks run in order, and the FINALIZADO block comes last, so
     * its settings win.
     */
    private void initElements(View v) {
        Log.e("ENTRO","INITELEMENTS");
        firstTime = 0;
        tvNumTick = (TextView) v.findViewById(R.id.tvNumTickEncuesta);
        tvNombrecliente = (TextView) v.findViewById(R.id.tvNombreCliEncuesta);
        tvTecnicos = (TextView) v.findViewById(R.id.tvTecnicosEncuesta);
        tvTipoServ = (TextView) v.findViewById(R.id.tvTipoServEncuesta);
        laySnack = (LinearLayout) v.findViewById(R.id.layoutSnackEncuesta);
        ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
        etComentarios = (EditText) v.findViewById(R.id.etComentarios);
        btnLimpiar = (Button) v.findViewById(R.id.btnLimpiar);
        etNombrePersona = (EditText) v.findViewById(R.id.etNombrePersonaEnc);
        btnLimpiar.setOnClickListener(this);
        btnGuardar = (Button) v.findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(this);
        layFirma = (LinearLayout) v.findViewById(R.id.layoutFirma);
        layImageFirma = (LinearLayout) v.findViewById(R.id.layImageFirma);
        // The signature image is hidden by default; only a FINALIZADO pickup swaps it in for the
        // drawing pad.
        layImageFirma.setVisibility(View.GONE);
        imgFirma = (ImageView) v.findViewById(R.id.imageViewFirma);
        mSignaturePad = (SignaturePad) v.findViewById(R.id.signature_pad);
        // The overall rating starts at 5 and locked. Only RUTA with Menu.enRuta equal to 1, or EN
        // PROCESO, unlocks it, so in every other state Guardar reads 5.
        ratingBar.setRating(5);
        ratingBar.setEnabled(false);
        // All three callbacks are empty; whether a signature exists is read at save time through
        // isEmpty.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }
            @Override
            public void onSigned() {

            }
            @Override
            public void onClear() {

            }
        });
        recycler = (RecyclerView) v.findViewById(R.id.recyclerPreguntas);
        LinearLayoutManager lmanager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(lmanager);
        // FINALIZADO lists the answered copy, or leaves the recycler without an adapter when that
        // copy could not be read. Any other status lists the open questionnaire, which
        // parseEncuesta always leaves as a non-null Encuesta.
        if(detalle_estatus.equals("FINALIZADO")){
            if(PickupDetalle.encGralConstestada!= null) {
                adapter = new AdapterPreguntas(PickupDetalle.encGralConstestada.getPreguntas(),getActivity());
                recycler.setAdapter(adapter);
            }
        }else{
            adapter = new AdapterPreguntas(PickupDetalle.encGral.getPreguntas(),getActivity());
            recycler.setAdapter(adapter);
        }

        if(cliente_nombre!= null && !cliente_nombre.equals("")){
            tvNombrecliente.setText(cliente_nombre);
        }
        // floating1 is a static button shared through PickupDetalle, so its action is whatever the
        // last fragment to run initElements set. Here it opens directions to FragmentPickup1's
        // coordinates.
        PickupDetalle.floating1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("entra_fragment2",PickupDetalle.positionanterior+"");
                comollegar(FragmentPickup1.detalle_latitud,FragmentPickup1.detalle_longitud);
            }
        });

        // Both enabling branches turn on the same five controls. In statuses other than these, the
        // controls keep the state the layout gives them.
        if( detalle_estatus!= null && detalle_estatus.equals("RUTA") && Menu.enRuta == 1){
            ratingBar.setEnabled(true);
            etComentarios.setEnabled(true);
            mSignaturePad.setEnabled(true);
            btnLimpiar.setEnabled(true);
            btnGuardar.setEnabled(true);
        }
        if( detalle_estatus!= null && detalle_estatus.equals("EN PROCESO")){
            etComentarios.setEnabled(true);
            ratingBar.setEnabled(true);
            mSignaturePad.setEnabled(true);
            btnGuardar.setEnabled(true);
            btnLimpiar.setEnabled(true);
        }
        if( detalle_estatus!= null && detalle_estatus.equals("FINALIZADO")){
            layFirma.setVisibility(View.GONE);
            layImageFirma.setVisibility(View.VISIBLE);
            // Comments and name are filled and locked only when the stored value is non-empty; an
            // empty value leaves the field as the layout set it.
            if( PickupDetalle.pickup_detalle_comentarios != null && !PickupDetalle.pickup_detalle_comentarios.equals("")){
                etComentarios.setText( PickupDetalle.pickup_detalle_comentarios);
                etComentarios.setEnabled(false);
            }
            ratingBar.setRating(5);
            ratingBar.setEnabled(false);
            if( PickupDetalle.nombre_persona_enc != null && !PickupDetalle.nombre_persona_enc.equals("")){
                etNombrePersona.setText( PickupDetalle.nombre_persona_enc);
                etNombrePersona.setEnabled(false);
            }
            if(PickupDetalle.encGralConstestada!= null) {
                // path_firma is null when the stored path had no photos folder, so no signature
                // address is built for it.
                Picasso.with(getActivity()).load(PickupDetalle.encGralConstestada.getPath_firma()).into(imgFirma);
            }
        }
    }

    /**
     * The camera permission is requested with code 100. Only a grant starts a capture, using
     * Menu.idUser as the name prefix; both kinds of denial are only logged.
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
            }

            @Override
            public void onPermissionDeniedBySystem() {
                Log.d("ERROR", "onPermissionDeniedBySystem() called");
            }
        });
    }

    /**
     * The file name is the given id, an underscore, a yyyyMMdd_HHmmss stamp from the device clock,
     * then ".jpg". It goes in a NovaTrackfotos folder in external storage, which mkdirs creates
     * when missing. The camera app writes to that file through EXTRA_OUTPUT, and the result
     * returns with request code 1.
     */
    private void CapturarFoto(String idcliente) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        nameFile = idcliente +"_" + timeStamp + ".jpg";
        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "NovaTrackfotos");
        imagesFolder.mkdirs();
        image = new File(imagesFolder, nameFile);
        Uri uriSavedImage = Uri.fromFile(image);
        Log.e("IMAGEN CAPTURADA", nameFile + "__" + uriSavedImage);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Offers two navigation apps in a dialog and opens the chosen one with the given point as
     * destination. If an app is missing, the first choice shows an error toast and the second
     * opens the store listing.
     */
    public void comollegar(final double lat1, final double long1) {
        final CharSequence[] opciones = {"Google Maps","Waze"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle( getString(R.string.abrir));
        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Locale.US keeps the decimal separator a dot and %f gives six decimals:
                        // 19.4326, -99.1332 becomes daddr=19.432600,-99.133200.
                        String uri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f", lat1, long1);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        // Pinning the class name sends the intent only to the Maps app, so without
                        // it installed startActivity throws and the toast shows.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        try {
                            dialog.dismiss();
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_direccion), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        try {
                            // The same six-decimal dot format as above, in the ll parameter with
                            // navigation started at once.
                            String url = String.format(Locale.US,"waze://?ll=%f,%f&navigate=yes", lat1, long1);
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent1);

                        } catch (ActivityNotFoundException ex) {
                            // If Waze is not installed, open it in Google Play:
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                            startActivity(intent1);
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Reads the survey definition from response and, for FINALIZADO, the answered survey from
     * pickup_detalle_encuesta. The loop runs once per top-level key of the definition, and each
     * pass parses the same data again, so the result equals a single pass.
     */
    private void parseEncuesta(String response) {
        // This is cleared first so a stale answered survey from another pickup cannot be shown. It
        // is only set again when the status is FINALIZADO. The questionnaire starts empty for the
        // same reason, and stays so when the survey has no questions or cannot be read.
        PickupDetalle.encGralConstestada = null;
        PickupDetalle.encGral = new Encuesta();
        PickupDetalle.encGral.setPreguntas(listPreguntas);
        try {
            // A response that is not a JSON object throws here and leaves the empty questionnaire
            // set above.
            JSONObject arrayDetalle = new JSONObject(response);
            if (arrayDetalle != null && arrayDetalle.length() > 0) {
                for (int j = 0; j < arrayDetalle.length(); j++) {
                    Log.e("Estatus detalle pikckup", detalle_estatus+"");
                    if (detalle_estatus.equals("FINALIZADO")) { //Parseamos de la encuesta respondida
                        // The answered survey needs the keys id, encu_comentarios,
                        // encu_nombre_cliente, encu_path_firma and preguntas; any missing key
                        // throws into the catch, which drops the answered survey.
                        JSONObject enc = new JSONObject(pickup_detalle_encuesta);
                        Log.e("Encuesta Respondida: ", pickup_detalle_encuesta + "");
                        PickupDetalle.encGralConstestada = new Encuesta();
                        PickupDetalle.encGralConstestada.setIdEncuesta(enc.getString("id"));
                        PickupDetalle.encGralConstestada.setComentarios(enc.getString("encu_comentarios"));
                        PickupDetalle.encGralConstestada.setNombreCliente(enc.getString("encu_nombre_cliente"));
                        String url = enc.getString("encu_path_firma");
                        // A path without the photos folder, such as an empty one, has no image.
                        if (url.contains("fotos/")) {
                            // Keeps the text from the first "fotos/" on and puts the fixed base
                            // address in front: "/srv/up/fotos/f1.png" gives "fotos/f1.png" after
                            // that base.
                            url = url.substring(url.indexOf("fotos/"), url.length());
                            url = "https://app.example/" + url;
                        } else {
                            url = null;
                        }
                        Log.e("Foto url: ", "" + url);
                        PickupDetalle.encGralConstestada.setPath_firma(url);
                        ArrayList<Pregunta> listPreguntasTerm = new ArrayList<>();
                        Log.e("PREGUNTAS NUEVO", listPreguntasTerm.size() + "");
                        JSONArray arrayPreguntas = enc.getJSONArray("preguntas");
                        if (arrayPreguntas != null && arrayPreguntas.length() > 0) {
                            Log.e("NUM PREGUNTAS", arrayPreguntas.length() + "");
                            for (int y = 0; y < arrayPreguntas.length(); y++) {
                                JSONObject objPreg = arrayPreguntas.getJSONObject(y);
                                Pregunta p1 = new Pregunta();
                                p1.setId(objPreg.getString("id"));
                                p1.setDescrip(objPreg.getString("enc_tic_pre_descripcion"));
                                // The stored level is read as a double and narrowed to float for
                                // the star bar, so 4 becomes 4.0f stars.
                                p1.setValor((float) objPreg.getDouble("enc_tic_pre_nivel"));
                                listPreguntasTerm.add(p1);
                            }
                        }
                        Log.e("PREGUNTAS", listPreguntasTerm.size() + "");
                        PickupDetalle.encGralConstestada.setPreguntas(listPreguntasTerm);
                    }
                    // Clearing the shared list also empties any survey or adapter that already
                    // holds it.
                    listPreguntas.clear();
                    // A definition without "preguntas" throws here after the clear, so the
                    // questionnaire ends up empty.
                    JSONArray arrayPreguntas = arrayDetalle.getJSONArray("preguntas");
                    if (arrayPreguntas != null && arrayPreguntas.length() > 0) {
                        // The fresh Encuesta gets the same shared list object. When the array is
                        // empty, no new Encuesta is made and encGral keeps its cleared list.
                        PickupDetalle.encGral = new Encuesta();
                        for (int y = 0; y < arrayPreguntas.length(); y++) {
                            JSONObject objPreg = arrayPreguntas.getJSONObject(y);
                            Pregunta p = new Pregunta();
                            p.setId(objPreg.getString("id"));
                            p.setDescrip(objPreg.getString("encp_descripcion"));
                            // 0 marks a question as unanswered; validarDatosEncuesta refuses to
                            // save while any question is still 0.
                            p.setValor(0);
                            listPreguntas.add(p);
                        }
                        Log.e("PREGUNTAS CUEST", listPreguntas.size() + "");
                        PickupDetalle.encGral.setPreguntas(listPreguntas);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An answered survey read only in part is not shown.
            PickupDetalle.encGralConstestada = null;
        }
    }

    /**
     * Checks run in a fixed order: overall rating, comments, name, signature, then every question.
     * The first failure shows its own error snack and stops. Only when all pass is anything
     * written to PickupDetalle.
     */
    private void validarDatosEncuesta() {
        firma = mSignaturePad.getSignatureBitmap();
        comentarios = etComentarios.getText().toString();
        valorRating = ratingBar.getRating();
        nombrePersona = etNombrePersona.getText().toString();
        Log.e("COMENTARIOS", valorRating + "");
        if (valorRating > 0) {
            // Comments and name are compared with "" exactly, so text of only spaces passes.
            if(!comentarios.equals("")){
                if(!nombrePersona.equals("")) {
                    if (!mSignaturePad.isEmpty()) {
                            boolean encVacia = false;
                            // Ratings of 4, 0 and 5 stop at the second question and show the
                            // complete-the-questions message; 4, 3 and 5 pass.
                            for (int x = 0; x < PickupDetalle.encGral.getPreguntas().size(); x++) {
                                if (PickupDetalle.encGral.getPreguntas().get(x).getValor() == 0) {
                                    encVacia = true;
                                    break;
                                }
                            }
                            if (!encVacia) {
                                // Marks that the survey data is ready and stores the signature
                                // bitmap, comments and name in PickupDetalle's static fields.
                                PickupDetalle.datosEncuesta = true;
                                PickupDetalle.imgFirma = firma;
                                PickupDetalle.comentarios = comentarios;
                                PickupDetalle.nombre_persona_enc = etNombrePersona.getText().toString();
                                Log.e("FIRMA GUARDADA", firma.toString());
                                snack = new ShowSnacky(laySnack, getResources().getString(R.string.firma_guardada), 1, 2);
                            } else {
                                snack = new ShowSnacky(laySnack, getResources().getString(R.string.completar_preguntas), 0, 2);
                            }
                    } else {
                        snack = new ShowSnacky(laySnack, getResources().getString(R.string.error_firma), 0, 2);
                    }
                }else{
                    snack = new ShowSnacky(laySnack, getResources().getString(R.string.error_nombre_persona), 0, 2);
                }
            }else{
                snack = new ShowSnacky(laySnack, getResources().getString(R.string.error_comentarios), 0, 2);
            }
        }else{
            snack = new ShowSnacky(laySnack, getResources().getString(R.string.error_satisfaccion), 0, 2);
        }
    }

    /**
     * Shows each Pregunta as its text and a star bar. The constructor keeps the caller's list
     * reference, so star changes update the same Pregunta objects the fragment later validates.
     */
    public class AdapterPreguntas extends RecyclerView.Adapter<AdapterPreguntas.ViewHolder>
            implements View.OnClickListener {

        ArrayList<Pregunta> items;
        private View.OnClickListener listener;
        Activity activity;


        public class ViewHolder extends RecyclerView.ViewHolder {
            private View.OnClickListener listener;
            public TextView tvDescrip;
            public RatingBar rating;

            public ViewHolder(View v) {
                super(v);
                tvDescrip = (TextView) v.findViewById(R.id.tvPregunta);
                rating = (RatingBar) v.findViewById(R.id.ratingBarPregunta);
            }
        }

        public AdapterPreguntas(ArrayList<Pregunta> items, Activity activity) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_pregunta, viewGroup, false);
            // Row clicks are forwarded to the listener set through setOnClickListener, and do
            // nothing while none is set.
            v.setOnClickListener(this);
            return new ViewHolder(v);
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

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            // Text and stars are read from the item at the holder's current position.
            viewHolder.tvDescrip.setText(items.get(viewHolder.getPosition()).getDescrip());
            viewHolder.rating.setRating(items.get(viewHolder.getPosition()).getValor());
            // A new listener replaces the old one on each bind. The stars are set before that, so
            // on a reused row the old listener writes the new item's own value back to it.
            viewHolder.rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // fromUser is not checked, so any change to the stars, including one made in
                    // code, is written into the Pregunta.
                    items.get(viewHolder.getPosition()).setValor(rating);
                    Log.e("SE ACTUALIZA VALOR", viewHolder.getPosition() + " con " + rating);
                }
            });
            // Rows of a finalized pickup are shown but cannot be changed.
            if( detalle_estatus!= null && detalle_estatus.equals("FINALIZADO")){
                viewHolder.rating.setEnabled(false);
            }
        }
    }
}
