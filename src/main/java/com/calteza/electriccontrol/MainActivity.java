/*
 * Shows one fragment at a time in the activity's content area, starting with the home screen and
 * switching screens from the options menu. The type and location screens are plain list fragments
 * built here. The tariff and the rows are read from the database and handed to an adapter, and the
 * database is closed before the fragment is shown.
 */
package com.calteza.electriccontrol;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.calteza.electriccontrol.ui.dashboard.DashboardFragment;
import com.calteza.electriccontrol.ui.home.HomeFragment;

/**
 * Starts on the home screen; the options menu switches to the dashboard, the device types and the
 * locations.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // that was showing, and replacing it here would throw that away.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_home:
                show(new HomeFragment());
                return true;
            case R.id.nav_dashboard:
                show(new DashboardFragment());
                return true;
            case R.id.nav_jns:
            case R.id.nav_lok:
                // The home screen has copied the database by now. Costs use the stored tariff.
                DBListrikKu db = new DBListrikKu(this).open();
                // Index 2 of getId() is the tariff, for example 1444.7 after "1444,70" was saved.
                // A value that does not parse throws NumberFormatException here.
                double tarif = Double.valueOf(db.getId().get(2));
                ListFragment list = new ListFragment();
                if (item.getItemId() == R.id.nav_jns) {
                    list.setListAdapter(new JenisAdapter(this, db.getJns(""), tarif));
                } else {
                    list.setListAdapter(new LokasiAdapter(this, db.getLokasi(""), tarif));
                }
                // The adapters were given lists that were already read, not a live query, so
                // closing before show is fine.
                db.close();
                show(list);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
