/*
 * Provides dialog and display helpers around an open DBListrikKu: SetId shows a form that edits
 * the customer id, power capacity and tariff stored in m_id, and SetSummaryText turns device rows
 * into formatted kWh and cost totals for today and for the month. Each call queries the database,
 * so the DBListrikKu passed in must already be open. SetId also expects arrId to hold what
 * DBListrikKu.getId returned, in the order id, capacity, tariff.
 */
package com.calteza.electriccontrol;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityUtils {
    private Context mCtx;
    private DBListrikKu mDB;
    private List<String> arrId,arrLang;

    /**
     * arrLang is built only when arrId is non-null and holds the entries "" and "in" in that
     * order; otherwise it stays null.
     */
    public ActivityUtils(Context mCtx, DBListrikKu mDB, List<String> arrId){
        this.mCtx = mCtx;
        this.mDB = mDB;
        this.arrId = arrId;

        if (arrId != null) {
            arrLang = new ArrayList<String>();
            arrLang.add("");
            arrLang.add("in");
        }
    }

    public void SetId() {
        LayoutInflater li = LayoutInflater.from(mCtx);
        final View dialogs = li.inflate(R.layout.dialog_id, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx).setView(dialogs)
                .setTitle(mCtx.getResources().getString(R.string.custdata))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,null)
                .setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        // The three fields map to getId positions 0, 1 and 2: the id, the capacity and the tariff
        // per kWh.
        final EditText etId = dialogs.findViewById(R.id.et1);
        final EditText etDaya = dialogs.findViewById(R.id.et2);
        final EditText etTarif = dialogs.findViewById(R.id.etTarif);

        // arrId must not be null here, because size is called on it. An empty list, from an empty
        // m_id table, leaves the fields blank for first-time entry.
        if (arrId.size() > 0) {
            etId.setText(arrId.get(0));
            etDaya.setText(arrId.get(1));
            etTarif.setText(arrId.get(2));
        }

        // Own click listener so the dialog stays open while a field is empty
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {

                Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {

                        String s1 = etId.getText().toString().trim();
                        String s2 =etDaya.getText().toString().trim();
                        String s3 =etTarif.getText().toString().trim();

                        // Only the first empty field, checked in the order id, capacity, tariff,
                        // gets the error and focus. The dialog is not dismissed until all three
                        // have text.
                        if (s1.equals("") || s2.equals("") || s3.equals("")) {
                            if (s1.equals("")) {
                                etId.setError("This field is required!");
                                etId.requestFocus();
                            } else if (s2.equals("")) {
                                etDaya.setError("This field is required!");
                                etDaya.requestFocus();
                            } else if (s3.equals("")) {
                                etTarif.setError("This field is required!");
                                etTarif.requestFocus();
                            }
                        }
                        else {
                            // Trimming is used only for the check; the untrimmed text is what gets
                            // saved. SaveId replaces the single m_id row, and the saved power is the
                            // dashboard's MaxPower.
                            mDB.SaveId(etId.getText().toString(),etDaya.getText().toString(),etTarif. getText().toString());
                            // MaxPower is read back from the database rather than from the field,
                            // because getId formats the capacity through getInt. That makes the
                            // string always parse as an int, so an entry of "1300" is stored as
                            // 1300.
                            PreferenceManager.getDefaultSharedPreferences(mCtx).edit().putInt("MaxPower", Integer.valueOf(mDB.getId().get(1))).commit();
                            dialog.dismiss();
                        }

                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Formats the current date and time in the default locale's style and treats the presence of "
     * AM" or " PM" as a 12-hour clock. Any other output, including another language's markers,
     * returns true.
     */
    public boolean Is24Hours() {
        DateFormat dateInstance = DateFormat.getDateTimeInstance();

        String date = dateInstance.format(new Date());

        if (date.contains(" AM") || date.contains(" PM"))
            return false;
        else
            return true;
    }

    /**
     * The month figure sums each row's kWh over its JMLHARI days, while the day figure counts one
     * day per row. Both are priced by Biaya at the m_id tariff, and "#,##0.00" renders 1234.5 as
     * "1,234.50".
     */
    public void SetSummaryText(ArrayList<HashMap<String, String>> arrData, TextView tvKwhHariIni, TextView tvCostHariIni
            , TextView tvKwhBulanIni, TextView tvCostBulanIni) {

        String format = "#,##0.00";
        DecimalFormat df = new DecimalFormat(format);

        double totKwhbln = mDB.nTotKwhBln(arrData);
        tvKwhBulanIni.setText(df.format(totKwhbln));
        double totCostbln = mDB.Biaya(totKwhbln);
        tvCostBulanIni.setText(df.format(totCostbln));

        double totKwhHariIni = mDB.nTotKwhHari(arrData);
        tvKwhHariIni.setText(df.format(totKwhHariIni));

        double totCostHariIni = mDB.Biaya(totKwhHariIni);
        tvCostHariIni.setText(df.format(totCostHariIni));

    }



    /**
     * The two arrays pair by index: the label at position i goes with the key at position i. The
     * first three keys match sort names that getPerangkat recognises.
     */
    private String[] arrSortBy = { "Watt", "Device Name", "Location", "Cost per Day","Cost per Month" };
    private String[] arrSortField = { "watt", "jns", "loc", "Cost per Day", "Cost per Month"};



}
