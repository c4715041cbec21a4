/*
 * Shows one pickup detail in three tabs, information, evidence and survey, each fragment built
 * from this activity's intent extras. The two floating buttons and the index of the selected tab
 * are kept in static fields; onCreate resets the index to the first tab and the page-change
 * listener updates it on every swipe.
 */
package mx.syvovo.novatrack.Actividades;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.Encuesta;
import mx.syvovo.novatrack.R;

public class PickupDetalle extends AppCompatActivity {

    /**
     * Static references to this layout's buttons, reassigned on each onCreate.
     */
    static FloatingActionButton floating1, floating2;
    static int positionanterior;
    static boolean datosEncuesta;
    static Bitmap imgFirma;
    static String comentarios, nombre_persona_enc, pickup_detalle_comentarios;
    static Encuesta encGral, encGralConstestada;
    static int listFotosReporte;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, as is the tab index reset, so both are in place before any
        // fragment is restored.
        pickup_detalle_comentarios = getIntent().getStringExtra("pickup_detalle_comentarios");
        positionanterior = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_detalle);
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.PickupDetalle";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("cliente_nombre"));
        floating1 = (FloatingActionButton) findViewById(R.id.floating1);
        floating2 = (FloatingActionButton) findViewById(R.id.floating2);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Requires the launching intent to carry extras; absent double extras read as 0.0 and
        // absent strings as null.
        Bundle extras = getIntent().getExtras();
        Agenda.ViewPagerAdapter adapter = new Agenda.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FragmentPickup1.newInstance(extras.getString("id"), extras.getString("pickup_id"),
                extras.getString("cliente_nombre"), extras.getString("cliente_telefono"), extras.getString("detalle_estatus"),
                extras.getString("detalle_tipo"), extras.getString("detalle_descripcion"), extras.getDouble("detalle_latitud"),
                extras.getDouble("detalle_longitud"), extras.getString("contacto"), extras.getString("direccion")),
                getResources().getString(R.string.tab_informacion));
        adapter.addFragment(FragmentPickup2.newInstance(extras.getString("id"), extras.getString("pickup_id"),
                extras.getString("cliente_nombre"), extras.getString("cliente_telefono"), extras.getString("detalle_estatus"),
                extras.getString("detalle_tipo"), extras.getString("detalle_descripcion"), extras.getString("detalle_fotos")),
                getResources().getString(R.string.tab_evidencias));
        adapter.addFragment(FragmentPickup3.newInstance(extras.getString("id"), extras.getString("pickup_id"),
                extras.getString("cliente_nombre"), extras.getString("cliente_telefono"), extras.getString("detalle_estatus"),
                extras.getString("encuesta"), extras.getString("pickup_detalle_encuesta")),
                getResources().getString(R.string.tab_encuesta));
        // A limit equal to the page count (3) keeps every tab's fragment alive while swiping, so
        // one tab's views are not torn down when another is shown.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stores the index of the tab now shown, in the order the tabs were added above.
                positionanterior = position;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }
}
