/*
 * Feeds a ListView with one row per lokasi entry, each a map holding ID, LOK and DEVCNT strings.
 * Rows reuse the item_jns layout but leave tv3 unset. The user can add, rename or delete entries,
 * and can open a dialog listing the devices in one entry. Its own DBListrikKu, opened in the
 * constructor, serves both the per-row totals in getView and the writes from the popup menu and
 * input dialog. Every write is followed by a full reload through mDB.getLokasi("") and
 * notifyDataSetChanged.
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

public class LokasiAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Rows in display order. Saves and deletes replace this field with a fresh query result, so
     * the constructor's list is dropped after the first change.
     */
    private ArrayList<HashMap<String, String>> mArrData;
    private DBListrikKu mDB;
    /**
     * Price per kWh handed to every total query; it is fixed for the adapter's life.
     */
    private double mTariff;
    private ActivityUtils activityUtils;

    public LokasiAdapter(Context context, ArrayList<HashMap<String, String>> arrData, double tariff) {
        mContext = context;
        mArrData = arrData;
        mTariff  = tariff;

        // One connection is opened here and kept; getView and both dialogs all query through it.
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
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and ignores convertView, so listeners and the summary
        // state never leak from a previous row.
        View v = inflater.inflate(R.layout.item_jns, parent, false);

        final HashMap<String, String> hmTemp = mArrData.get(position);
        // ID must parse as an integer; it is final so that the anonymous listeners below can
        // capture it.
        final int Id = Integer.valueOf(hmTemp.get("ID"));

        TextView tv1 = v.findViewById(R.id.tv1);
        final TextView tv2 = v.findViewById(R.id.tv2);
        final TextView tv4 = v.findViewById(R.id.tv4);
        final TextView tvSummary = v.findViewById(R.id.tv9);

        tv1.setText(String.valueOf(position + 1));
        tv2.setText(hmTemp.get("LOK"));
        // tv4 ends up empty exactly when DEVCNT is "0", which decides below whether the row gets
        // click listeners.
        if(hmTemp.get("DEVCNT").equals("0")){
            tv4.setText("");
        }
        else {
            tv4.setText(hmTemp.get("DEVCNT") + " unit");
        }

        // to show currently used devices if there's any
        if(!tv4.getText().toString().equals("")){
            // Only rows with devices make the count and the name clickable; both open the same
            // device dialog.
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
            // Collapsing the height as well as hiding the summary stops an empty line from taking
            // room.
            tvSummary.setHeight(0);
            tvSummary.setVisibility(View.INVISIBLE);
        }

        // check if device used and it has total more than 0 kWh, then show summary
        // This is queried per row on every getView, filtered by the id_lok column. Index 0 is the
        // kWh, and index 1 is the cost.
        List<Double> lTot = mDB.nTotKwhBlnPerJnsLok("id_lok", Id, mTariff);
        // The summary shows only when the query returns values and the kWh is above 0. For
        // example, 3 kWh at a cost of 4500.5 reads "3.00 kWh - Cost: 4,500.50" in an English
        // locale.
        if( !lTot.isEmpty() && lTot.get(0) > 0 ){
            // The height is in pixels, so it is the same 20 px on every screen density.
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
                                // Add uses mode 1 with an empty name; the id 0 is not read for an
                                // add.
                                ShowInputEdit(1, 0, "");
                                break;
                            case R.id.mnu_edit:
                                // Rename prefills the dialog with the name currently shown in the
                                // row.
                                ShowInputEdit(2, Id, tv2.getText().toString());
                                break;
                            case R.id.mnu_del:
                                // Deletion happens at once without a prompt; the list is then
                                // requeried so numbering restarts from 1.
                                mDB.DelLokasi(Id);

                                mArrData = mDB.getLokasi("");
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
     * Shows the devices in one entry. The list comes from mDB.getPerangkatJnsLok filtered by "LOK"
     * and id, PerangkatAdapter renders it, and ActivityUtils.SetSummaryText fills the four summary
     * fields from the same list.
     */
    private void ShowDeviceUsages(Integer id, HashMap<String, String> hmNew){

        // A null parent is passed because the dialog, not a ViewGroup here, hosts this view.
        final View addView = LayoutInflater.from(mContext).inflate(R.layout.dialog_current_devices, null);

        // prepare the arraylist
        ArrayList<HashMap<String, String>> arrUsedDevices = mDB.getPerangkatJnsLok("LOK", id);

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
        // The title takes LOK from the map the row captured when it was drawn.
        builder.setTitle("Device(s) inside "+hmNew.get("LOK"));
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
     * nMode 1 adds an entry and nMode 2 renames the entry with id nId; text1 prefills the single
     * field. Other modes skip the save, but OK still reloads and closes.
     */
    private void ShowInputEdit(final int nMode, final int nId, String text1){
        final View addView = LayoutInflater.from(mContext).inflate(R.layout.dialog_universal, null);

        // Null button listeners here let onShow attach the real OK handler, which can leave the
        // dialog open when the field is empty.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).setView(addView).setTitle(mDB.getStringsAddEdit(nMode))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).create();

        final EditText etLokasi = addView.findViewById(R.id.et1);
        // dialog_universal has no fixed hint, so the field's hint is set here from the string
        // resources.
        etLokasi.setHint(mContext.getResources().getString(R.string.dlg_dev_input_tv2));
        etLokasi.setText(text1);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The button exists only after show. A listener set directly on it overrides
                // AlertDialog's automatic dismiss on OK.
                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // An empty name only marks the field with an error and focuses it; the
                        // dialog stays open.
                        if(etLokasi.getText().toString().equals("")){
                            etLokasi.setError("This field is required!");
                            etLokasi.requestFocus();
                        }
                        else {
                            // right here save data
                            if (nMode == 1) {
                                mDB.SaveAddLokasi(etLokasi.getText().toString());
                            }
                            if (nMode == 2) {
                                mDB.SaveEditLokasi(nId, etLokasi.getText().toString());
                            }

                            // The list is requeried so the new or renamed entry appears with
                            // current device counts and totals.
                            mArrData = mDB.getLokasi("");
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
