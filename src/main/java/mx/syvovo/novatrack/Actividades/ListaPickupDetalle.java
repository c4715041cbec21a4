/*
 * Shows one pickup's details split into tabs, one tab per distinct detail type found in the JSON
 * string passed in the "parceo" extra. Each tab is a FragmentListaDetalle built with its type, the
 * full JSON string and the survey extra. When the user comes back to this screen, onRestart posts
 * the worker's identifiers from shared preferences, finds this pickup in the response by id,
 * replaces the static detail JSON and status, and asks each tab that has a view to refresh.
 */
package mx.syvovo.novatrack.Actividades;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaPickupDetalle extends AppCompatActivity {

    /**
     * Static, so the latest detail JSON and status outlive this instance and are readable by other
     * classes in the package; onRestart overwrites both.
     */
    static String parceo, status;
    String pickup_id, encuesta;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so these fields are already set when the
        // framework re-creates any saved fragments during that call.
        parceo = getIntent().getStringExtra("parceo");
        status = getIntent().getStringExtra("pickup_status");
        pickup_id = getIntent().getStringExtra("pickup_id");
        encuesta = getIntent().getStringExtra("encuesta");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_pickup_detalle);
        // Records this screen's class name in a shared static string.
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
            // Example: detail types A, B, A give two tabs, A then B, in order of first appearance.
            // Each fragment still receives the whole JSON string, not only the entries of its own
            // type.
            JSONArray arrayDetalle = new JSONArray(parceo);
            for (int j = 0; j < arrayDetalle.length(); j++) {
                String tipo = arrayDetalle.getJSONObject(j).getString("pickup_detalle_tipo");
                if (!tipos.contains(tipo)) {
                    tipos.add(tipo);
                    adapter.addFragment(FragmentListaDetalle.newInstance(tipo, parceo, encuesta), tipo);
                }
            }
        } catch (JSONException e) {
            // A malformed string stops the loop; tabs added before the failing entry are kept and
            // the adapter is still set below.
            e.printStackTrace();
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Back from a detail: requests the day's pickups again as PickupDelivery does, takes this
     * pickup's details and status and reloads each tab, so a finished detail shows its new status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tracking.example/pickups_delivery_dia",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects an object holding a "pickups" array; ids are compared as
                            // strings against this screen's pickup_id extra.
                            JSONArray array = new JSONObject(response).getJSONArray("pickups");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject pickup = array.getJSONObject(i);
                                if (pickup.getString("id").equals(pickup_id)) {
                                    // Both statics are replaced before the refresh loop, so every
                                    // updateData call runs after the new values are in place.
                                    parceo = pickup.getString("pick_up_detalle");
                                    status = pickup.getString("pickup_estatus");
                                    for (Fragment f : getSupportFragmentManager().getFragments()) {
                                        // Fragments whose view has not been created are skipped.
                                        if (f instanceof FragmentListaDetalle && f.getView() != null) {
                                            ((FragmentListaDetalle) f).updateData();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Absent preferences are sent as empty strings.
                params.put("trabajador_id", prefs.getString("idUser", ""));
                params.put("tr_username", prefs.getString("tr_username", ""));
                params.put("grupo_comercial_id", prefs.getString("grupo_comercial_id", ""));
                return params;
            }
        };
        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow does the same as the back button.
        onBackPressed();
        return false;
    }
}
