/*
 * Lists the stored devices with their monthly kWh total and cost, after making sure the customer
 * record exists. When the view is created it prepares the bundled database, opens DBListrikKu and
 * reads the record with getId. If there is no record, SetId asks for one; if there is, its power
 * value is copied into the "MaxPower" preference that the dashboard reads. OpenData fills the list
 * and totals for one sort key, and the sort popup calls it again with the chosen key. The
 * connection is shared by these methods from onCreateView until onDestroyView closes it.
 */
package com.calteza.electriccontrol.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.calteza.electriccontrol.ActivityUtils;
import com.calteza.electriccontrol.DBListrikKu;
import com.calteza.electriccontrol.DatabaseOpenHelper;
import com.calteza.electriccontrol.PerangkatAdapter;
import com.calteza.electriccontrol.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private Context mCtx;
    private DBListrikKu mDB;
    private DatabaseOpenHelper dbHelper;
    private ListView mListview;
    private TextView tvTotKwh, tvTotBiaya, tvQtyItem, tvId, tvCap;
    private AdView mAdView;

    /**
     * The customer record: SetId fills its id, power and tariff fields from indexes 0, 1 and 2,
     * and index 3 is the flag checked below. The list is empty when no record is stored.
     */
    private List<String> arrId = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        mCtx = getContext();
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        MobileAds.initialize(mCtx, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mListview = view.findViewById(R.id.lstItem);
        tvQtyItem = view.findViewById(R.id.tvQtyItem);
        tvTotKwh = view.findViewById(R.id.tvTotKwh);
        tvTotBiaya = view.findViewById(R.id.tvTotBiaya);
        dbHelper = new DatabaseOpenHelper(mCtx);
        try {
            // A failed preparation is ignored, and the fragment goes on with whatever database is
            // present.
            dbHelper.prepareDatabase();
        } catch (IOException e) {
        }
        tvId = view.findViewById(R.id.tvId);
        tvCap = view.findViewById(R.id.tvCap);

        mDB = new DBListrikKu(mCtx);
        mDB.open();
        arrId = mDB.getId();
        if (arrId.size() > 0) {
            // When the flag at index 3 is "0", ActivityUtils.SetId asks for the record; its OK
            // saves it and its MaxPower. Until then the preset is read again.
            if (arrId.get(3).equals("0")) {
                ActivityUtils activityUtils = new ActivityUtils(mCtx, mDB, arrId);
                activityUtils.SetId();
                arrId = mDB.getId();
            }
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mCtx);
            SharedPreferences.Editor editor = p.edit();
            // Runs on every view creation, so the preference always follows the stored power
            // value.
            editor.putInt("MaxPower", Integer.valueOf(arrId.get(1)));
            editor.commit();
        } else {
            // show() does not block, so the re-read below sees the table as it was before the user
            // answers; saving the record and MaxPower happens in the dialog's OK handler.
            SetId();
            arrId = mDB.getId();
        }
        // Initial sort key; the popup passes lower-case keys.
        OpenData("Watt");

        ImageView imgSort = view.findViewById(R.id.imgSort);
        imgSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(mCtx, view);
                //Inflating the Popup using xml file
                popup.getMenuInflater().
                        inflate(R.menu.sort_home_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Each menu item maps to one sort key for getPerangkat. Any other id
                        // changes nothing, yet the click is still reported as handled.
                        switch (item.getItemId()) {
                            case R.id.mnu1:
                                OpenData("watt");
                                break;
                            case R.id.mnu2:
                                OpenData("jns");
                                break;
                            case R.id.mnu3:
                                OpenData("lok");
                                break;
                            case R.id.mnu4:
                                OpenData("livetime");
                                break;
                            case R.id.mnu5:
                                OpenData("duration");
                                break;
                            case R.id.mnu6:
                                OpenData("daysinmonth");
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        return view;
    }

    /**
     * Fetches every device with an empty filter, where the dashboard passes a time, sorted by the
     * given key. The kWh and cost totals are set even for an empty list, while the count and
     * adapter are replaced only when the list has items, so an empty result leaves the previous
     * list and count showing.
     */
    private void OpenData(String sort) {
        ArrayList<HashMap<String, String>> lsItem = mDB.getPerangkat("", sort);

        // In an English locale 1234.5 is shown as "1,234.50"; the group and decimal signs follow
        // the device locale.
        DecimalFormat format = new DecimalFormat("#,##0.00");

        double nTotKwh = mDB.nTotKwhBln(lsItem);
        tvTotKwh.setText(format.format(nTotKwh) + " kWh");

        // The cost is derived from the kWh total by the database helper, not summed per item.
        double nBiaya = mDB.Biaya(nTotKwh);
        DecimalFormat fmtBiaya = new DecimalFormat("#,##0.00");
        tvTotBiaya.setText("COST: " + fmtBiaya.format(nBiaya));

        if (!lsItem.isEmpty()) {
            tvQtyItem.setText(String.valueOf(lsItem.size()) + " Item(s)");

            // Hands the adapter the three summary views plus tvId and tvCap, with false where the
            // dashboard's dialog passes true.
            PerangkatAdapter adapter = new PerangkatAdapter(mCtx, lsItem, tvQtyItem, tvTotKwh, tvTotBiaya, false, sort, tvId, tvCap);
            mListview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside, pre-filled from arrId when a
     * record exists. The OK listener is attached in onShow, replacing the default one, so the
     * dialog stays open while a field is empty; Cancel closes it without saving anything.
     */
    private void SetId() {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        final View dialogView = inflater.inflate(R.layout.dialog_id, null);
        final AlertDialog dialog = new AlertDialog.Builder(mCtx)
                .setView(dialogView)
                .setTitle(getString(R.string.custdata))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        final EditText etId = dialogView.findViewById(R.id.et1);
        final EditText etDaya = dialogView.findViewById(R.id.et2);
        final EditText etTarif = dialogView.findViewById(R.id.etTarif);
        if (arrId.size() > 0) {
            etId.setText(arrId.get(0));
            etDaya.setText(arrId.get(1));
            etTarif.setText(arrId.get(2));
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String nIdPel = etId.getText().toString().trim();
                        String nDaya = etDaya.getText().toString().trim();
                        String nTarif = etTarif.getText().toString().trim();
                        // Fields are checked in the order id, power, tariff, and only the first
                        // empty one gets the error and focus; the return keeps the dialog open.
                        if (nIdPel.equals("") || nDaya.equals("") || nTarif.equals("")) {
                            if (nIdPel.equals("")) {
                                etId.setError("This field is required!");
                                etId.requestFocus();
                                return;
                            } else if (nDaya.equals("")) {
                                etDaya.setError("This field is required!");
                                etDaya.requestFocus();
                                return;
                            } else if (nTarif.equals("")) {
                                etTarif.setError("This field is required!");
                                etTarif.requestFocus();
                                return;
                            }
                        } else {
                            // Saves the untrimmed text; trimming above only serves the emptiness
                            // check. The saved power is the dashboard's MaxPower.
                            mDB.SaveId(etId.getText().toString(), etDaya.getText().toString(), etTarif.getText().toString());
                            // Re-reads the saved record to take its power text, so the preference
                            // holds exactly what was stored, parsed as an integer.
                            PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putInt("MaxPower", Integer.valueOf(mDB.getId().get(1))).commit();
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The connection opened in onCreateView is released with its view.
        mDB.close();
    }
}
