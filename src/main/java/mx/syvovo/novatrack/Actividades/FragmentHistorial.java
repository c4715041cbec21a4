/*
 * Lists the maintenance history of the asset held in TareasActivos.activo, under a header with its
 * name, id, category and person responsible. The inner adapter turns each Historico into a row of
 * description, date, time and status. A tap on a row goes from the adapter to a listener set in
 * initElements. That listener looks up the tapped Historico, hands it over through
 * ComunicadorObjetos and opens RealizarMantenimiento with the tipoActividad extra set to 2.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Historico;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

public class FragmentHistorial extends Fragment {
    RecyclerView recycler;
    LinearLayout laySnacky;
    AdapterHistorial adapter;
    ArrayList<Historico> listHistorial;
    ShowSnacky snack;

    TextView tvNombre,tvId,tvCategoria,tvResponsable;


    public FragmentHistorial() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The widgets are bound on the freshly inflated view before it is returned, so getView()
        // is not needed here.
        View v = inflater.inflate(R.layout.fragment_historial, container, false);
       initElements(v);
        return v;
    }

    /**
     * TareasActivos.activo must be set before this fragment builds its view, or these calls throw
     * a NullPointerException. listHistorial is handed to the adapter as the same list object, not
     * a copy.
     */
    private void initElements(View v) {
        listHistorial = TareasActivos.activo.getListHistorial();
        laySnacky = (LinearLayout) v.findViewById(R.id.laySnackyHistorial);
        tvNombre = (TextView)v.findViewById(R.id.tvNombreActHistorial);
        tvId = (TextView)v.findViewById(R.id.tvIdActivoHistorial);
        tvCategoria = (TextView)v.findViewById(R.id.tvCategoriaHistorial);
        tvResponsable = (TextView)v.findViewById(R.id.tvResponsableHistorial);

        tvNombre.setText(TareasActivos.activo.getNombre());
        tvId.setText(TareasActivos.activo.getId());
        tvCategoria.setText(TareasActivos.activo.getCategoria());
        tvResponsable.setText(TareasActivos.activo.getResponsable());

        recycler = (RecyclerView) v.findViewById(R.id.recyclerHistorial);
        LinearLayoutManager lmanager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(lmanager);
        adapter = new AdapterHistorial(listHistorial, getActivity());
        recycler.setAdapter(adapter);
        Log.e("LIST HIST", listHistorial.size() + "");
        // The view passed in is the row root from onCreateViewHolder, so getChildPosition maps it
        // back to its index in listHistorial. The Historico is placed in ComunicadorObjetos before
        // the activity starts, and only tipoActividad travels in the Intent.
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComunicadorObjetos.setObjeto(listHistorial.get(recycler.getChildPosition(v)));
                Intent i = new Intent(getActivity(), RealizarMantenimiento.class);
                i.putExtra("tipoActividad", 2);
                startActivity(i);
            }
        });
    }


    /**
     * Renders each Historico as a row of four texts. Row clicks go through this adapter to
     * whatever listener the fragment sets.
     */
    private class AdapterHistorial extends RecyclerView.Adapter<AdapterHistorial.ViewHolder> implements View.OnClickListener, DiscreteScrollView.OnItemChangedListener {

        ArrayList<Historico> items;
        Activity activity;
        ArrayList<Bitmap> listFotos = new ArrayList<>();
        private ArrayList<Image> images = new ArrayList<>();
        public int REQUEST_CODE_PICKER = 2000;

        public AdapterHistorial(ArrayList<Historico> items, Activity activity) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public void onCurrentItemChanged(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {

        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Each row root gets the adapter as its click listener, so every tap goes through onClick
         * below with the row view itself.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_historial, viewGroup, false);
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }

        private View.OnClickListener listener;

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        /**
         * With no listener set, the tap is dropped.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onClick(view);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public View.OnClickListener listener;
            public TextView tvDetalle, tvFecha, tvhora, tvEstado;

            public ViewHolder(View v) {
                super(v);
                tvDetalle = (TextView) v.findViewById(R.id.tvDetalleHist);
                tvFecha = (TextView) v.findViewById(R.id.tvFechaHist);
                tvhora = (TextView) v.findViewById(R.id.tvHoraHist);
                tvEstado = (TextView) v.findViewById(R.id.tvEstatusHist);

            }


        }

        /**
         * All four texts come from the item at the holder's current position, read through
         * getPosition() rather than i.
         */
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            viewHolder.tvDetalle.setText(items.get(viewHolder.getPosition()).getDescripcion());
            viewHolder.tvFecha.setText(items.get(viewHolder.getPosition()).getFechaRealizado());
            viewHolder.tvhora.setText(items.get(viewHolder.getPosition()).getHoraRealizado());
            viewHolder.tvEstado.setText(items.get(viewHolder.getPosition()).getEstado());

        }
    }

}
