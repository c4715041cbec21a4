/*
 * Shows one asset's details and the list of its maintenance tasks, and opens the task screen for
 * whichever task is tapped. In onCreate the fragment takes its task list from
 * TareasActivos.activo, and onCreateView then builds the adapter over that same list, so onCreate
 * must run first. The adapter turns each Mantenimiento into a row whose status button takes an
 * icon and colour from its status. A tap on a row goes from the adapter to the fragment's
 * listener, which starts RealizarMantenimiento for that task and closes the host activity.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;

import mx.syvovo.novatrack.Objetos.Mantenimiento;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

public class FragmentTareas extends Fragment {
    TextView tvNombre,tvId,tvCategoria,tvResponsable;

    /**
     * Starts empty but is replaced in onCreate; the adapter and the click handler both index this
     * one list.
     */
    ArrayList<Mantenimiento> listMante = new ArrayList<>();
    RecyclerView recycler;
    LinearLayout laySnacky;
    ShowSnacky snack;
    AdapterTareas adapter;

    public FragmentTareas() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before onCreateView, so initElements builds the adapter over this list and not
        // the empty one above.
        listMante = TareasActivos.activo.getLitsMantenimientos();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tareas, container, false);
        initElements(v);
        return v;
    }

    /**
     * Binds the header views, sets up the vertical list and its click handler, then fills the
     * header from the same asset that supplied the task list.
     */
    private void initElements(View v){
        tvNombre = v.findViewById(R.id.tvNombreActTareas);
        tvId = v.findViewById(R.id.tvIdActivoTarea);
        tvCategoria = v.findViewById(R.id.tvCategoriaTarea);
        tvResponsable =  v.findViewById(R.id.tvResponsableTarea);
        laySnacky = v.findViewById(R.id.laySnackyTareas);

        Log.e("LISTA MANt",""+listMante.size());

        recycler = v.findViewById(R.id.recyclerTareas);
        RecyclerView.LayoutManager lmanager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(lmanager);
        adapter = new AdapterTareas(listMante,getActivity());
        recycler.setAdapter(adapter);
        // The adapter is the click listener of every row it inflates, so any row tap is passed on
        // to this handler.
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Log.e("FLAGVISIBLE",""+listMante.get(recycler.getChildPosition(v)).getFlagVisible());


                // recycler.getChildPosition(v) maps the tapped row back to its index in listMante,
                // which picks the task whose id and description are sent; tipoActividad is always
                // 1 from this screen.
                Intent mant = new Intent(getActivity(),RealizarMantenimiento.class);
                mant.putExtra("tipoActividad",1);
                mant.putExtra("id_mant",listMante.get(recycler.getChildPosition(v)).getId());
                mant.putExtra("nombre_mant",listMante.get(recycler.getChildPosition(v)).getDescripcion());
                startActivity(mant);
                // Finishing the host activity means it is no longer on the back stack once
                // RealizarMantenimiento closes.
                getActivity().finish();


                // Realizar mantenimientos
            }
        });
        tvNombre.setText(TareasActivos.activo.getNombre());
        tvId.setText(TareasActivos.activo.getId());
        tvCategoria.setText(TareasActivos.activo.getCategoria());
        tvResponsable.setText(TareasActivos.activo.getResponsable());

    }

    /**
     * The adapter serves as the single click listener for all rows and passes each click on to the
     * listener given through setOnClickListener.
     */
    private class AdapterTareas extends RecyclerView.Adapter<AdapterTareas.ViewHolder> implements View.OnClickListener, DiscreteScrollView.OnItemChangedListener{
        ArrayList<Mantenimiento> items;
        Activity activity;
        public int REQUEST_CODE_PICKER = 2000;
        ArrayList<Bitmap> listFotos = new ArrayList<>();
        private ArrayList<Image> images = new ArrayList<>();

        /**
         * The list is stored by reference, so it is the same list the fragment indexes in its
         * click handler.
         */
        public AdapterTareas(ArrayList<Mantenimiento> items,Activity act){
            activity = act;
            this.items = items;
        }
        @Override
        public void onCurrentItemChanged(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AdapterTareas.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_servicio,viewGroup,false);
            // The listener field is read when the click happens, so a listener set after rows
            // exist still receives their clicks.
            v.setOnClickListener(this);
            return new AdapterTareas.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final AdapterTareas.ViewHolder holder, int position) {
            // holder.getPosition() is used to index items rather than the position parameter.
            holder.tvNombreServ.setText(items.get(holder.getPosition()).getDescripcion());
            holder.tvFechaProx.setText(items.get(holder.getPosition()).getFechaProxima());
            holder.tvTiempoRest.setText(items.get(holder.getPosition()).getTiempoRestante());
            holder.tvHoraInicio.setText(items.get(holder.getPosition()).getHoraInicio());
            // The tolerance section is hidden on every row.
            holder.layTolerancia.setVisibility(LinearLayout.GONE);
            // The label is set on every bind, so a recycled holder does not keep an earlier row's.
            holder.tvLabelTiempoRest.setText(getResources().getString(R.string.etq_tiempo_restante));

            // Status is matched by exact string. For example, "A TIEMPO" gives the alarm icon on
            // an amarillo tint. A status that matches none of the three strings leaves the icon
            // and tint as they were, either from the layout or from an earlier bind of a recycled
            // holder.
            if(items.get(holder.getPosition()).getEstatus().equals("EN ESPERA")){
                holder.floatEstado.setImageResource(R.drawable.ic_do_not_disturb_alt_white_36dp);
                holder.floatEstado.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.verde)));
            }
            else if(items.get(holder.getPosition()).getEstatus().equals("A TIEMPO")) {
                holder.floatEstado.setImageResource(R.drawable.ic_alarm_on_white_48dp);
                holder.floatEstado.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.amarillo)));


            }
            else if(items.get(holder.getPosition()).getEstatus().equals("EXCEDIDO")){
                holder.floatEstado.setImageResource(R.drawable.ic_warning_white_48dp);
                holder.floatEstado.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.rojo)));
                // Only EXCEDIDO replaces the time-left label.
                holder.tvLabelTiempoRest.setText(getResources().getString(R.string.tiempo_excedido));
            }


        }


        /**
         * This can be called after rows have been created, because onClick reads the listener only
         * when a click arrives.
         */
        public void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;
        }
        private View.OnClickListener listener;

        @Override
        public void onClick(View v) {
            // A row tap that comes before any listener is set is ignored.
            if(listener != null){
                listener.onClick(v);
            }
        }

        /**
         * Finds each row's views once, when the row is inflated, so onBindViewHolder can set them
         * directly on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tvNombreServ,tvFechaProx,tvTiempoRest,tvHoraInicio,tvLabelTiempoRest;
            public FloatingActionButton floatEstado;
            public View.OnClickListener listener;
            LinearLayout layTolerancia;

            public ViewHolder(View v) {
                super(v);
                tvNombreServ = v.findViewById(R.id.tvDescServ);
                tvFechaProx = v.findViewById(R.id.tvFechaProxima);
                tvTiempoRest = v.findViewById(R.id.tvTiempoRestante);
                floatEstado = v.findViewById(R.id.floatingEstatusServ);
                tvHoraInicio = v.findViewById(R.id.tvHoraInicioServ);
                layTolerancia = v.findViewById(R.id.layTolerancia);
                tvLabelTiempoRest = v.findViewById(R.id.tvLabTiempoRest);
            }
        }
    }
}
