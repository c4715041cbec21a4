/*
 * Drives one ticket through its states from a single screen: start or resume, pause, pending and
 * finish, plus camera photos attached to the report. initElements reads the shared
 * TicketCompleto.tic and Menu.idUser, then enables or disables each button by the ticket's status.
 * A click opens a progress dialog in p, disables the pressed button and sends a POST through the
 * MySocialMediaSingleton queue. Start and finish first record the worker's location with
 * guardarUbi. When that succeeds, it calls empezarTicket or launches the terminarTicket multipart
 * upload; pause and pending send their status requests directly. Captured photos go into listFotos
 * and listUrls, which the nested AdapterFotos shows in a two-column grid, and finishing needs at
 * least one photo plus TicketCompleto.datosEncuesta.
 */
package mx.syvovo.novatrack.Actividades;

import android.Manifest;
import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.master.permissionhelper.PermissionHelper;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so a single onClick dispatches every action button by
 * view id.
 */
public class FragmentEmpezarTicket  extends Fragment implements View.OnClickListener {
    LinearLayout btnComenzar, btnTerminar, btnPendiente, btnAgregarFoto, btnPausa;
    TextView tvBtnComenzar;
    /**
     * One progress dialog is shared by onClick, every request callback and terminarTicket. Each
     * initProgress call replaces the reference, so any later dismiss closes only the newest
     * dialog.
     */
    ProgressDialog p;
    EditText etReporte,etSolucion;
    SharedPreferences prefs;
    /**
     * Writes the persisted "enRuta" flag and "ticket_current_id" after a start, pause or finish
     * succeeds; apply is called after each group of puts.
     */
    SharedPreferences.Editor editor;
    PermissionHelper permissionHelper;
    RelativeLayout laySnacky;
    ShowSnacky snack;
    RecyclerView recycler;
    AdapterFotos adapter;
    LinearLayout layBotones;
    private DiscreteScrollView itemPicker;
    private int REQUEST_CODE_PICKER = 2000;
    private ArrayList<Image> images = new ArrayList<>();
    String selectedImage = null;
    /**
     * Target file the camera is told to write into; set by CapturarFoto.
     */
    File image;
    /**
     * Ticket id returned in a successful finish response; onPostExecute stores it as the current
     * ticket.
     */
    String nextTicket="";
    /**
     * Decoded camera bitmaps in capture order. Its size is both the precondition for finishing (at
     * least one) and the NumFiles value sent with the upload.
     */
    ArrayList<Bitmap> listFotos=new ArrayList<>();
    /**
     * Holds the file paths of photos taken here, or the server URLs of a finished ticket's photos;
     * AdapterFotos shows these only while listFotos is empty.
     */
    ArrayList<String> listUrls = new ArrayList<>();
    /**
     * Set to 1 by terminarTicket when the upload produced no response body; otherwise it stays at
     * -1.
     */
    int internet=-1;
    /**
     * Becomes true once the camera permission is granted, so later photo clicks skip the request;
     * it is not saved across recreation, unlike nameFile.
     */
    boolean permisoCamera=false;
    /**
     * Name of the photo the camera was asked to write. onActivityResult rebuilds the full path
     * from it, which is why onSaveInstanceState saves it.
     */
    String nameFile="";

    /**
     * Stores the given user under the "user" argument key; this class never reads that argument
     * back.
     */
    public static FragmentEmpezarTicket newInstance(String user) {
        Bundle args = new Bundle();
        args.putString("user", user);
        FragmentEmpezarTicket fragment = new FragmentEmpezarTicket();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout and hands the root to initElements, which finds every view and
        // applies the status rules before the view is returned.
        View v= inflater.inflate(R.layout.fragment_empezar_ticket, container, false);
        initElements(v);
        return v;
    }

    /**
     * Runs on every onCreateView, so each time the view is rebuilt, the button state is recomputed
     * from TicketCompleto.tic and Menu.enRuta rather than from the last click.
     */
    private void initElements(View v) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();
        layBotones = (LinearLayout)v.findViewById(R.id.layBotonesEmpezarTicket);
        tvBtnComenzar = (TextView) v.findViewById(R.id.tvBtnComenzar);
        btnComenzar = (LinearLayout) v.findViewById(R.id.layoutComenzar);
        btnTerminar = (LinearLayout) v.findViewById(R.id.layoutTerminar);
        btnPendiente = (LinearLayout) v.findViewById(R.id.layoutPendiente);
        btnPausa = (LinearLayout) v.findViewById(R.id.layoutPausa);
        btnAgregarFoto = (LinearLayout) v.findViewById(R.id.layoutAgregarFoto);
        etReporte = (EditText) v.findViewById(R.id.etReporte);
        etSolucion=(EditText) v.findViewById(R.id.etSolucion);
        laySnacky = (RelativeLayout) v.findViewById(R.id.laySnackyEmpezarTicket);
        btnComenzar.setOnClickListener(this);
        btnTerminar.setOnClickListener(this);
        btnPendiente.setOnClickListener(this);
        btnAgregarFoto.setOnClickListener(this);
        btnPausa.setOnClickListener(this);

        recycler=(RecyclerView) v.findViewById(R.id.recyclerFotosTicket);
        // Two photo thumbnails per row.
        GridLayoutManager lmanager=new GridLayoutManager(getActivity(),2);
        recycler.setLayoutManager(lmanager);
        // Creamos un nuevo adaptador
        adapter = new AdapterFotos(listFotos,listUrls,getActivity());
        // The adapter keeps the fragment's own listFotos and listUrls objects, so adding to them
        // and calling notifyDataSetChanged is enough to refresh the grid.
        recycler.setAdapter(adapter);


        Log.e("Id Ticket: ", "" + TicketCompleto.tic.getIdTecnicoLider());
        Log.e("Id user app: ", "" + Menu.idUser);
        Log.e("verifica tecnico lider: ", "" + !TicketCompleto.tic.getIdTecnicoLider().equals(Menu.idUser)+"");
        Log.e("verifica tecnico lider: ", "" + !(TicketCompleto.tic.getIdTecnicoLider()+"").equals(Menu.idUser)+"");

        // Only the ticket's lead technician may act. For anyone whose Menu.idUser differs from
        // getIdTecnicoLider, every button is disabled and greyed, and both text fields become
        // read-only.
        if(!TicketCompleto.tic.getIdTecnicoLider().equals(Menu.idUser)){
            Log.e("entro caso deshabilitar"," --");
            btnComenzar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
            btnComenzar.setEnabled(false);
            btnPendiente.setBackgroundResource(R.drawable.fondo_boton_notenabled);
            btnPendiente.setEnabled(false);
            btnTerminar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
            btnTerminar.setEnabled(false);
            btnAgregarFoto.setEnabled(false);
            btnPausa.setEnabled(false);
            btnPausa.setBackgroundResource(R.drawable.fondo_boton_notenabled);
            etReporte.setEnabled(false);
            etSolucion.setEnabled(false);
        } else {
            // For status RUTA, Menu.enRuta decides the layout. At 0, the value empezarTicket
            // stores after a successful start, every control is locked. At any other value, start
            // and pending stay available while finish and pause are greyed out.
            if (TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("RUTA")) {
                Log.e("ENTRO EN RUTA", "");
                if (Menu.enRuta == 0) {
                    Log.e("ENTRO EN RUTA", "0");
                    btnComenzar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                    btnComenzar.setEnabled(false);
                    btnPendiente.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                    btnPendiente.setEnabled(false);
                    btnTerminar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                    btnTerminar.setEnabled(false);
                    btnAgregarFoto.setEnabled(false);
                    btnPausa.setEnabled(false);
                    btnPausa.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                    etReporte.setEnabled(false);
                    etSolucion.setEnabled(false);
                } else {
                    Log.e("ENTRO EN RUTA", "1");
                    btnTerminar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                    btnTerminar.setEnabled(false);
                    btnPausa.setEnabled(false);
                    btnPausa.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                }
            } else if (TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("PROCESO")) {
                Log.e("ENTRO EN PROCESP", "");
                btnComenzar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                btnComenzar.setEnabled(false);
                btnPendiente.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                btnPendiente.setEnabled(false);
                btnPausa.setBackgroundResource(R.drawable.fondo_boton_pendiente);
                btnPausa.setEnabled(true);
            } else if (TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("PAUSA")) {
                Log.e("ENTRO PAUSA", "");
                btnComenzar.setBackgroundResource(R.drawable.fondo_boton_start);
                btnComenzar.setEnabled(true);
                btnTerminar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                btnTerminar.setEnabled(false);
                btnPausa.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                btnPausa.setEnabled(false);
                btnPendiente.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                btnPendiente.setEnabled(false);
                tvBtnComenzar.setText(getActivity().getResources().getString(R.string.reanudar));
            } else if (TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("PENDIENTE")) {
                layBotones.setVisibility(View.GONE);
                btnAgregarFoto.setEnabled(false);
                etReporte.setEnabled(false);
                etSolucion.setEnabled(false);
            } else if (TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("FINALIZADO")) {
                Log.e("ENTRO EN FINALIZADO", "");
                layBotones.setVisibility(View.GONE);
                etReporte.setText(TicketCompleto.tic.getReporteTicket().getDescripcion());
                etReporte.setEnabled(false);
                btnAgregarFoto.setVisibility(View.GONE);
                etSolucion.setText(TicketCompleto.tic.getReporteTicket().getSolucion());
                etSolucion.setEnabled(false);
                int tamañoList=TicketCompleto.tic.getReporteTicket().getUrlFotos().size();
                Log.e("TAMAÑO LISTA",""+tamañoList);
                // With no stored URLs the list stays empty and no refresh is needed; with, say,
                // three, all three are appended before a single notifyDataSetChanged.
                if(tamañoList>0) {
                    for (int a = 0; a < tamañoList; a++) {
                        Log.e("URL_IMAGEN", TicketCompleto.tic.getReporteTicket().getUrlFotos().get(a));
                        listUrls.add(TicketCompleto.tic.getReporteTicket().getUrlFotos().get(a));
                    }
                    adapter.notifyDataSetChanged();
                }
                Log.e("TAMAÑO LISTA",""+adapter.getItemCount());
            }
        }

    }

    /**
     * Requests CAMERA under request code 100. A grant sets permisoCamera and opens the camera
     * straight away. Both denial callbacks re-enable the photo button that onClick disabled, so
     * the user can try again.
     */
    private void solicitarPermisoCamara() {
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.CAMERA}, 100);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.d("ERROR","onPermissionGranted() called");
                permisoCamera=true;
                CapturarFoto(Menu.idUser);
            }

            @Override
            public void onPermissionDenied() {
                Log.d("ERROR","onPermissionDenied() called");
                btnAgregarFoto.setEnabled(true);
            }

            @Override
            public void onPermissionDeniedBySystem() {
                Log.d("ERROR","onPermissionDeniedBySystem() called");
                btnAgregarFoto.setEnabled(true);
            }
        });
    }

    /**
     * The helper exists only after the first photo click, hence the null check; once it exists,
     * results are forwarded to it so its callbacks fire.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each branch disables its own button first to prevent a double submission; the request
     * callbacks enable it again when the request fails.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Start goes through guardarUbi(1); only if the location record succeeds does
            // empezarTicket send the status change.
            case R.id.layoutComenzar:
                initProgress();
                btnComenzar.setEnabled(false);
                guardarUbi(1);
                break;
            case R.id.layoutTerminar:
                Log.e("Si clickeo terminar","Si cleckeo");
                // Finishing needs at least one captured photo and survey data. With an empty
                // listFotos the fotos_vacias message is shown; with photos but no survey data,
                // error_encuesta is shown. In both cases no dialog is opened and the button stays
                // usable.
                if(listFotos.size()>0) {
                    if(TicketCompleto.datosEncuesta) {
                        initProgress();
                        btnTerminar.setEnabled(false);
                        guardarUbi(2);
                    } else {
                        snack=new ShowSnacky(laySnacky,getResources().getString(R.string.error_encuesta),0,2);
                        btnTerminar.setEnabled(true);
                    }
                } else {
                    snack=new ShowSnacky(laySnacky,getResources().getString(R.string.fotos_vacias),0,2);
                    btnTerminar.setEnabled(true);
                }
                break;
            // Pause relabels the start button as resume right away, before the reply, then sends
            // PAUSA directly with no location record.
            case R.id.layoutPausa:
                btnPausa.setEnabled(false);
                initProgress();
                tvBtnComenzar.setText(getActivity().getResources().getString(R.string.reanudar));
                pausaTicket();
                break;
            // Pending sends PENDIENTE directly, without a location record.
            case R.id.layoutPendiente:
                btnPendiente.setEnabled(false);
                btnPendiente.setEnabled(false);
                initProgress();
                pendienteTicket();
                break;
            // If permission was granted earlier in this instance, the camera opens at once;
            // otherwise the permission request runs first. onActivityResult or a denial callback
            // re-enables the button.
            case R.id.layoutAgregarFoto:
                btnAgregarFoto.setEnabled(false);
                if(permisoCamera){
                    CapturarFoto(Menu.idUser);
                } else {
                    btnAgregarFoto.setEnabled(false);
                    solicitarPermisoCamara();
                }

                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("nameFile", nameFile);
    }

    /**
     * Names the photo "<id>_yyyyMMdd_HHmmss.jpg" from the given id and the current time, in a
     * fixed folder under external storage. It asks the camera to write the full-size image to that
     * file through EXTRA_OUTPUT. The result comes back to onActivityResult with request code 1.
     * Both callers pass Menu.idUser as the id.
     */
    private void CapturarFoto(String idcliente) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //ruta de almacenamiento
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        nameFile=idcliente+"_"+timeStamp+".jpg";

        File imagesFolder = new File(Environment.getExternalStorageDirectory(),
                "NovaTrackfotos");

        //creamos la carpeta si no esta creada
        imagesFolder.mkdirs();
        image = new File(imagesFolder,nameFile);
        // A file Uri pointing at the target photo, so the camera app writes the image where
        // onActivityResult will look for it.
        Uri uriSavedImage = Uri.fromFile(image);
        Log.e("IMAGEN CAPTURADA",nameFile+"__"+uriSavedImage);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        startActivityForResult(cameraIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK processes a photo. A cancelled capture skips to the
        // final line, which re-enables the button.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Log.e("ENTRA","IF");
            btnAgregarFoto.setEnabled(true);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Subsampling keeps the in-memory bitmap smaller than the full-size file the camera
            // left on disk.
            options.inSampleSize = 3;

            // The path is rebuilt from nameFile in the same form CapturarFoto used, so it still
            // points at the camera's file even when the fragment was recreated while the camera
            // was open.
            selectedImage = Environment.getExternalStorageDirectory()+"/NovaTrackfotos/"+nameFile;
            listUrls.add(selectedImage);
            Log.e("IMAGEN OBTENIDA",selectedImage);
            Bitmap bMap= BitmapFactory.decodeFile(selectedImage,options);

            if(bMap!=null) {
                Log.e("FOTO", "" + bMap);

                int ancho=bMap.getWidth();
                int alto=bMap.getHeight();

                // Rotation is chosen only by shape. A landscape or square bitmap, for example 1333
                // by 1000, is turned 90 degrees into 1000 by 1333; a portrait one is kept as it
                // is.
                if(ancho>alto||ancho==alto) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
                }
                // Appended in capture order; terminarTicket uploads them in this order as
                // fileset[1], fileset[2] and so on.
                listFotos.add(bMap);

                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(),"Error al capturar la imagen, intenta de nuevamente",Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every result, including a cancelled capture or another request code, so the
        // photo button always comes back after the camera closes.
        btnAgregarFoto.setEnabled(true);
    }

    /**
     * Builds a fresh, cancellable dialog with a transparent window and the custom progress layout,
     * and stores it in p; cancelling it only hides the dialog, and any request already sent keeps
     * running.
     */
    private void initProgress(){
        p=new ProgressDialog(getActivity());
        p.setIndeterminate(false);
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        p.show();
        p.setContentView(R.layout.dialog_progres);
    }

    /**
     * Sends the start or resume status change. On success, start and pending are greyed, pause and
     * finish are enabled, and enRuta becomes 0 both in preferences and in Menu. A snackbar then
     * shows the ticket's estimated hours. On any failure the start button is enabled again.
     */
    private void empezarTicket() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tickets.example/ticket_update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP EMPEZAR", response);
                        // The reply may arrive after the fragment has left its activity; returning
                        // early avoids getResources and view updates on a detached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            // The dialog is dismissed before parsing, so it closes even when the
                            // body is not valid JSON.
                            p.dismiss();
                            JSONObject resp = new JSONObject(response);
                            // getString coerces the value, so a JSON boolean true and the string
                            // "true" both count as success.
                            if (resp.getString("success").equals("true")) {
                                btnComenzar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                btnComenzar.setEnabled(false);
                                btnPendiente.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                btnPendiente.setEnabled(false);
                                btnPausa.setBackgroundResource(R.drawable.fondo_boton_pendiente);
                                btnPausa.setEnabled(true);
                                btnTerminar.setBackgroundResource(R.drawable.fondo_boton_terminar);
                                btnTerminar.setEnabled(true);
                                editor.putInt("enRuta",0);
                                editor.apply();
                                Menu.enRuta=0;
                                snack=new ShowSnacky(laySnacky,getResources().getString(R.string.ticket_iniciado)+" "+TicketCompleto.tic.getTiempoEstimado()+"hrs",1,2);
                            } else {
                                btnComenzar.setEnabled(true);
                                snack=new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        p.dismiss();
                        btnComenzar.setEnabled(true);
                        snack=new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("trabajador_id", Menu.idUser);
                params.put("tr_username", Menu.tr_username);
                params.put("grupo_comercial_id", Menu.grupo_comercial_id);
                params.put("ticket_id", TicketCompleto.tic.getNumTicket());
                params.put("ub_latitud", Menu.latitud);
                params.put("ub_longitud", Menu.longitud);

                // The status sent depends on the start button's label. If it reads the resume
                // string, set either by status PAUSA or by a pause click, REANUDAR is sent;
                // otherwise PROCESO is sent.
                if (tvBtnComenzar.getText().equals(getActivity().getResources().getString(R.string.reanudar))) {
                    params.put("tic_estatus", "REANUDAR");
                } else {
                    params.put("tic_estatus", "PROCESO");
                }
                return params;
            }
        };

        MySocialMediaSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Marks the ticket pending. On success, pending and start are greyed and start is disabled,
     * while pending stays disabled from the click. A refusal or network error enables pending
     * again.
     */
    private void pendienteTicket() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tickets.example/ticket_update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP PENDIENTE", response);
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            p.dismiss();
                            JSONObject resp = new JSONObject(response);
                            if (resp.getString("success").equals("true")) {
                                btnPendiente.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                btnComenzar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                btnComenzar.setEnabled(false);
                                snack=new ShowSnacky(laySnacky,getResources().getString(R.string.ticket_pendiente),1,2);
                            } else {
                                btnPendiente.setEnabled(true);
                                snack=new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        p.dismiss();
                        btnPendiente.setEnabled(true);
                        snack=new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("trabajador_id", Menu.idUser);
                params.put("tr_username", Menu.tr_username);
                params.put("grupo_comercial_id", Menu.grupo_comercial_id);
                params.put("ticket_id", TicketCompleto.tic.getNumTicket());
                params.put("tic_estatus", "PENDIENTE");
                params.put("ub_latitud", Menu.latitud);
                params.put("ub_longitud", Menu.longitud);

                return params;
            }
        };

        MySocialMediaSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Pauses the ticket. On success, start is enabled (already labelled resume), finish and
     * pending are disabled, pause stays disabled and greyed, and enRuta becomes 1 in preferences
     * and in Menu. On failure pause is enabled again, but the resume label set by the click stays.
     */
    private void pausaTicket() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tickets.example/ticket_update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP PAUSA", response);
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            p.dismiss();
                            JSONObject resp = new JSONObject(response);
                            if (resp.getString("success").equals("true")) {
                                snack=new ShowSnacky(laySnacky,getResources().getString(R.string.ticket_pausa),1,2);
                                btnPausa.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                btnTerminar.setEnabled(false);
                                btnTerminar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                btnComenzar.setBackgroundResource(R.drawable.fondo_boton_start);
                                btnComenzar.setEnabled(true);
                                btnPendiente.setEnabled(false);
                                btnPendiente.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                                editor.putInt("enRuta",1);
                                editor.apply();
                                Menu.enRuta=1;
                            } else {
                                btnPausa.setEnabled(true);
                                snack=new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        p.dismiss();
                        btnPausa.setEnabled(true);
                        snack=new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("trabajador_id", Menu.idUser);
                params.put("tr_username", Menu.tr_username);
                params.put("grupo_comercial_id", Menu.grupo_comercial_id);
                params.put("ticket_id", TicketCompleto.tic.getNumTicket());
                params.put("tic_estatus", "PAUSA");
                params.put("ub_latitud", Menu.latitud);
                params.put("ub_longitud", Menu.longitud);

                return params;
            }
        };

        MySocialMediaSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Records the worker's location, tagged by tipo: 1 for starting, 2 for finishing and 3 for
     * pending. Only after the server accepts it does the matching status request run. The click's
     * dialog in p stays open across that chain, so the follow-up request closes it, or
     * terminarTicket replaces it. A tipo outside 1 to 3 sends no ub_tipo and chains nothing.
     */
    private void guardarUbi(final int tipo){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tickets.example/trabajadores_ruta",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.getString("success").equals("true")) {
                                if(tipo==1) {
                                    empezarTicket();
                                } else if(tipo==2){
                                    // doInBackground reads params[0] to params[11] by position, so
                                    // inserting or reordering an argument here shifts every
                                    // multipart field. NumFiles is the number of bitmaps in listFotos,
                                    // the photos that are sent.
                                    new terminarTicket().execute(Menu.idUser,Menu.tr_username,Menu.grupo_comercial_id,TicketCompleto.tic.getNumTicket(),"FINALIZADO", Menu.latitud,Menu.longitud,etReporte.getText().toString(),
                                            TicketCompleto.comentarios,listFotos.size()+"",TicketCompleto.nombre_persona_enc,etSolucion.getText().toString());
                                }
                                // This is a separate if rather than an else if, but tipo holds a
                                // single value, so at most one follow-up runs.
                                if(tipo==3) {
                                    pendienteTicket();
                                }
                            } else {
                                // The server refused the location record. The click's dialog is
                                // closed, the button disabled for this tipo is enabled again and no
                                // status request is sent.
                                p.dismiss();
                                if(tipo==1) {
                                    btnComenzar.setEnabled(true);
                                } else if(tipo==3) {
                                    btnPendiente.setEnabled(true);
                                } else if(tipo==2) {
                                    btnTerminar.setEnabled(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure closes the click's dialog, re-enables the button for
                        // this tipo and shows the location connection error; no status request
                        // follows.
                        if (!isAdded()) {
                            return;
                        }
                        p.dismiss();
                        if(tipo==1) {
                            btnComenzar.setEnabled(true);
                        } else if(tipo==3) {
                            btnPendiente.setEnabled(true);
                        } else if(tipo==2) {
                            btnTerminar.setEnabled(true);
                        }
                        snack=new ShowSnacky(laySnacky,getResources().getString(R.string.error_conexion_ubi),0,2);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("trabajador_id", Menu.idUser);
                params.put("tr_username", Menu.tr_username);
                params.put("grupo_comercial_id", Menu.grupo_comercial_id);
                // ticket_id is sent empty, so the location record carries worker, group, type and
                // coordinates only.
                params.put("ticket_id", "");
                if(tipo==1) {
                    params.put("ub_tipo", "INICIO TICKET");
                }
                if(tipo==2) {
                    params.put("ub_tipo", "FIN TICKET");
                }
                if(tipo==3) {
                    params.put("ub_tipo", "PENDIENTE TICKET");
                }
                params.put("ub_latitud", Menu.latitud);
                params.put("ub_longitud", Menu.longitud);

                return params;
            }
        };

        MySocialMediaSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Sends the finish as a multipart POST on a background thread. Its parts are the photos, the
     * survey answers, the signature from TicketCompleto.imgFirma and the twelve positional string
     * arguments. The result is true only when the server reports success, which also fills
     * nextTicket for onPostExecute.
     */
    class terminarTicket extends AsyncTask<String,String,Boolean> {
        String response="";
        String error="";
        HashMap<String, String> postDataParams;
        String responseString = null;
        /**
         * Unlike initProgress, this dialog cannot be cancelled by the user, so it stays until
         * onPostExecute dismisses it. It closes and replaces the click's dialog in p, so the later
         * dismiss calls reach this dialog.
         */
        @Override
        protected void onPreExecute() {
            p.dismiss();
            p=new ProgressDialog(getActivity());
            p.setIndeterminate(false);
            p.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            p.setCancelable(false);
            p.show();
            p.setContentView(R.layout.dialog_progres);
        }
        @Override
        protected Boolean doInBackground(String...params) {
            boolean fa=false;
            // A new client per upload; its connection manager is shut down after the body has been
            // read or the request has failed.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://tickets.example/ticket_update");
            MultipartEntity mpEntity = new MultipartEntity();
            try {
                // Each bitmap is compressed as a quality-100 JPEG under a 1-based part name. With
                // three photos, the parts are fileset[1], fileset[2] and fileset[3], and NumFiles
                // is "3".
                for (int j = 0; j < listFotos.size(); j++) {
                    Bitmap bMap=listFotos.get(j);
                    bMap=Bitmap.createScaledBitmap(bMap,bMap.getWidth() / 1, bMap.getHeight() /1,false);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] data = bos.toByteArray();
                    mpEntity.addPart("fileset[" + (j + 1) + "]", new ByteArrayBody(data, "image/jpeg", "fileset[" + (j + 1) + "].jpg"));
                    Log.e("FOTO AGREGADA", "fileset[" + (j + 1) + "]");
                }
                // Añadir encuesta
                for (int j = 0; j < TicketCompleto.tic.getEncuesta().getPreguntas().size(); j++) {
                    // One part per survey question, named by its id with the value as text. A
                    // question with id 7 and value 4.0 becomes the part evaluacion_7 holding
                    // "4.0".
                    String evaluacion = "evaluacion_"+TicketCompleto.tic.getEncuesta().getPreguntas().get(j).getId();
                    float valor = TicketCompleto.tic.getEncuesta().getPreguntas().get(j).getValor();
                    Log.e("ID", "" + (evaluacion+" valor:"+valor));
                    mpEntity.addPart(evaluacion ,new StringBody(""+valor));
                }
                //añadimos la firma
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The signature bitmap is taken from TicketCompleto as it is when the task runs
                // and is sent as a JPEG named firma.jpg.
                TicketCompleto.imgFirma.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] data = bos.toByteArray();
                mpEntity.addPart("firma",new ByteArrayBody(data, "image/jpeg", "firma.jpg"));

                Log.e("LAT LONG",""+(params[5]+" "+params[6]));
                mpEntity.addPart("trabajador_id", new StringBody(params[0]));
                mpEntity.addPart("tr_username", new StringBody(params[1]));
                mpEntity.addPart("grupo_comercial_id", new StringBody(params[2]));
                mpEntity.addPart("ticket_id", new StringBody(params[3]));
                mpEntity.addPart("tic_estatus", new StringBody(params[4]));
                mpEntity.addPart("ub_latitud", new StringBody(params[5]));
                mpEntity.addPart("ub_longitud", new StringBody(params[6]));
                // The four free-text fields use UTF-8 explicitly; the other string parts use
                // StringBody's default charset.
                mpEntity.addPart("rt_descripcion", new StringBody(params[7], Charset.forName("UTF-8")));
                mpEntity.addPart("encu_comentarios", new StringBody(params[8], Charset.forName("UTF-8")));
                mpEntity.addPart("NumFiles", new StringBody(params[9]));
                mpEntity.addPart("encu_nombre_cliente", new StringBody(params[10], Charset.forName("UTF-8")));
                mpEntity.addPart("rt_solucion", new StringBody(params[11], Charset.forName("UTF-8")));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                httppost.setEntity(mpEntity);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();
                responseString = EntityUtils.toString(r_entity);
                Log.e("resultado_UPLOADFOTO",responseString);

            } catch (IOException e) {
                e.printStackTrace();
            }
            httpclient.getConnectionManager().shutdown();
            // A null body means the execute or read step threw, and the task records this in
            // internet. A body that is not JSON leaves the result false and internet unchanged.
            if(responseString==null){
                internet=1;
            } else {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // The ticket_id in a successful reply becomes the next current ticket; a
                    // refusal keeps the server's msg in error.
                    if(json.getString("success").equals("true")) {
                        nextTicket=json.getString("ticket_id");
                        fa=true;
                    } else {
                        fa=false;
                        error=json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return fa;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // Closes the non-cancellable dialog from onPreExecute on both outcomes.
            p.dismiss();
            if(result) {
                p.dismiss();
                snack=new ShowSnacky(laySnacky,getResources().getString(R.string.ticket_terminado),1,2);
                btnTerminar.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                btnTerminar.setEnabled(false);

                // The new current ticket id and enRuta 1 are written to preferences and mirrored
                // in Menu's static fields, so code reading either source sees the same state.
                editor.putString("ticket_current_id",nextTicket);
                editor.putInt("enRuta",1);
                editor.apply();

                Menu.ticket_current_id=nextTicket;
                Menu.enRuta=1;
                Log.e("SE CAMBIO ESTADO","EN RUTA "+Menu.enRuta);

                // The activity closes about 1.5 s after success, while the confirmation snackbar
                // is visible. finish is called in finally, so an interrupted sleep still closes
                // it. The activity is taken now, since the fragment may be detached by then.
                final Activity actividad = getActivity();
                Thread timerThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            actividad.finish();
                        }
                    }
                };
                timerThread.start();
            } else {
                // On failure the finish button comes back, and the same error_ws message is shown
                // whether or not a response body arrived.
                btnTerminar.setEnabled(true);
                if( internet==1) {
                    p.dismiss();
                    snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                } else {
                    snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                }
            }
        }
    }

    /**
     * Shows the captured bitmaps when any exist, otherwise the stored URL strings, and
     * getItemCount follows the same rule. With 0 bitmaps and 4 URLs, the grid has 4 cells loaded
     * through Picasso. With 2 bitmaps, it has 2 cells, whatever urls holds.
     */
    public class AdapterFotos extends RecyclerView.Adapter<AdapterFotos.ViewHolder> implements View.OnClickListener {
        private View.OnClickListener listener;
        ArrayList<Bitmap> items;
        ArrayList<String> urls;
        Activity activity;
        public AdapterFotos(ArrayList<Bitmap> items,ArrayList<String> urls,Activity activity) {
            this.activity=activity;
            this.items = items;
            this.urls=urls;
        }
        @Override
        public int getItemCount() {
            return items.size() > 0 ? items.size() : urls.size();
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_foto_grid, viewGroup, false);
            // Every cell forwards its clicks to the listener registered through
            // setOnClickListener; while none is registered, clicks do nothing.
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
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            Log.e("CONTIENE","VIEW HOLDER");
            if(items.size()>0) {
                Log.e("CONTIENE", "BITMAPS "+items.size());
                // The holder's current position indexes listFotos directly, since the item count
                // equals its size while it is non-empty.
                viewHolder.imgFotoTicket.setImageBitmap(items.get(viewHolder.getPosition()));
            } else if(urls.size()>0) {
                Log.e("CONTIENE", "URLS "+urls.size());
                // Reached only when there are no bitmaps, for example on a finished ticket;
                // Picasso loads the string at this position asynchronously into the cell's image.
                Picasso.with(getActivity()).load(urls.get(viewHolder.getPosition())).into(viewHolder.imgFotoTicket);
            }
        }

        /**
         * Caches the cell's ImageView so binding does not repeat the view lookup.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            public ImageView imgFotoTicket;
            private View.OnClickListener listener;

            public ViewHolder(View v) {
                super(v);
                imgFotoTicket= (ImageView) v.findViewById(R.id.imageFototicket);
            }
        }
    }
}
