/*
 * Lists the services of the asset stored in ComunicadorObjetos by the previous screen, so that
 * object must be set before this activity starts. Each row shows name, next date, remaining time,
 * start hour and tolerance, plus a status button colored by the service's visible flag. Tapping a
 * service whose flag is 1 stores that service in the same static holder, opens Revision3 and
 * closes this screen. Any other flag value shows a "service not available" snackbar.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;

import mx.syvovo.novatrack.Objetos.Activo;
import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.Servicio;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

public class Revision2 extends AppCompatActivity {

    RecyclerView recycler;
    Activo activo;
    ProgressDialog p;
    ArrayList<Servicio> listServicios;
    AdapterRevision adapter;
    ShowSnacky snack;
    LinearLayout laySnacky;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revision2);
        Constants.ACTIVITY_ACTIVA= "mx.syvovo.rotalift.Actividades.Revision2";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The cast assumes the holder contains an Activo, which Revision puts there before
        // starting this screen.
        activo = (Activo)ComunicadorObjetos.getObjeto();
        initElements();

    }
    private void initElements(){
        laySnacky = (LinearLayout)findViewById(R.id.laySnackyRev2);
        // The adapter shows the list returned by the asset as is; nothing here reloads it.
        listServicios =activo.getListServicios();
        recycler = (RecyclerView)findViewById(R.id.recyclerRevision);
        LinearLayoutManager lmanager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lmanager);
        adapter = new AdapterRevision(listServicios,this);
        recycler.setAdapter(adapter);

        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a flag of exactly 1 opens the service. A value of 2 would get the yellow
                // arrow from the adapter but still the snackbar here.
                if(listServicios.get(recycler.getChildPosition(v)).getFlagVisible()==1){
                    // Revision3 reads this Servicio from the same static holder, so it must be set
                    // before starting it.
                    ComunicadorObjetos.setObjeto(listServicios.get(recycler.getChildPosition(v)));
                    Intent serv = new Intent(Revision2.this,Revision3.class);
                    startActivity(serv);
                    // Finishing removes this screen from the back stack, so leaving Revision3
                    // returns to Revision, whose onRestart reloads the assets.
                    finish();

                }
                else{
                    snack= new ShowSnacky(laySnacky,getResources().getString(R.string.servicio_no_disponible),
                            0, 2);
                }

            }
        });

    }

    /**
     * Binds each Servicio to an item_servicio row and forwards clicks on every row view to the
     * listener set by the activity.
     */
    private class  AdapterRevision extends RecyclerView.Adapter<AdapterRevision.ViewHolder> implements
            View.OnClickListener, DiscreteScrollView.OnItemChangedListener {


        ArrayList<Bitmap> listFotos = new ArrayList<>();
        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView tvNombreServ, tvFechaProx,tvTiempoRest,tvHoraInicio,tvTolerancia;
            public FloatingActionButton floatEstado;

            public View.OnClickListener listener ;

            public ViewHolder(View v){
                super(v);

                tvNombreServ = (TextView)v.findViewById(R.id.tvDescServ);
                tvFechaProx = (TextView)v.findViewById(R.id.tvFechaProxima);
                tvTiempoRest = (TextView)v.findViewById(R.id.tvTiempoRestante);
                floatEstado = (FloatingActionButton)v.findViewById(R.id.floatingEstatusServ);
                tvHoraInicio = (TextView)v.findViewById(R.id.tvHoraInicioServ);
                tvTolerancia = (TextView)v.findViewById(R.id.tvToleranciaServ);
            }
        }
        Activity activity;
        ArrayList<Servicio> items;
        public AdapterRevision(ArrayList<Servicio> items,Activity activity){
            this.activity = activity;
            this.items = items;
        }
        @Override
        public int getItemCount() {
            return items.size();
        }
        public AdapterRevision.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_servicio,viewGroup,false);
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            holder.tvNombreServ.setText(items.get(holder.getPosition()).getNombre());
            holder.tvFechaProx.setText(items.get(holder.getPosition()).getFechaProxima());
            holder.tvTiempoRest.setText(items.get(holder.getPosition()).getTiempoRestante());
            holder.tvHoraInicio.setText(items.get(holder.getPosition()).getHoraInicio());
            holder.tvTolerancia.setText(items.get(holder.getPosition()).getTolerancia());
            // A flag of 0 gets the red do-not-disturb icon; any other value gets the yellow arrow.
            if(items.get(holder.getPosition()).getFlagVisible()==0){
                holder.floatEstado.setImageResource(R.drawable.ic_do_not_disturb_alt_white_36dp);
                holder.floatEstado.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.rojo)));
            }
            else{
                holder.floatEstado.setImageResource(R.drawable.ic_keyboard_arrow_right_white_48dp);
                holder.floatEstado.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.amarillo)));

            }

        }
        private View.OnClickListener listener ;
        public void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Clicks are ignored until setOnClickListener has been called.
            if (listener!=null){ listener.onClick(view);
            }
        }
        public int REQUEST_CODE_PICKER = 2000;
        private ArrayList<Image> images = new ArrayList<>();
        @Override
        public void onCurrentItemChanged(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

}
