/*
 * Shows a shorter service survey for TicketCompleto.tic, with header text, one overall rating,
 * comments and a signature pad, but no per-question list. initElements fills the header and
 * decides from the ticket status and Menu.enRuta which controls are editable. A TERMINADO ticket
 * shows its stored rating, comments and signature image instead of the pad. The save button runs
 * validarDatosEncuesta, which copies accepted values into static fields of TicketCompleto.
 */
package mx.syvovo.novatrack.Actividades;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.R;

public class FragmentEncuesta2 extends Fragment implements View.OnClickListener {

    TextView tvNumTick, tvNombrecliente, tvTecnicos, tvTipoServ;
    Button btnLimpiar, btnGuardar;
    RatingBar ratingBar;
    String comentarios = "";
    EditText etComentarios;
    LinearLayout laySnack;
    ShowSnacky snack;
    int firstTime = 1;
    float valorRating = 0;
    Bitmap firma = null;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private SignaturePad mSignaturePad;
    LinearLayout layFirma,layImageFirma;
    ImageView imgFirma;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public FragmentEncuesta2() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_fragment_encuesta2, container, false);
    }

    /**
     * getView() only returns the layout once onCreateView has returned it, so the widgets are
     * bound here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initElements(getView());
    }

    /**
     * TicketCompleto.tic must be non-null here. Unlike FragmentEncuesta, the overall rating is not
     * preset: it keeps its layout value unless the ticket is TERMINADO.
     */
    private void initElements(View v) {
        Log.e("ENTRO","INITELEMENTS");
        firstTime = 0;
        tvNumTick = (TextView) v.findViewById(R.id.tvNumTickEncuesta);
        tvNombrecliente = (TextView) v.findViewById(R.id.tvNombreCliEncuesta);
        tvTecnicos = (TextView) v.findViewById(R.id.tvTecnicosEncuesta);
        tvTipoServ = (TextView) v.findViewById(R.id.tvTipoServEncuesta);
        laySnack = (LinearLayout) v.findViewById(R.id.layoutSnackEncuesta);
        ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
        etComentarios = (EditText) v.findViewById(R.id.etComentarios);
        btnLimpiar = (Button) v.findViewById(R.id.btnLimpiar);
        btnLimpiar.setOnClickListener(this);
        btnGuardar = (Button) v.findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(this);
        layFirma = (LinearLayout)v.findViewById(R.id.layoutFirma);
        layImageFirma = (LinearLayout)v.findViewById(R.id.layImageFirma);
        layImageFirma.setVisibility(View.GONE);
        imgFirma = (ImageView)v.findViewById(R.id.imageViewFirma);

        mSignaturePad = (SignaturePad) v.findViewById(R.id.signature_pad);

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


        tvNumTick.setText(TicketCompleto.tic.getNumTicket());
        tvNombrecliente.setText(TicketCompleto.tic.getNombreCliente());
        tvTecnicos.setText(TicketCompleto.tic.getTecnicosAsigandos());
        tvTipoServ.setText(TicketCompleto.tic.getDescripcion());

        // EN PROCESO is the only status that unlocks input here. Any other status leaves each
        // control in the state the layout gives it.
        if(TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("EN PROCESO")){
            etComentarios.setEnabled(true);
            ratingBar.setEnabled(true);
            mSignaturePad.setEnabled(true);
            btnGuardar.setEnabled(true);
            btnLimpiar.setEnabled(true);
        }

        // For a completed ticket, the stored satisfaction level from the survey is shown and
        // locked, and the pad is swapped for the saved signature, which Picasso loads without
        // blocking.
        if(TicketCompleto.tic.getEstatus() != null && TicketCompleto.tic.getEstatus().equals("TERMINADO")){
            layFirma.setVisibility(View.GONE);
            layImageFirma.setVisibility(View.VISIBLE);
            etComentarios.setText(TicketCompleto.tic.getEncuesta().getComentarios());
            etComentarios.setEnabled(false);
            ratingBar.setRating(TicketCompleto.tic.getEncuesta().getNivelSatis());
            ratingBar.setEnabled(false);
            Picasso.with(getActivity()).load(TicketCompleto.tic.getEncuesta().getPath_firma()).into(imgFirma);
        }

        // This block runs after the status checks, so while Menu.enRuta is 1 it locks every
        // control and both buttons again, even for an EN PROCESO ticket.
        if(Menu.enRuta == 1 ){
            ratingBar.setEnabled(false);
            etComentarios.setEnabled(false);
            mSignaturePad.setEnabled(false);
            btnLimpiar.setEnabled(false);
            btnGuardar.setEnabled(false);
        }
    }

    /**
     * The view id picks the action. Clearing the pad leaves the rating and the comments as they
     * are.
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
     * Only two checks: rating above 0, then a signature on the pad. Empty comments are accepted and
     * saved as "". On success the values go into the static fields of TicketCompleto.
     */
    private void validarDatosEncuesta() {
        // All three values are read before any check, so firma, comentarios and valorRating hold
        // the latest attempt even when validation fails. With rating 3, an empty comment box and a
        // drawn signature, the save succeeds and stores "".
        firma = mSignaturePad.getSignatureBitmap();
        comentarios = etComentarios.getText().toString();
        valorRating = ratingBar.getRating();
        Log.e("COMENTARIOS", "" + valorRating);
        if (valorRating > 0) {
            if (!mSignaturePad.isEmpty()) {
                // Unlike FragmentEncuesta, no signer name is written here, so
                // TicketCompleto.nombre_persona_enc keeps whatever value it already held.
                TicketCompleto.datosEncuesta = true;
                TicketCompleto.imgFirma = firma;
                TicketCompleto.comentarios = comentarios;
                Log.e("FIRMA GUARDADA", firma.toString());
                snack = new ShowSnacky(laySnack, getResources().getString(R.string.firma_guardada), 1,2);
            } else {
                snack = new ShowSnacky(laySnack, getResources().getString(R.string.error_firma), 0,2);
            }
        } else {
            snack = new ShowSnacky(laySnack, getResources().getString(R.string.error_satisfaccion), 0,2);
        }
    }




}
