/*
 * Shows the service survey for the ticket held in TicketCompleto.tic: header text, an overall
 * rating, comments, a signer's name, a signature pad and one rating row per question. The inner
 * adapter binds the question rows directly to the Pregunta objects of the ticket's survey, and
 * writes each rating into those objects as it changes. The ticket status decides which controls
 * can be edited, and a FINALIZADO survey is shown read-only with its stored signature image.
 * Pressing save runs validarDatosEncuesta, which copies accepted input into static fields of
 * TicketCompleto.
 */
package mx.syvovo.novatrack.Actividades;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mx.syvovo.novatrack.Objetos.Pregunta;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

public class FragmentEncuesta extends Fragment implements View.OnClickListener {

    RecyclerView recycler;
    AdapterPreguntas adapter;
    TextView tvNumTick, tvNombrecliente, tvTecnicos, tvTipoServ;
    Button btnLimpiar, btnGuardar;
    RatingBar ratingBar;
    String comentarios = "";
    EditText etComentarios;
    LinearLayout laySnack;
    ShowSnacky snack;
    ArrayList<Pregunta> listPreguntas;
    int firstTime = 1;
    float valorRating = 0;
    /**
     * Holds the bitmap last taken from the pad by validarDatosEncuesta; it is null until save has
     * been pressed once.
     */
    Bitmap firma = null;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private SignaturePad mSignaturePad;

    LinearLayout layFirma, layImageFirma;
    ImageView imgFirma;
    EditText etNombrePersona;


    /**
     * Starts with an empty list so the field is non-null before initElements replaces it with the
     * ticket's own question list.
     */
    public FragmentEncuesta() {
        listPreguntas = new ArrayList<>();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_encuesta, container, false);
    }

    /**
     * Binding is done here rather than in onCreateView because it needs getView(), which only
     * returns the inflated layout after onCreateView has returned it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initElements(getView());
    }

    /**
     * TicketCompleto.tic and its survey must be non-null when this runs, or the calls on them
     * throw a NullPointerException.
     */
    private void initElements(View v) {
        Log.e("ENTRO", "INITELEMENTS");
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
        layImageFirma.setVisibility(View.GONE);

        imgFirma = (ImageView) v.findViewById(R.id.imageViewFirma);
        mSignaturePad = (SignaturePad) v.findViewById(R.id.signature_pad);
        // The overall rating starts at 5 and locked, and only the RUTA and EN PROCESO branches
        // below unlock it. For any other status it stays at 5 and read-only.
        ratingBar.setRating(5);
        ratingBar.setEnabled(false);

        // The callbacks are empty; save time reads the pad's state directly through isEmpty and
        // getSignatureBitmap.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                //Event triggered when the pad is touched
            }

            @Override
            public void onSigned() {
                //Event triggered when the pad is signed
            }

            @Override
            public void onClear() {
                //Event triggered when the pad is cleared
            }
        });

        // The adapter receives this same list reference, so ratings set in the rows change these
        // Pregunta objects. Validation later reads them back through getPreguntas(), so it sees
        // those changes only while that call returns the same objects.
        listPreguntas = TicketCompleto.tic.getEncuesta().getPreguntas();
        recycler = (RecyclerView) v.findViewById(R.id.recyclerPreguntas);
        LinearLayoutManager lmanager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(lmanager);
        adapter = new AdapterPreguntas(listPreguntas, getActivity());
        recycler.setAdapter(adapter);

        tvNumTick.setText(TicketCompleto.tic.getNumTicket());
        tvNombrecliente.setText(TicketCompleto.tic.getNombreCliente());
        tvTecnicos.setText(TicketCompleto.tic.getTecnicosAsigandos());
        tvTipoServ.setText(TicketCompleto.tic.getDescripcion());

        // RUTA unlocks input only when Menu.enRuta is also 1, while EN PROCESO unlocks it
        // unconditionally. The comparisons use equals, so a status in another case, such as "en
        // proceso", matches none of the branches.
        if (TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("RUTA") && Menu.enRuta == 1) {
            ratingBar.setEnabled(true);
            etComentarios.setEnabled(true);
            mSignaturePad.setEnabled(true);
            btnLimpiar.setEnabled(true);
            btnGuardar.setEnabled(true);
        }

        if (TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("EN PROCESO")) {
            etComentarios.setEnabled(true);
            ratingBar.setEnabled(true);
            mSignaturePad.setEnabled(true);
            btnGuardar.setEnabled(true);
            btnLimpiar.setEnabled(true);
        }

        // A finalized survey hides the pad and shows the stored image, which Picasso loads from
        // getPath_firma() without blocking. It also fills and locks the comment and name fields;
        // the question rows are locked separately in onBindViewHolder.
        if (TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("FINALIZADO")) {
            layFirma.setVisibility(View.GONE);
            layImageFirma.setVisibility(View.VISIBLE);
            etComentarios.setText(TicketCompleto.tic.getEncuesta().getComentarios());
            etComentarios.setEnabled(false);
            ratingBar.setRating(5);
            ratingBar.setEnabled(false);
            etNombrePersona.setText(TicketCompleto.tic.getEncuesta().getNombreCliente());
            etNombrePersona.setEnabled(false);
            Picasso.with(getActivity()).load(TicketCompleto.tic.getEncuesta().getPath_firma()).into(imgFirma);
        }
    }

    /**
     * Both buttons share this listener, and the view id picks the action. Clearing the pad leaves
     * the comments, the rating and the question answers as they are.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnLimpiar:
                mSignaturePad.clear();
                break;

            case R.id.btnGuardar:
                validarDatosEncuesta();
                break;

            default:
                break;

        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: overall rating above 0,
     * non-empty comments, a signature on the pad, then every question answered. etNombrePersona is not
     * checked and may be saved empty.
     */
    private void validarDatosEncuesta() {
        // All three values are read before any check, so firma, comentarios and valorRating hold
        // the latest attempt even when validation fails.
        firma = mSignaturePad.getSignatureBitmap();
        comentarios = etComentarios.getText().toString();
        valorRating = ratingBar.getRating();
        Log.e("COMENTARIOS", "" + valorRating);
        if (valorRating > 0) {
            if (!comentarios.equals("")) {
                if (!mSignaturePad.isEmpty()) {
                    boolean encVacia = false;
                    // The loop stops at the first unrated question: with answers 4, 0 and 5 it
                    // sets encVacia at index 1 and the save is refused. An empty question list
                    // passes this check.
                    for (int x = 0; x < TicketCompleto.tic.getEncuesta().getPreguntas().size(); x++) {
                        if (TicketCompleto.tic.getEncuesta().getPreguntas().get(x).getValor() == 0) {
                            encVacia = true;
                            break;
                        }
                    }

                    if (!encVacia) {
                        // This is the only place in this class that sets datosEncuesta, and it
                        // stores it together with the signature, the comments and the signer's
                        // name.
                        TicketCompleto.datosEncuesta = true;
                        TicketCompleto.imgFirma = firma;
                        TicketCompleto.comentarios = comentarios;
                        TicketCompleto.nombre_persona_enc = etNombrePersona.getText().toString();
                        Log.e("FIRMA GUARDADA", firma.toString());
                        snack = new ShowSnacky(laySnack, getResources().getString(R.string.firma_guardada), 1, 2);
                    } else {
                        snack = new ShowSnacky(laySnack, getResources().getString(R.string.completar_preguntas), 0, 2);
                    }
                } else {
                    snack = new ShowSnacky(laySnack, getResources().getString(R.string.error_firma), 0, 2);
                }

            } else {
                snack = new ShowSnacky(laySnack, getResources().getString(R.string.error_comentarios), 0, 2);
            }

        } else {
            snack = new ShowSnacky(laySnack, getResources().getString(R.string.error_satisfaccion), 0, 2);
        }
    }


    /**
     * Renders each Pregunta as its text plus a RatingBar and writes rating changes back into the
     * same item.
     */
    public class AdapterPreguntas extends RecyclerView.Adapter<AdapterPreguntas.ViewHolder> implements View.OnClickListener {

        ArrayList<Pregunta> items;
        Activity activity;


        public AdapterPreguntas(ArrayList<Pregunta> items, Activity activity) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Every row root gets the adapter itself as its click listener. The adapter passes the
         * clicked row on to the listener given through setOnClickListener, or drops the click when
         * none was set.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pregunta, viewGroup, false);
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }

        private View.OnClickListener listener;

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onClick(view);
            }
        }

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

        /**
         * The position is read from the holder instead of from i, both at bind time and when the
         * rating changes, so the listener writes to the item the holder shows at that moment. The
         * listener ignores fromUser, so programmatic setRating calls made while it is attached
         * also reach setValor.
         */
        @Override
        public void onBindViewHolder(final AdapterPreguntas.ViewHolder viewHolder, int i) {
            viewHolder.tvDescrip.setText(items.get(viewHolder.getPosition()).getDescrip());
            viewHolder.rating.setRating(items.get(viewHolder.getPosition()).getValor());

            viewHolder.rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    items.get(viewHolder.getPosition()).setValor(rating);
                    Log.e("SE ACTUALIZA VALOR", viewHolder.getPosition() + " con " + rating);
                }
            });


            // Finalized tickets lock every row. There is no else branch, so rows for other
            // statuses keep the enabled state their RatingBar already has.
            if (TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("FINALIZADO")) {
                viewHolder.rating.setEnabled(false);
            }
        }


    }


}
