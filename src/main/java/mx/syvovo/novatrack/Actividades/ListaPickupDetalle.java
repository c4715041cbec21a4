package mx.syvovo.novatrack.Actividades;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListaPickupDetalle extends AppCompatActivity {

    static String parceo, status;
    String pickup_id, encuesta;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        parceo = getIntent().getStringExtra("parceo");
        status = getIntent().getStringExtra("pickup_status");
        pickup_id = getIntent().getStringExtra("pickup_id");
        encuesta = getIntent().getStringExtra("encuesta");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_pickup_detalle);
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.ListaPickupDetalle";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.titulo_pickup) + " " + pickup_id);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        Agenda.ViewPagerAdapter adapter = new Agenda.ViewPagerAdapter(getSupportFragmentManager());
        ArrayList<String> tipos = new ArrayList<>();
        try {
            JSONArray arrayDetalle = new JSONArray(parceo);
            for (int j = 0; j < arrayDetalle.length(); j++) {
                String tipo = arrayDetalle.getJSONObject(j).getString("pickup_detalle_tipo");
                if (!tipos.contains(tipo)) {
                    tipos.add(tipo);
                    adapter.addFragment(FragmentListaDetalle.newInstance(tipo, parceo, encuesta), tipo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }
}
