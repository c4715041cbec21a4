/*
 * Shows one asset, handed over through ComunicadorObjetos, with its name as title and two tabs,
 * tasks and history. The asset is stored in a static field before the layout is built.
 */
package mx.syvovo.novatrack.Actividades;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import mx.syvovo.novatrack.Objetos.Activo;
import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.R;

public class TareasActivos extends AppCompatActivity {

    static Activo activo;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The caller must have stored an Activo in ComunicadorObjetos before starting this screen;
        // any other type fails this cast and null fails on getNombre below.
        activo = (Activo) ComunicadorObjetos.getObjeto();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tareas_activos);
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.TareasActivos";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(activo.getNombre());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        Agenda.ViewPagerAdapter adapter = new Agenda.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentTareas(), getResources().getString(R.string.tab_tareas));
        adapter.addFragment(new FragmentHistorial(), getResources().getString(R.string.tab_historial));
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }
}
