/*
 * Shows a calendar and the pickups scheduled on the chosen day for the worker whose identifiers
 * are kept in the default shared preferences. It loads a whole month at a time: a form POST
 * returns that month's pickups, parseTickets caches them in listAlltickets, and getTickesPorDia
 * copies one day's pickups into listTickets, which backs the adapter. Picking a day in the loaded
 * month only filters the cache, while a day in another month starts a new request with a progress
 * dialog. Tapping a row opens ListaPickupDetalle with that pickup's fields.
 */
package mx.syvovo.novatrack.Actividades;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mx.syvovo.novatrack.Objetos.Encuesta;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.Objetos.PickUp;
import mx.syvovo.novatrack.Objetos.Pregunta;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_agenda2 extends Fragment {


    //VARIABLES
    AdaptadorPickup adapter;
    ShowSnacky snack;
    /**
     * Created by initProgress and dismissed by the response or error listener, so a dialog must be
     * shown before every month request.
     */
    ProgressDialog p;
    RecyclerView recycler;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ArrayList<Pregunta> listPreguntas = new ArrayList<>();
    ArrayList<Pregunta> listPreguntasTerm = new ArrayList<>();
    Encuesta encGral;
    String fechaHoy = "";
    String idUser = "";
    String tr_username;
    String grupo_comercial_id;
    /**
     * listAlltickets caches the loaded month and listTickets is the adapter's list. Both are
     * cleared and refilled in place because the adapter keeps the listTickets instance.
     */
    ArrayList<PickUp> listAlltickets, listTickets;
    CalendarView calendarw;
    RelativeLayout layout;
    /**
     * Zero-padded parts of the loaded month. mes and annio decide whether a chosen day can be
     * served from the cache.
     */
    String dia, mes, annio;
    TextView tvnoTickets;

    public static Fragment_agenda2 newInstance() {
        Fragment_agenda2 fragment = new Fragment_agenda2();
        return fragment;
    }

    public Fragment_agenda2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing keys become empty strings, which are then sent as request parameters.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.idUser = prefs.getString("idUser", "");
        this.tr_username = prefs.getString("tr_username", "");
        this.grupo_comercial_id = prefs.getString("grupo_comercial_id", "");
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_agenta, container, false);
        Calendar c = Calendar.getInstance();
        int d = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so 7 March gives d=7, m=2+1=3, which pad to "07" and "03".
        dia = d < 10 ? "0" + d : "" + d;
        int m = c.get(Calendar.MONTH) + 1;
        mes = m < 10 ? "0" + m : "" + m;
        annio = "" + c.get(Calendar.YEAR);

        // Must match the dd/MM/yyyy text that parseTickets stores, because day filtering uses
        // exact string equality.
        fechaHoy = dia + "/" + mes + "/" + annio;
        Log.e("HOY ES", fechaHoy);
        // initElements runs first because the response handler needs the lists, adapter and empty
        // label. initProgress comes before the request because both listeners dismiss p.
        initElements(v);
        initProgress();
        getTicketsMes(mes, annio, fechaHoy);

        return v;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initElements(View v) {
        tvnoTickets = (TextView) v.findViewById(R.id.tvNoTickets);
        calendarw = (CalendarView) v.findViewById(R.id.calendarViewAgenda);
        layout = (RelativeLayout) v.findViewById(R.id.laySnackAgenda);
        this.listAlltickets = new ArrayList<>();
        this.listTickets = new ArrayList<>();
        recycler = (RecyclerView) v.findViewById(R.id.recyclerAgenda);
        LinearLayoutManager layManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layManager);
        adapter = new AdaptadorPickup(listTickets, this.getActivity());
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Example: with 03/2024 loaded, picking 15 March builds "15/03/2024" and filters the
        // cache; picking 2 April stores mes "04" and requests April.
        calendarw.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                String diaSelec;
                int d = dayOfMonth;
                diaSelec = d < 10 ? "0" + d : "" + d;
                String mesSelec;
                int m = month + 1;
                mesSelec = m < 10 ? "0" + m : "" + m;

                String annioSelect = year + "";

                String diaSeleccionado = diaSelec + "/" + mesSelec + "/" + annioSelect;
                Log.e("DIA SELEC", diaSeleccionado);

                if (mesSelec.equals(mes) && annioSelect.equals(annio)) {
                    getTickesPorDia(diaSeleccionado);

                } else {
                    // The loaded month is updated before the response arrives. Until then, days of
                    // the new month are filtered against the old cache and find nothing.
                    dia = diaSelec;
                    mes = mesSelec;
                    annio = annioSelect;
                    initProgress();
                    getTicketsMes(mesSelec, annioSelect, diaSeleccionado);

                }
            }
        });
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's position in the RecyclerView is used as an index into listTickets.
                // This works because the adapter shows exactly that list in order.
                Log.e("psi", "" + recycler.getChildPosition(view));
                Log.e("parceo", listTickets.get(recycler.getChildPosition(view)).getPickup_detalle());
                Intent detallePickup = new Intent(getActivity(), ListaPickupDetalle.class);
                detallePickup.putExtra("pickup_status", listTickets.get(recycler.getChildPosition(view)).getPickup_estatus());
                detallePickup.putExtra("pickup_id", listTickets.get(recycler.getChildPosition(view)).getId());
                detallePickup.putExtra("parceo", listTickets.get(recycler.getChildPosition(view)).getPickup_detalle());
                detallePickup.putExtra("encuesta", listTickets.get(recycler.getChildPosition(view)).getEncuesta());
                detallePickup.putExtra("num", recycler.getChildPosition(view));
                startActivity(detallePickup);
            }
        });
    }

    /**
     * Linear scan with exact text matching. Pickups stored with the raw "0000-00-00" date never
     * match a dd/MM/yyyy selection.
     */
    private void getTickesPorDia(String fecha) {
        listTickets.clear();
        for (int i = 0; i < listAlltickets.size(); i++) {
            if (listAlltickets.get(i).getFecha().equals(fecha)) {
                listTickets.add(listAlltickets.get(i));
            }
        }

        // The empty-state label is shown only when the chosen day has no pickups.
        if (listTickets.size() > 0) {
            tvnoTickets.setVisibility(View.GONE);
        } else {
            tvnoTickets.setVisibility(View.VISIBLE);
        }
        Log.e("Tickets encontrados", listTickets.size() + "");
        adapter.notifyDataSetChanged();
    }

    /**
     * ms and an select the month on the server, and date is the day to display once that month
     * arrives.
     */
    private void getTicketsMes(String ms, String an, final String date) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tracking.example/pickups_delivery_mes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response may arrive after the fragment is detached. Returning early
                        // avoids touching resources or the views of a gone activity, and it also
                        // skips the dismiss.
                        if (!isAdded()) {
                            return;
                        }
                        p.dismiss();
                        Log.e("DELIVERY", response);
                        parseTickets(response, date);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        p.dismiss();
                        // The month was not loaded: the next day chosen asks for it again.
                        mes = "";
                        snack = new ShowSnacky(layout, getResources().getString(R.string.error_ws), 0, 2);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("trabajador_id", idUser);
                params.put("tr_username", tr_username);
                params.put("grupo_comercial_id", grupo_comercial_id);
                params.put("mes", ms);
                params.put("annio", an);
                Log.e("url", "https://tracking.example/pickups_delivery_mes");
                Log.e("trabajador_id", idUser);
                Log.e("tr_username", tr_username);
                Log.e("grupo_comercial_id", grupo_comercial_id);
                Log.e("mes", ms);
                Log.e("annio", an);

                return params;
            }
        };
        // Queued on the app-wide queue and run asynchronously. Volley delivers both listeners on
        // the main thread.
        MySocialMediaSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseTickets(String response, String dateSel) {
        try {
            JSONObject obj = new JSONObject(response);
            // Read before the success check, so a reply without "pickups" throws JSONException.
            // The exception is only printed, and the lists stay as they were.
            JSONArray array = obj.getJSONArray("pickups");
            // getString turns a JSON boolean true into "true", so either form passes.
            if (obj.getString("success").equals("true")) {
                // Replace the pickups of the previously loaded month
                listAlltickets.clear();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objPickup = array.getJSONObject(i);
                        PickUp Pickup = new PickUp();
                        Pickup.setId(objPickup.getString("id"));
                        String tiempoProgramado = objPickup.getString("pickup_fecha_hora_programado");
                        // Expects "yyyy-MM-dd time". For example, "2024-03-15 10:30:00" gives
                        // f="2024-03-15", stored as "15/03/2024", with hora "10:30:00".
                        String f = tiempoProgramado.substring(0, tiempoProgramado.indexOf(" "));
                        SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                        if (!f.equals("0000-00-00")) {
                            Date date = null;
                            try {
                                date = parseador.parse(f);
                                f = formateador.format(date);
                                Log.e("F", f);
                                Pickup.setFecha(f);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Pickup.setFecha(f);
                        }
                        Pickup.setHora(tiempoProgramado.substring(tiempoProgramado.indexOf(" ") + 1, tiempoProgramado.length()));
                        Pickup.setPickup_estatus(objPickup.getString("pickup_estatus"));
                        Pickup.setPickup_detalle(objPickup.getString("pick_up_detalle"));
                        // Read from the top-level object, so every pickup in the month gets the
                        // same encuesta value.
                        Pickup.setEncuesta(obj.getString("encuesta"));
                        listAlltickets.add(Pickup);
                    }
                }
                // Filters the freshly loaded month down to the requested day, which refreshes the
                // list and the empty label.
                adapter.notifyDataSetChanged();
                getTickesPorDia(dateSel);
            } else {
                // A reply whose success is not "true" leaves the previous month's cache in place.
                snack = new ShowSnacky(layout, getResources().getString(R.string.error_ws), 0, 2);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call, replacing the reference held in p.
     */
    private void initProgress() {
        p = new ProgressDialog(getActivity());
        p.setIndeterminate(false);
        // The user can dismiss it with back while the request keeps running.
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        p.show();
        // Called after show so the custom layout replaces the default content that the dialog
        // installs when it is first shown.
        p.setContentView(R.layout.dialog_progres);


    }


}
