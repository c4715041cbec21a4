/*
 * Binds a list of PickUp objects to rows inflated from item_pickup, showing date, time, a
 * "#"-prefixed id and a floating button whose tint and icon reflect the pickup status. The adapter
 * registers itself as the click listener of every row and forwards each click to whatever listener
 * the owning screen set through setOnClickListener, so the screen decides what a tap does. The
 * list and activity passed to the constructor are kept as given, and the activity supplies the
 * color resources used while binding.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mx.syvovo.novatrack.Objetos.PickUp;
import mx.syvovo.novatrack.R;

    public class AdaptadorPickup extends RecyclerView.Adapter<AdaptadorPickup.ViewHolder> implements View.OnClickListener {

        private View.OnClickListener listener;
        ArrayList<PickUp> items;
        Activity activity;

        //METODO PARA LA DECLARACION DE LA CLASE VIEW HOLDER Y SUS COMPONENTES TIPO UI
        public class ViewHolder extends RecyclerView.ViewHolder {
            private View.OnClickListener listener;
            public TextView tvservicio, tvfecha, tvnumTicket, tvhora;
            public TextView tvEstatus;
            FloatingActionButton floatingEstatus;

            /**
             * Looks up the date, time, id and status views once per inflated row, so binding does
             * not search the layout again.
             */
            public ViewHolder(View v) {
                super(v);
                tvfecha = (TextView) v.findViewById(R.id.tvFecha);
                tvhora = (TextView) v.findViewById(R.id.tvHora);
                tvnumTicket = (TextView) v.findViewById(R.id.tvId);
                floatingEstatus = (FloatingActionButton) v.findViewById(R.id.floatingEstatus);
            }


        }
        //CONSTRUCTOR DEL ADAPTADOR

        public AdaptadorPickup(ArrayList<PickUp> items, Activity activity) {
            this.activity = activity;
            this.items = items;


        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AdaptadorPickup.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // attachToRoot is false because the RecyclerView adds the row itself; passing the
            // parent still lets item_pickup's layout params apply.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pickup, viewGroup, false);
            // Every new row sends its clicks to this adapter, which relays them in onClick.
            v.setOnClickListener(this);
            return new AdaptadorPickup.ViewHolder(v);
        }


        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps on rows do nothing.
            if (listener != null) {
                listener.onClick(view);
            }
        }

        @Override
        public void onBindViewHolder(AdaptadorPickup.ViewHolder viewHolder, int i) {

            // The holder's position indexes items, and each of these lines reads the same PickUp
            // again.
            viewHolder.tvfecha.setText(items.get(viewHolder.getPosition()).getFecha());
            viewHolder.tvhora.setText(items.get(viewHolder.getPosition()).getHora());
            viewHolder.tvnumTicket.setText("#" + items.get(viewHolder.getPosition()).getId());
            String estatus = items.get(viewHolder.getPosition()).getPickup_estatus();

            // Only RUTA, FINALIZADO, PROCESO and PAUSA change the button; PROCESO and PAUSA share
            // the yellow tint and differ only in icon. Any other status value leaves the tint and
            // icon as they already are.
            if (estatus.equals("RUTA")) {
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.gris_notenable)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_local_shipping_white_36dp);
            } else if (estatus.equals("FINALIZADO")) {
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.verde)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_done_white);
            } else if (estatus.equals("PROCESO")) {
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.amarillo)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_cached_white_36dp);
            } else if (estatus.equals("PAUSA")) {
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.amarillo)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_pause_white_36dp);
            }
        }
    }
