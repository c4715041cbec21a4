/*
 * Shows one ticket handed over through ComunicadorObjetos, with a detail tab always and, when the
 * servicio_domicilio preference is 0, a work tab and a survey tab. Survey answers, signature and
 * comments live in static fields that are cleared on a fresh launch and kept when the activity is
 * re-created from saved state.
 */
package mx.syvovo.novatrack.Actividades;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.Encuesta;
import mx.syvovo.novatrack.Objetos.Pregunta;
import mx.syvovo.novatrack.Objetos.Ticket;
import mx.syvovo.novatrack.R;

public class TicketCompleto extends AppCompatActivity {

    static Ticket tic;
    static int servicio_domicilio;
    static boolean datosEncuesta;
    static Bitmap imgFirma;
    static String comentarios, nombre_persona_enc;
    SharedPreferences prefs;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        tic = (Ticket) ComunicadorObjetos.getObjeto();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        servicio_domicilio = prefs.getInt("servicio_domicilio", 0);
        // A null bundle means a fresh launch, so answers left from an earlier ticket are cleared;
        // on re-creation, such as after rotation, they stay as captured.
        if (savedInstanceState == null) {
            datosEncuesta = false;
            imgFirma = null;
            comentarios = "";
            nombre_persona_enc = "";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_completo);
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.TicketCompleto";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.titulo_ticket) + " " + tic.getNumTicket());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        Agenda.ViewPagerAdapter adapter = new Agenda.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentDetalleTicket(), getResources().getString(R.string.tab_detalle));
        // Example: servicio_domicilio=1 gives only the detail tab; an absent preference reads as 0
        // and gives all three.
        if (servicio_domicilio == 0) {
            adapter.addFragment(FragmentEmpezarTicket.newInstance(Menu.idUser), getResources().getString(R.string.tab_trabajo));
            // FragmentEncuesta is used only when the survey exists and has at least one question;
            // otherwise FragmentEncuesta2 is used.
            if (tic.getEncuesta() != null && tic.getEncuesta().getPreguntas() != null && tic.getEncuesta().getPreguntas().size() > 0) {
                adapter.addFragment(new FragmentEncuesta(), getResources().getString(R.string.tab_encuesta));
            } else {
                // A null survey is replaced by one with an empty question list, so later
                // getEncuesta().getPreguntas() calls on this ticket return an empty list instead
                // of null.
                if (tic.getEncuesta() == null) {
                    Encuesta sinPreguntas = new Encuesta();
                    sinPreguntas.setPreguntas(new ArrayList<Pregunta>());
                    tic.setEncuesta(sinPreguntas);
                }
                adapter.addFragment(new FragmentEncuesta2(), getResources().getString(R.string.tab_encuesta));
            }
        }
        // Keeps every tab alive, at most three, so the work and survey tabs keep their views while
        // swiping.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }
}
