/*
 * Feeds a ListView with one row per jenis entry, each a map holding ID, JNS, DEFWATT and DEVCNT
 * strings. The user can add, edit or delete entries, and can open a dialog listing the devices
 * attached to one entry. The adapter opens its own DBListrikKu in the constructor. It uses that
 * connection both for the per-row totals while drawing and for the writes behind the popup menu
 * and the input dialog. After each write the whole list is reloaded with mDB.getJns("") and
 * notifyDataSetChanged, which makes the ListView call getView again for every row.
 */
package com.calteza.electriccontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JenisAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Rows in display order. After every save or delete this field is replaced rather than edited,
     * so the list passed to the constructor is no longer the one shown.
     */
    private ArrayList<HashMap<String, String>> mArrData;
    private DBListrikKu mDB;
    /**
     * Price per kWh passed to each total query; nothing in the adapter changes it.
     */
    private double mTariff;
    private ActivityUtils activityUtils;

    public JenisAdapter(Context context, ArrayList<HashMap<String, String>> arrData, double tariff) {
        mContext = context;
        mArrData = arrData;
        mTariff  = tariff;

        // Opened once here and held for the adapter's life; every query in getView and in both
        // dialogs goes through this connection.
        mDB = new DBListrikKu(mContext);
        mDB.open();
        activityUtils = new ActivityUtils(mContext, mDB, null);
    }
    @Override
    public int getCount() {
        return mArrData.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns the position, the same value as getItemId, rather than the row map.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call and convertView is not reused, so no listener,
        // height or visibility set for another row carries over.
        View v = inflater.inflate(R.layout.item_jns, parent, false);

        final HashMap<String, String> hmTemp = mArrData.get(position);
        // ID must hold an integer string, or Integer.valueOf throws NumberFormatException. It is
        // final, like the views below, because the click listeners capture it.
        final int Id = Integer.valueOf(hmTemp.get("ID"));

        TextView tv1 = v.findViewById(R.id.tv1);
        final TextView tv2 = v.findViewById(R.id.tv2);
        final TextView tv3 = v.findViewById(R.id.tv3);
        final TextView tv4 = v.findViewById(R.id.tv4);
        final TextView tvSummary = v.findViewById(R.id.tv9);

        tv1.setText(String.valueOf(position + 1));
        tv2.setText(hmTemp.get("JNS"));
        tv3.setText( hmTemp.get("DEFWATT") + " W" );
        // tv4 is left empty exactly when DEVCNT is "0", and the check below relies on that.
        if(hmTemp.get("DEVCNT").equals("0")){
            tv4.setText("");
        }
        else {
            tv4.setText(hmTemp.get("DEVCNT") + " unit");
        }

        // to show currently used devices if there's any
        if(!tv4.getText().toString().equals("")){
            // The count and the name open the device dialog only for rows that have devices; rows
            // with DEVCNT "0" get no listener.
            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDeviceUsages(Id, hmTemp);
                }
            });

            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDeviceUsages(Id, hmTemp);
                }
            });

        }

        // hide field tv9 if device num is 0
        if(hmTemp.get("DEVCNT").equals("0")){
            // Height 0 together with INVISIBLE keeps the empty summary from taking space. It is
            // shown again below if totals are found.
            tvSummary.setHeight(0);
            tvSummary.setVisibility(View.INVISIBLE);
        }

        // check if device used and it has total more than 0 kWh, then show summary
        // This is queried on every getView, filtered by the id_jns column. Index 0 is monthly kWh
        // and index 1 is cost.
        List<Double> lTot = mDB.nTotKwhBlnPerJnsLok("id_jns", Id, mTariff);
        // Both checks are needed, because a row with devices but 0 kWh keeps the state set above.
        // For example, 12.5 kWh at a cost of 18000 shows as "12.50 kWh - Cost: 18,000.00" in an
        // English locale.
        if( !lTot.isEmpty() && lTot.get(0) > 0 ){
            // setHeight takes pixels, so the summary line is 20 px high whatever the screen
            // density.
            tvSummary.setHeight(20);
            tvSummary.setVisibility(View.VISIBLE);

            DecimalFormat df = new DecimalFormat("#,##0.00");
            String text = df.format(lTot.get(0))+" kWh - Cost: "+ df.format(lTot.get(1));
            tvSummary.setText(text);
        }

        ImageButton ibEdit = v.findViewById(R.id.ibEdit);
        ibEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.editor_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.mnu_add:
                                // Add opens the same dialog in mode 1 with an empty name and
                                // wattage; the 0 id is not read on that path.
                                ShowDialogInputEdit(1, 0, "" ,"");
                                break;
                            case R.id.mnu_edit:
                                // Edit prefills the dialog from the row's text views and strips
                                // the " W" suffix that getView appended, so "1200 W" becomes
                                // "1200".
                                ShowDialogInputEdit(2, Id, tv2.getText().toString() ,tv3.getText().toString().replace(" W",""));
                                break;
                            case R.id.mnu_del:
                                // Delete runs at once with no confirmation, then the full list is
                                // reloaded so that positions and row numbers are rebuilt.
                                mDB.DelJenis(Id);

                                mArrData = mDB.getJns("");
                                notifyDataSetChanged();
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });

        return v;
    }

    /**
     * Lists the devices of one entry in a dialog. mDB.getPerangkatJnsLok selects the list by "JNS"
     * and id, PerangkatAdapter draws it, and ActivityUtils.SetSummaryText fills the four summary
     * fields from the same list.
     */
    private void ShowDeviceUsages(Integer id, HashMap<String, String> hmNew){

        // Inflated with a null parent because the dialog, not a ViewGroup here, hosts the view.
        final View addView = LayoutInflater.from(mContext).inflate(R.layout.dialog_current_devices, null);

        // prepare the arraylist
        ArrayList<HashMap<String, String>> arrUsedDevices = mDB.getPerangkatJnsLok("JNS", id);

        // prepare the adapter
        PerangkatAdapter usedDevicesAdapter = new PerangkatAdapter(mContext, arrUsedDevices, null, null, null, true, "watt", null, null);

        ///// calculate summary
        TextView tvKwhHari = addView.findViewById(R.id.tvKwhHari);
        TextView tvBiayaHari = addView.findViewById(R.id.tvBiayaHari);
        TextView tvKwhBulan = addView.findViewById(R.id.tvKwhBulan);
        TextView tvBiayaBulan = addView.findViewById(R.id.tvBiayaBulan);

        activityUtils.SetSummaryText(arrUsedDevices, tvKwhHari, tvBiayaHari, tvKwhBulan, tvBiayaBulan);
        /////

        ListView lvUsedDevices = addView.findViewById(R.id.lvDevices);
        lvUsedDevices.setAdapter(usedDevicesAdapter);
        usedDevicesAdapter.notifyDataSetChanged();

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mContext);
        // The title uses the JNS value from the row map passed in, not a fresh read from the
        // database.
        builder.setTitle(hmNew.get("JNS")+" Device(s)");
        builder.setView(addView);
        builder.setCancelable(true);
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * nMode 1 adds a new entry and nMode 2 edits the entry with id nId; text1 and text2 prefill
     * the name and wattage fields. Any other mode saves nothing, but OK still reloads the list and
     * closes the dialog.
     */
    private void ShowDialogInputEdit(final int nMode, final int nId, String text1, String text2){
        final View addView = LayoutInflater.from(mContext).inflate(R.layout.dialog_jns, null);

        // The buttons get null listeners here. The real OK handler is set in onShow so that a
        // failed check can keep the dialog open.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(addView).setTitle(mDB.getStringsAddEdit(nMode))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).create();

        final EditText etJns = addView.findViewById(R.id.et1);
        final EditText etWatt = addView.findViewById(R.id.et2);

        etJns.setText(text1);
        etWatt.setText(text2);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the button only once the dialog is shown. Replacing its click
                // listener stops AlertDialog from dismissing on OK by itself.
                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String sJns = etJns.getText().toString();
                        String sWatt = etWatt.getText().toString();
                        // When both fields are empty, only the name field is marked; the wattage
                        // error appears on the next OK.
                        if(sJns.equals("") || sWatt.equals("")){
                            if(sJns.equals("")){
                                etJns.setError("This field is required!");
                                etJns.requestFocus();
                            }
                            else if(sWatt.equals("")){
                                etWatt.setError("This field is required!");
                                etWatt.requestFocus();
                            }
                        }
                        else {
                            // right here save data
                            if (nMode == 1) {
                                mDB.SaveAddJenis(etJns.getText().toString(), etWatt.getText().toString());
                            }
                            if (nMode == 2) {
                                mDB.SaveEditJenis(nId, etJns.getText().toString(), etWatt.getText().toString());
                            }

                            // Reloading after the write lets getView show the new or changed entry
                            // with fresh counts and totals.
                            mArrData = mDB.getJns("");
                            notifyDataSetChanged();

                            dialog.dismiss();
                        }

                    }
                });
            }
        });

        dialog.show();
    }

}
