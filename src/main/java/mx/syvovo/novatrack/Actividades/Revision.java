/*
 * Loads the logged-in worker's assets from a web service and lists them, each with the services
 * parsed from the same response. The user, username and commercial group ids come from default
 * shared preferences and are sent as POST parameters. Each JSON asset becomes an Activo holding a
 * list of Servicio, and rows are added to the shared list that the inner adapter reads directly.
 * Tapping an asset that has services hands it to Revision2 through the static ComunicadorObjetos
 * holder. Pull-to-refresh and onRestart clear the list and repeat the request behind a fresh
 * progress dialog.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mx.syvovo.novatrack.Objetos.Activo;
import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.Objetos.Servicio;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Revision extends AppCompatActivity {

    ArrayList<Activo> listActivos= new ArrayList<>();
    RecyclerView recycler;
    AdapterRevision adapter;
    ProgressDialog p;
    SwipeRefreshLayout refresh;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    LinearLayout laySnacky;
    String idUser,tr_username,grupo_comercial_id;
    boolean terminado= false;
    ShowSnacky snack;
    ArrayList<Bitmap> listBitmap;
    ArrayList<String> listUrls;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revision);

        // Records this screen as the active one in a static field other classes can read.
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.Revision";
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // Missing preferences default to empty strings, which are still sent to the service as
        // they are.
        idUser = prefs.getString("idUser","");
        tr_username = prefs.getString("tr_username","");
        grupo_comercial_id = prefs.getString("grupo_comercial_id","");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.opcMenu5));

        initElements();
        initProgress();
        getActivos();

    }
    private void initElements(){

        recycler= (RecyclerView)findViewById(R.id.recyclerRevActivos);
        LinearLayoutManager lmanager= new LinearLayoutManager(this);
        laySnacky = (LinearLayout)findViewById(R.id.laySnackRevision);
        recycler.setLayoutManager(lmanager);
        adapter= new AdapterRevision(listActivos,this);
        recycler.setAdapter(adapter);
        refresh = (SwipeRefreshLayout)findViewById(R.id.RefreshRevision);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getChildPosition maps the tapped row view back to its index in listActivos. Only
                // assets with a non-null, non-empty service list open the next screen; the rest
                // get a snackbar.
                if(listActivos.get(recycler.getChildPosition(v)).getListServicios()!=null && listActivos.get(recycler.getChildPosition(v)).getListServicios().size()>0){
                    // Revision2 reads this object back in its onCreate, so it must be stored
                    // before startActivity.
                    ComunicadorObjetos.setObjeto(listActivos.get(recycler.getChildPosition(v)));
                    startActivity(new Intent(Revision.this,Revision2.class));

                }
                else {

                    snack= new ShowSnacky(laySnacky,getResources().getString(R.string.no_servicios),
                            0, 2);
                }


            }
        });
    }
    /**
     * Reloads from scratch: the list is emptied and the adapter notified so stale rows vanish
     * before new data arrives. The old dialog is dismissed before initProgress replaces p,
     * otherwise it would stay on screen with no reference. The swipe spinner stops at once, and
     * the dialog shows progress while the request runs.
     */
    void refreshItems() {
        System.out.println("Refrescando");
        listActivos.clear();
        adapter.notifyDataSetChanged();
        p.dismiss();
        initProgress();
        getActivos();
        refresh.setRefreshing(false);
    }
    /**
     * Sends one POST request and fills listActivos from its response. Both the success and the
     * error callback dismiss the dialog that initProgress opened just before this call.
     */
    private void getActivos(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://tracker.example/activos_getActivos",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        p.dismiss();
                        Log.e("RESP TIC DIA",response);
                        try {
                            JSONObject obj= new JSONObject(response);
                            // The flag is compared as the text "true", so any other value,
                            // including a missing success state, shows the web service error
                            // snackbar.
                            if(obj.getString("success").equals("true"))
                            {
                                JSONArray array = obj.getJSONArray("activos");
                                // An empty "activos" array shows the no-assets snackbar instead of
                                // an empty list. A missing key throws instead and ends at the
                                // JSONException handler.
                                if(array!=null && array.length()>0){
                                    for(int i=0;i<array.length();i++){

                                        JSONObject objAct = array.getJSONObject(i);

                                        Activo activo = new Activo();
                                        activo.setId(objAct.getString("id"));
                                        activo.setNombre(objAct.getString("act_descripcion"));
                                        JSONObject objCat = objAct.getJSONObject("categoria");
                                        activo.setCategoria(objCat.getString("cat_descripcion"));
                                        // The response carries no responsible person, so each
                                        // asset gets an empty one.
                                        activo.setResponsable("");

                                        ArrayList<Servicio> Servicios = new ArrayList<>();
                                        JSONArray arrayServ = objAct.getJSONArray("servicios");
                                        if(arrayServ!=null && arrayServ.length()>0){
                                            for(int k=0;k<arrayServ.length();k++){

                                                JSONObject objServ = arrayServ.getJSONObject(k);
                                                Servicio ri = new Servicio();
                                                ri.setId(objServ.getString("id"));
                                                String f = objServ.getString("fecha_proxima");
                                                Log.e("FECHA_I",f);
                                                // The service sends dates as yyyy-MM-dd; they are
                                                // shown as dd/MM/yyyy, moving the day first and the
                                                // year last.
                                                SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd") ;
                                                SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                                                try {
                                                    Date date = parseador.parse(f);
                                                    f = formateador.format(date);
                                                    Log.e("F",f);


                                                    ri.setFechaProxima(f);
                                                } catch (ParseException e2) {
                                                    e2.printStackTrace();
                                                }
                                                ri.setTiempoRestante(objServ.getString("proximo"));
                                                ri.setHoraInicio(objServ.getString("hora"));
                                                ri.setTolerancia(objServ.getString("tiempo"));
                                                ri.setFlagFotos(objServ.getInt("fotos"));
                                                ri.setFlagDatos(objServ.getInt("datos"));
                                                // flag_visible decides in Revision2 whether a
                                                // service can be opened.
                                                ri.setFlagVisible(objServ.getInt("flag_visible"));
                                                JSONObject objDescrip = objServ.getJSONObject("descripcion");
                                                ri.setNombre(objDescrip.getString("serv_descripcion"));

                                                Servicios.add(ri);
                                            }
                                        }
                                        activo.setListServicios(Servicios);
                                        listActivos.add(activo);
                                        // Notifying after each asset shows it right away, so
                                        // assets parsed before a later failure stay listed.
                                        adapter.notifyDataSetChanged();

                                    }
                                }
                                else{
                                    snack= new ShowSnacky(laySnacky,getResources().getString(R.string.no_activos),
                                            0, 2);
                                }
                            }
                            else{
                                snack= new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),
                                        0, 2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures dismiss the dialog and show the same snackbar as an
                // unsuccessful reply.
                p.dismiss();
                snack= new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),
                        0, 2);
            }
        })
        { @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Volley sends these values as the form-encoded body of the POST.
            Map <String,String> params = new HashMap<>();
            params.put("trabajador_id",idUser);
            params.put("tr_username",tr_username);
            params.put("grupo_comercial_id",grupo_comercial_id);
            return params;
        }
        };
        // The request goes into the queue kept by the app-wide singleton, which runs it off the
        // main thread.
        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Creates a new dialog on each call and stores it in p, which the response callbacks dismiss.
     * The custom layout is set after show so it replaces the content the dialog builds when shown.
     * The transparent window leaves only that layout visible. Being cancelable, the back key can
     * close it before the reply.
     */
    private void initProgress(){
        p= new ProgressDialog(Revision.this);
        p.setIndeterminate(false);
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        p.show();
        p.setContentView(R.layout.dialog_progres);
    }
    /**
     * Binds id, name and category of each Activo in the activity's own list. The adapter is the
     * click listener of every row view and forwards clicks to the listener set by the activity.
     */
    private class AdapterRevision extends RecyclerView.Adapter<AdapterRevision.ViewHolder> implements View.OnClickListener{

        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView tvNombre,tvId,tvCategoria,tvResponsable;
            ImageView imgVer;
            public View.OnClickListener listener ;
            public ViewHolder(View v){
                super(v);
                tvId = (TextView)v.findViewById(R.id.tvIdActivo);
                tvNombre = (TextView)v.findViewById(R.id.tvNombreActivo);
                tvCategoria = (TextView)v.findViewById(R.id.tvCategoriaActivo);

            }
        }
        Activity activity;
        ArrayList<Activo> items;
        public AdapterRevision(ArrayList<Activo> items,Activity activity){
            this.activity = activity;
            this.items = items;
        }
        @Override
        public int getItemCount() {
            return items.size();
        }
        public AdapterRevision.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_activo,viewGroup,false);
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The holder's current position is read from items, the same list the activity fills
            // and clears.
            holder.tvId.setText(items.get(holder.getPosition()).getId());
            holder.tvCategoria.setText(items.get(holder.getPosition()).getCategoria());
            holder.tvNombre.setText(items.get(holder.getPosition()).getNombre());

        }
        public View.OnClickListener listener ;
        public void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;
        }
        @Override
        public void onClick(View view) {
            // Clicks are ignored until the activity has set a listener.
            if (listener!=null){ listener.onClick(view);
            }
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshItems();
    }
}
