/*
 * Lists the day's pickups and deliveries for the signed-in worker. onCreate reads the worker id,
 * username and group id that Login stored in the default preferences, shows a progress dialog, and
 * posts those values to the pickups service. onRestart and swipe-to-refresh repeat the same steps:
 * clear the list, show the dialog, send the request. parsePickups rebuilds the list and the
 * adapter from each answer and calls verificar to set the static ticket fields. It then wires item
 * taps to open ListaPickupDetalle, but only when Menu.enRuta is not 0. Every request callback
 * dismisses the dialog held in p, so initProgress must run before getPickUpsDia.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.Dialogos;
import mx.syvovo.novatrack.Objetos.Encuesta;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.Objetos.PickUp;
import mx.syvovo.novatrack.Objetos.Pregunta;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupDelivery extends AppCompatActivity {

    LinearLayout layout;
    RecyclerView recycler;
    SwipeRefreshLayout refresh;
    /**
     * Stays null until the first successful list arrives, which is why onRestart and refreshItems
     * check it before notifying.
     */
    AdaptadorPickup adapter;
    SharedPreferences prefs;
    /**
     * The same list object is handed to each new adapter, so clearing it here also empties what
     * the adapter shows.
     */
    ArrayList<PickUp> listPickups;
    ShowSnacky snack;
    /**
     * These default to empty text when no login has stored them, and are then sent as empty
     * parameters.
     */
    String idUser = "", tr_username, grupo_comercial_id;
    ProgressDialog p;

    ArrayList<Pregunta> listPreguntas = new ArrayList<>();
    Encuesta encGral;

    /**
     * These are static, so they keep their values across instances of this screen. verificar sets
     * them again from each load, to 0 when no pickup matches.
     */
    static int ticket = 0, pickupActualId = 0;
    static String pickupActualEstatus = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_delivery);
        // Records this screen as the active one in a shared static field.
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.PickupDelivery";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.opcMenu10));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        idUser = prefs.getString("idUser","");
        tr_username = prefs.getString("tr_username","");
        grupo_comercial_id = prefs.getString("grupo_comercial_id","");
        initElements();
        initProgress();
        getPickUpsDia();
    }

    /**
     * listPickups is created here, before any request can fill it. The recycler has no adapter
     * until parsePickups sets one.
     */
    private void initElements() {
        refresh=(SwipeRefreshLayout)findViewById(R.id.RefreshPickup);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        layout = (LinearLayout)findViewById(R.id.laySnackpickup);
        listPickups = new ArrayList<>();

        recycler = (RecyclerView)findViewById(R.id.recyclerPickup);
        LinearLayoutManager lmanager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lmanager);
    }

    /**
     * Runs when the user returns from another screen, such as ListaPickupDetalle, so status
     * changes made there are loaded again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The list is emptied while it reloads, and the list view is told so.
        listPickups.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        initProgress();
        getPickUpsDia();
    }

    /**
     * The old dialog is dismissed before p is replaced; otherwise it would stay on screen with
     * nothing left to dismiss it. The swipe spinner stops at once, and the progress dialog stands
     * in for it until the answer comes.
     */
    void refreshItems() {
        System.out.println("Refrescandoooooo");
        listPickups.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        p.dismiss();
        initProgress();
        getPickUpsDia();
        refresh.setRefreshing(false);
    }

    /**
     * Cancelable, with a transparent background. The custom layout is set after show so it
     * replaces the dialog's own content.
     */
    private void initProgress(){
        p = new ProgressDialog(this);
        p.setIndeterminate(false);
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        p.show();
        p.setContentView(R.layout.dialog_progres);
    }

    /**
     * The toolbar's up arrow acts like the back key and closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }


    /**
     * On a network error the dialog closes and a generic snackbar appears, and the list stays
     * empty because each caller cleared it first.
     */
    private void getPickUpsDia(){
        Log.e("URL Pickups","https://tracking.example/pickups_delivery_dia");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://tracking.example/pickups_delivery_dia",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        p.dismiss();
                        Log.e("RESP Pickups DIA",response);
                        parsePickups(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        p.dismiss();
                        snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("trabajador_id",idUser);
                params.put("tr_username",tr_username);
                params.put("grupo_comercial_id",grupo_comercial_id);
                return params;
            }
        };
        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The pickups array is read before success is checked, so an answer without it falls into the
     * catch and shows the generic error.
     */
    private void parsePickups(String response){
        // Each answer replaces the list, also when an earlier refresh answers late.
        listPickups.clear();
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("pickups");
            if(obj.getString("success").equals("true")) {
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objPickup = array.getJSONObject(i);
                        PickUp Pickup = new PickUp();
                        Pickup.setId(objPickup.getString("id"));
                        Pickup.setTable_id(objPickup.getString("table_id"));
                        // The value is expected as a date, a space, then a time. The date is the
                        // text before the first space.
                        String tiempoProgramado = objPickup.getString("pickup_fecha_hora_programado");
                        String f  = tiempoProgramado.substring(0,tiempoProgramado.indexOf(" "));
                        // The date is parsed as year-month-day and written back as day/month/year.
                        SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                        // An all-zero date cannot be parsed, so it is stored unchanged.
                        if(!f.equals("0000-00-00")){
                            try {
                                Date date = parseador.parse(f);
                                f = formateador.format(date);
                                Log.e("F",f);
                                Pickup.setFecha(f);
                            } catch (ParseException e) {
                                // On a parse error the date is logged and left unset on this
                                // pickup.
                                e.printStackTrace();
                            }
                        }
                        else{
                            Pickup.setFecha(f);
                        }
                        // The time is everything after the first space.
                        Pickup.setHora(tiempoProgramado.substring(
                                tiempoProgramado.indexOf(" ")+1,tiempoProgramado.length()));
                        Pickup.setPickup_estatus(objPickup.getString("pickup_estatus"));
                        Pickup.setPickup_detalle(objPickup.getString("pick_up_detalle"));
                        // encuesta is read from the top-level object, so every pickup in one
                        // answer gets the same value.
                        Pickup.setEncuesta(obj.getString("encuesta"));
                        // Only the first client entry is used. An empty array leaves the client
                        // unset.
                        JSONArray arrayCliente = objPickup.getJSONArray("cliente");
                        if (arrayCliente != null && arrayCliente.length() > 0) {
                            JSONObject cliente = arrayCliente.getJSONObject(0);
                            Pickup.setCliente(cliente.getString("cl_razon_social"));
                        }
                        listPickups.add(Pickup);
                    }
                    // verificar runs before the dialogs below, so the ticket they read reflects
                    // this list.
                    verificar();
                    // A new adapter is built on every load over the same listPickups object.
                    adapter = new AdaptadorPickup(listPickups, PickupDelivery.this);
                    recycler.setAdapter(adapter);
                    adapter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("ruta", Menu.enRuta+"");
                            // While Menu.enRuta is 0, a tap only shows a warning and opens
                            // nothing.
                            if(Menu.enRuta ==0){
                                new Dialogos(PickupDelivery.this,getResources().getString(R.string.advertencia),
                                        getResources().getString(R.string.text2));
                            }else {
                                Intent detallePickup = new Intent(PickupDelivery.this, ListaPickupDetalle.class);
                                // The tapped row's position from getChildPosition is used as the
                                // index into listPickups. The same position is also passed as num.
                                detallePickup.putExtra("pickup_status", listPickups.get(recycler.getChildPosition(v)).getPickup_estatus());
                                detallePickup.putExtra("pickup_id", listPickups.get(recycler.getChildPosition(v)).getId());
                                detallePickup.putExtra("parceo", listPickups.get(recycler.getChildPosition(v)).getPickup_detalle());
                                detallePickup.putExtra("encuesta", listPickups.get(recycler.getChildPosition(v)).getEncuesta());
                                detallePickup.putExtra("num", recycler.getChildPosition(v));
                                startActivity(detallePickup);
                            }
                        }
                    });
                    // These dialogs appear only while Menu.tutorial is set. With enRuta at 0 a
                    // warning is shown. Otherwise the next-step message appears only when ticket
                    // is non-zero, with the id appended after a space; for example, ticket 7 shows
                    // text4 followed by " 7". Both buttons just close the dialog.
                    if (Menu.tutorial) {
                        if (Menu.enRuta == 0) {
                            LovelyStandardDialog dlg = new LovelyStandardDialog(this)
                                    .setTopColorRes(R.color.colorPrimary)
                                    .setButtonsColorRes(R.color.colorPrimary)
                                    .setIcon(R.drawable.icn_info)
                                    .setTitle(getResources().getString(R.string.advertencia))
                                    .setMessage(getResources().getString(R.string.text3));
                            dlg.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                                    .setNegativeButton(android.R.string.no, null)
                                    .show();
                        } else if (Menu.tutorial && ticket != 0) {
                            LovelyStandardDialog dlg = new LovelyStandardDialog(this)
                                    .setTopColorRes(R.color.colorPrimary)
                                    .setButtonsColorRes(R.color.colorPrimary)
                                    .setIcon(R.drawable.icn_info)
                                    .setTitle(getResources().getString(R.string.sig_paso))
                                    .setMessage(getResources().getString(R.string.text4) + " " + ticket);
                            dlg.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                                    .setNegativeButton(android.R.string.no, null)
                                    .show();
                        }
                    }
                }
                else{
                    // An empty list shows a warning dialog and a snackbar together.
                    new Dialogos(this,getResources().getString(R.string.advertencia),getResources().getString(R.string.text5));
                    snack = new ShowSnacky(layout,getResources().getString(R.string.no_tickets_asignados),0,3);
                }
            }
            else{
                // A success field other than the text true shows only the generic error.
                snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);
        }
    }

    /**
     * ticket becomes the id of the first pickup in RUTA, PROCESO or PAUSA. pickupActualId and
     * pickupActualEstatus come from the first pickup that is not FINALIZADO. For example, statuses
     * FINALIZADO (id 4), RUTA (id 7) and PAUSA (id 9) give ticket 7, pickupActualId 7 and
     * pickupActualEstatus RUTA. Ids must parse as integers.
     */
    public void verificar(){
        ticket = 0;
        pickupActualId = 0;
        pickupActualEstatus = "";
        for(PickUp pickUp: listPickups){
            Log.e("ESATDOS",pickUp.getPickup_estatus());
            if(pickUp.getPickup_estatus().equals("RUTA") || pickUp.getPickup_estatus().equals("PROCESO") || pickUp.getPickup_estatus().equals("PAUSA")){
                ticket = Integer.parseInt(pickUp.getId());
                break;
            }
        }
        for(PickUp pickUp: listPickups){
            Log.e("ESATDOS",pickUp.getPickup_estatus());
            // This condition holds for any status other than FINALIZADO.
            if(pickUp.getPickup_estatus().equals("PROCESO") || pickUp.getPickup_estatus().equals("PAUSA") || !pickUp.getPickup_estatus().equals("FINALIZADO")){
                pickupActualId = Integer.parseInt(pickUp.getId());
                pickupActualEstatus = pickUp.getPickup_estatus();
                break;
            }
        }
        // If no pickup matched, ticket is used as the fallback.
        if(pickupActualId == 0){
            // RUTA, PROCESO and PAUSA are also not FINALIZADO. So when the second loop finds
            // nothing, the first found nothing too, and ticket is still 0 here.
            pickupActualId = ticket;
        }
    }
}
