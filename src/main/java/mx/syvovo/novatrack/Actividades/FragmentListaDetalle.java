/*
 * Shows one category of pickup detail entries in a list that can be pulled down to refresh. The
 * fragment reads its category, data and survey value from its arguments. It then parses the JSON
 * held in ListaPickupDetalle.parceo into DetallePickup objects and keeps only those whose type
 * matches that category. The kept entries go into a list that a RecyclerView adapter reads
 * directly. Tapping a row opens PickupDetalle with that entry's fields, but only while
 * ListaPickupDetalle.status is "PROCESO".
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mx.syvovo.novatrack.Objetos.DetallePickup;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * listDetallePickup is the single list that every Adaptador created here reads, so clearing or
 * filling it changes what the RecyclerView shows once the adapter is notified.
 */
public class FragmentListaDetalle extends Fragment {


    ProgressDialog p;
    RecyclerView recycler;
    Adaptador adapter;
    LinearLayout layout;
    SwipeRefreshLayout refresh;
    ArrayList<DetallePickup> listDetallePickup;
    ShowSnacky snack;
    SharedPreferences prefs;
    ViewPager viewPager;

    String idUser = "";
    String tr_username;
    String grupo_comercial_id;
    String pickup_detalle;

    /**
     * Copied from the fragment arguments in onCreateView; tipo filters the parsed entries and
     * encuesta is forwarded to PickupDetalle unchanged.
     */
    String tipo;
    String parceo;
    String encuesta;



    /**
     * Puts the three values in the arguments Bundle under the keys "tipo", "parceo" and
     * "encuesta", which onCreateView reads back under the same keys.
     */
    public static FragmentListaDetalle newInstance(String tipo,String parceo,String encuesta) {

        Bundle args = new Bundle();
        args.putString("tipo",tipo);
        args.putString("parceo",parceo);
        args.putString("encuesta",encuesta);
        FragmentListaDetalle fragment = new FragmentListaDetalle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lista_detalle, container, false);
        // getArguments() is non-null only when the fragment was built through newInstance or was
        // given arguments in some other way.
        tipo = getArguments().getString("tipo");
        parceo = getArguments().getString("parceo");
        encuesta = getArguments().getString("encuesta");
        initElements(v);
        // The parse reads the static ListaPickupDetalle.parceo, not the parceo argument read just
        // above, so the rows follow whatever that shared field holds at this moment.
        parsePickups(ListaPickupDetalle.parceo);
        return v;
    }

    /**
     * Must run before parsePickups, because parsing fills listDetallePickup and attaches the
     * adapter to the RecyclerView.
     */
    private void initElements(View v){
        refresh = (SwipeRefreshLayout)v.findViewById(R.id.RefreshDetalle);
        // Pull-to-refresh re-parses the same shared JSON; no new data is fetched here.
        refresh.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        listDetallePickup = new ArrayList<>();
        recycler = (RecyclerView)v.findViewById(R.id.recyclerDetalle);
        LinearLayoutManager lmanager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(lmanager);
    }

    /**
     * Clears the rows, parses the shared JSON again, then stops the refresh spinner.
     */
    void refreshItems() {
        System.out.println("Refrescandoooooo");
        // The adapter is notified right after the list is emptied. If the new JSON array is empty,
        // no adapter is rebuilt, and without this notice the old rows would still be drawn over an
        // empty list.
        listDetallePickup.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        parsePickups(ListaPickupDetalle.parceo);
        // Called after the parse returns, so the spinner stops even when parsing failed.
        refresh.setRefreshing(false);
    }

    /**
     * Same reload as refreshItems but leaves the refresh indicator alone, for callers outside the
     * swipe gesture.
     */
    public void updateData(){
        System.out.println("Refrescandoooooo");
        listDetallePickup.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        parsePickups(ListaPickupDetalle.parceo);
    }


    /**
     * Shows a cancelable progress dialog with a transparent window background.
     */
    private void initProgress(){
        p = new ProgressDialog(getActivity());
        p.setIndeterminate(false);
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        p.show();
        // The custom layout is set after show() because an AlertDialog-based dialog installs its
        // own content when it is first shown, which would replace a layout set earlier.
        p.setContentView(R.layout.dialog_progres);
    }

    /**
     * Parses a JSON array of pickup detail objects and appends the matching entries to
     * listDetallePickup. It does not clear the list first; the reload methods do that. A
     * JSONException stops the loop: entries appended so far stay in the list, but no new adapter
     * is attached for that pass.
     */
    private void parsePickups(String response){
        try {
            JSONArray arrayDetalle = new JSONArray(response);
            // For an empty array no new adapter is created. The current one still shares
            // listDetallePickup, and the reloads tell it that the list was emptied.
            if (arrayDetalle != null && arrayDetalle.length() > 0) {
                ArrayList<DetallePickup> lista_detalle = new ArrayList<>();
                for (int j = 0; j < arrayDetalle.length(); j++) {
                    JSONObject detalle = arrayDetalle.getJSONObject(j);
                    DetallePickup DetallePickup = new DetallePickup();
                    // "cliente" must be present as an array or getJSONArray throws. Only its first
                    // element is used; when the array is empty, the client name, phone and contact
                    // stay unset.
                    JSONArray arrayCliente = detalle.getJSONArray("cliente");
                    if (arrayCliente != null && arrayCliente.length() > 0){
                        JSONObject cliente = arrayCliente.getJSONObject(0);
                        DetallePickup.setCliente_nombre(cliente.getString("cl_razon_social"));
                        DetallePickup.setCliente_telefono(cliente.getString("cl_telefono"));
                        DetallePickup.setContacto(cliente.getString("cl_contacto"));
                    }
                    DetallePickup.setId(detalle.getString("id"));
                    DetallePickup.setPickup_id(detalle.getString("pickup_id"));
                    DetallePickup.setPickup_detalle_latitud(detalle.getDouble("pickup_detalle_latitud"));
                    DetallePickup.setPickup_detalle_longitud(detalle.getDouble("pickup_detalle_longitud"));
                    DetallePickup.setPickup_detalle_direccion(detalle.getString("pickup_detalle_direccion"));
                    DetallePickup.setPickup_detalle_descripcion(detalle.getString("pickup_detalle_descripcion"));
                    DetallePickup.setPickup_detalle_tipo(detalle.getString("pickup_detalle_tipo"));
                    DetallePickup.setPickup_detalle_estatus(detalle.getString("pickup_detalle_estatus"));
                    DetallePickup.setDetalle_fotos(detalle.getString("fotos"));
                    DetallePickup.setPickup_detalle_comentarios(detalle.getString("pickup_detalle_notas"));
                    DetallePickup.setPickup_detalle_encuesta(detalle.getString("encuesta"));
                    // The scheduled value must contain a space between date and time (shape
                    // "yyyy-MM-dd HH:mm:ss"). The text before the first space becomes the date and
                    // the text after it becomes the time.
                    String tiempoProgramado = detalle.getString("pickup_detalle_fecha_hora_programado");
                    String f = tiempoProgramado.substring(0,tiempoProgramado.indexOf(" "));
                    SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                    // The all-zero date is stored unchanged because it cannot be turned into a
                    // real calendar date. Any other date is rewritten from yyyy-MM-dd to
                    // dd/MM/yyyy order.
                    if (!f.equals("0000-00-00")) {
                        try
                        {
                            Date date = parseador.parse(f);
                            f = formateador.format(date);
                            Log.e("F",f);
                            DetallePickup.setFecha(f);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        DetallePickup.setFecha(f);
                    }
                    // Everything after the first space is kept as the time text. For "yyyy-MM-dd
                    // HH:mm:ss" that is "HH:mm:ss".
                    DetallePickup.setHora(tiempoProgramado.substring(tiempoProgramado.indexOf(" ")+1,tiempoProgramado.length()));

                    lista_detalle.add(DetallePickup);
                    // Only entries whose type equals this fragment's tipo are shown, so each
                    // fragment instance lists one type from the same JSON.
                    if (detalle.getString("pickup_detalle_tipo").equals(tipo)){
                        listDetallePickup.add(DetallePickup);
                    }

                }
                // A fresh adapter is built over the shared list on each non-empty parse and
                // replaces the previous one on the RecyclerView.
                adapter = new Adaptador(listDetallePickup,getActivity());
                recycler.setAdapter(adapter);
                adapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows can be tapped at any time, but the detail screen opens only while
                        // the shared status is "PROCESO".
                        if(ListaPickupDetalle.status.equals("PROCESO")) {
                            Intent detallePickup = new Intent(getActivity(), PickupDetalle.class);
                            // getChildPosition maps the tapped row view back to its adapter
                            // position. That same index is used in listDetallePickup because the
                            // adapter reads that list directly.
                            detallePickup.putExtra("id", listDetallePickup.get(recycler.getChildPosition(v)).getId());
                            detallePickup.putExtra("pickup_id", listDetallePickup.get(recycler.getChildPosition(v)).getPickup_id());
                            detallePickup.putExtra("cliente_nombre", listDetallePickup.get(recycler.getChildPosition(v)).getCliente_nombre());
                            detallePickup.putExtra("cliente_telefono", listDetallePickup.get(recycler.getChildPosition(v)).getCliente_telefono());
                            detallePickup.putExtra("detalle_estatus", listDetallePickup.get(recycler.getChildPosition(v)).getPickup_detalle_estatus());
                            detallePickup.putExtra("detalle_latitud", listDetallePickup.get(recycler.getChildPosition(v)).getPickup_detalle_latitud());
                            detallePickup.putExtra("detalle_longitud", listDetallePickup.get(recycler.getChildPosition(v)).getPickup_detalle_longitud());
                            detallePickup.putExtra("detalle_tipo", listDetallePickup.get(recycler.getChildPosition(v)).getPickup_detalle_tipo());
                            detallePickup.putExtra("detalle_descripcion", listDetallePickup.get(recycler.getChildPosition(v)).getPickup_detalle_descripcion());
                            detallePickup.putExtra("detalle_notas", listDetallePickup.get(recycler.getChildPosition(v)).getPickup_detalle_notas());
                            detallePickup.putExtra("detalle_fotos", listDetallePickup.get(recycler.getChildPosition(v)).getDetalle_fotos());
                            detallePickup.putExtra("fecha", listDetallePickup.get(recycler.getChildPosition(v)).getFecha());
                            detallePickup.putExtra("hora", listDetallePickup.get(recycler.getChildPosition(v)).getHora());
                            detallePickup.putExtra("direccion", listDetallePickup.get(recycler.getChildPosition(v)).getPickup_detalle_direccion());
                            // encuesta is the fragment's argument and is the same for every row,
                            // while pickup_detalle_encuesta below is each entry's own value.
                            detallePickup.putExtra("encuesta", encuesta);
                            detallePickup.putExtra("pickup_detalle_comentarios", listDetallePickup.get(recycler.getChildPosition(v)).getPickup_detalle_comentarios());
                            detallePickup.putExtra("pickup_detalle_encuesta", listDetallePickup.get(recycler.getChildPosition(v)).getPickup_detalle_encuesta());
                            detallePickup.putExtra("contacto", listDetallePickup.get(recycler.getChildPosition(v)).getContacto());
                            startActivity(detallePickup);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds DetallePickup entries to item_detalle_pickup rows and passes row taps on to one
     * external listener.
     */
    public class Adaptador extends RecyclerView.Adapter<Adaptador.ViewHolder>
        implements View.OnClickListener{
        ArrayList<DetallePickup> items;
        Activity activity;
        private View.OnClickListener listener;
        /**
         * Keeps the caller's list reference rather than a copy, so later changes to that list show
         * after a notify call.
         */
        public Adaptador (ArrayList<DetallePickup> items,Activity activity){
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_detalle_pickup, viewGroup, false);
            // Each row view uses the adapter itself as its click handler, which lets
            // setOnClickListener swap the real handler without rebinding rows.
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }
        public void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;
        }
        /**
         * Taps before setOnClickListener is called are ignored.
         */
        @Override
        public void onClick(View view) {
            if(listener != null){listener.onClick(view);}
        }


        /**
         * Fills the five text fields and sets the status button's tint and icon from the entry's
         * status.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // The row's index comes from viewHolder.getPosition() rather than the i parameter.
            viewHolder.tvNombre.setText(items.get(viewHolder.getPosition()).getCliente_nombre());
            viewHolder.tvTipo.setText(items.get(viewHolder.getPosition()).getPickup_detalle_tipo());
            viewHolder.tvStatus.setText(items.get(viewHolder.getPosition()).getPickup_detalle_estatus());
            viewHolder.tvFecha.setText(items.get(viewHolder.getPosition()).getFecha());
            viewHolder.tvHora.setText(items.get(viewHolder.getPosition()).getHora());
            String estatus = items.get(viewHolder.getPosition()).getPickup_detalle_estatus();
            // RUTA is shown grey with a truck icon, FINALIZADO green with a check, and PROCESO and
            // PAUSA amber with different icons. Any other status leaves the button as it was last
            // bound.
            if (estatus.equals("RUTA")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.gris_notenable)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_local_shipping_white_36dp);
            }else if (estatus.equals("FINALIZADO")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.verde)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_done_white);
            }else if (estatus.equals("PROCESO")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.amarillo)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_cached_white_36dp);
            }else if (estatus.equals("PAUSA")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.amarillo)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_pause_white_36dp);
            }
        }
        /**
         * Looks up the row's views once, when the holder is created, so binding only sets their
         * values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            private View.OnClickListener listener;
            public TextView tvNombre;
            public TextView tvTipo;
            public TextView tvStatus;
            public TextView tvFecha;
            public TextView tvHora;
            FloatingActionButton floatingEstatus;
            public ViewHolder(View v) {
                super(v);
                tvNombre = (TextView)v.findViewById(R.id.tvNombre);
                tvTipo = (TextView)v.findViewById(R.id.tvTipo);
                tvStatus = (TextView)v.findViewById(R.id.tvStatus);
                tvFecha = (TextView)v.findViewById(R.id.tvFecha);
                tvHora = (TextView)v.findViewById(R.id.tvHora);
                floatingEstatus = (FloatingActionButton) v.findViewById(R.id.floatingEstatus);
            }
        }

    }
}
