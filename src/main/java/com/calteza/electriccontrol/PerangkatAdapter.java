/*
 * Shows a list of records held as string maps, works out each row's kWh and bill figures through
 * DBListrikKu, and lets the user add, edit or delete records. getView inflates a row, fills it
 * from the map keys and wires its buttons. Deleting, or confirming the dialog from
 * ShowInputDialog, writes to the database and then calls RefreshListTotal. That method reloads
 * mArrData sorted by mSortField, rewrites the total views and redraws the list. Times are stored
 * as 24-hour "HH:mm" text and shown with AM/PM unless b24Hours is set; H24Time, HTime_AM_PM and
 * TwoDigitNumberTime convert between the two forms. The dialog's spinner positions are kept in
 * nIdxLstJns and nIdxLstLok.
 */
package com.calteza.electriccontrol;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PerangkatAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Rows read here through the keys "ID", "JNS", "KET", "WATT", "JAM1", "JAM2", "JMLJAM",
     * "1BULAN", "JMLHARI", "QTY", "LOK", "IDJNS" and "IDLOK". RefreshListTotal replaces this list
     * with a fresh query, so the list passed to the constructor is used only until the first
     * refresh.
     */
    private ArrayList<HashMap<String, String>> mArrData;
    /**
     * RefreshListTotal writes all five total views, but it does nothing when mtvTotKwh or
     * mtvTotBiaya is null.
     */
    private TextView mtvTotKwh;
    private TextView mtvTotQtyItem;
    private TextView mtvTotBiaya;
    private TextView mtvTotKwhTop;
    private TextView mtvTotBiayaTop;
    private ActivityUtils activityUtils;
    /**
     * Opened in the constructor and used by getView, the delete button, SetKwhBiaya and
     * RefreshListTotal. The dialog opens its own connection.
     */
    private DBListrikKu mDB;
    /**
     * Holds the most recently built time picker; each click on a time field replaces it.
     */
    private TimePickerDialog timePicker;
    /**
     * Spinner positions of the edited row's type and location, set only in edit mode. They stay in
     * these fields after the dialog closes.
     */
    private int nIdxLstJns=0, nIdxLstLok=0;
    private BaseAdapter mAdp;
    private ListView mLstParent;
    /**
     * When true, getView inflates the view-only row layout and hides the add button.
     */
    private boolean mbViewOnly = false;
    private String mSortField = "watt";
    /**
     * Read once in the constructor. It decides whether the dialog's time fields and picker use
     * 24-hour or AM/PM text.
     */
    private boolean b24Hours=false;

    public PerangkatAdapter(Context context, ArrayList<HashMap<String, String>> arr, TextView tvTotQtyItem, TextView tvTotKwh, TextView tvTotBiaya, boolean bViewOnly, String sSort, TextView tvTotKwhTop, TextView tvTotBiayaTop) {
        mContext = context;
        mArrData = arr;
        mtvTotQtyItem = tvTotQtyItem;
        mtvTotKwh = tvTotKwh;
        mtvTotBiaya = tvTotBiaya;
        mtvTotKwhTop = tvTotKwhTop;
        mtvTotBiayaTop = tvTotBiayaTop;
        mSortField = sSort;
        mbViewOnly = bViewOnly;
        // The connection is opened before ActivityUtils is built because the helper receives it,
        // and b24Hours can only be read once activityUtils exists.
        mDB = new DBListrikKu(mContext);
        mDB.open();
        activityUtils = new ActivityUtils(mContext, mDB, null);
        b24Hours = activityUtils.Is24Hours();
    }

    @Override
    public int getCount() {
        return mArrData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the row's map; callers needing the data
        // must index mArrData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int nPosition, View view, ViewGroup viewGroup) {
        // Each call inflates a new row view; the recycled view passed in is not reused.
        View newView;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(!mbViewOnly) {
            newView = inflater.inflate(R.layout.item_perangkat, viewGroup, false);
        } else {
            newView = inflater.inflate(R.layout.item_perangkat_viewonly, viewGroup, false);
        }
        final HashMap<String, String> item = mArrData.get(nPosition);
        // "ID" must hold an integer string. A value of -1 marks a row that gets no kWh or bill
        // figures and has its edit and delete buttons disabled.
        final int id = Integer.valueOf(item.get("ID"));
        TextView tvNom = newView.findViewById(R.id.tvNom);
        TextView tvItem = newView.findViewById(R.id.tvItem);
        TextView tvKet = newView.findViewById(R.id.tvKet);
        TextView tvWatt = newView.findViewById(R.id.tvWatt);
        TextView tvJam1 = newView.findViewById(R.id.tvJam1);
        TextView tvJam2 = newView.findViewById(R.id.tvJam2);
        TextView tvJmlJam = newView.findViewById(R.id.tvJmlJam);
        TextView tvJmlHari1Bln = newView.findViewById(R.id.tv1Bln);
        TextView tvJmlHari = newView.findViewById(R.id.tvJmlHari);
        TextView tvQty = newView.findViewById(R.id.tvQty);
        TextView tvKwh = newView.findViewById(R.id.tvKwh);
        TextView tvBiaya = newView.findViewById(R.id.tvBiaya);
        TextView tvLok = newView.findViewById(R.id.tvLok);
        tvNom.setText(String.valueOf(nPosition+1) + ".");
        tvItem.setText(item.get("JNS"));
        tvKet.setText(item.get("KET"));
        tvWatt.setText(item.get("WATT"));
        // A stored "13:05" becomes "1:05 PM" in 12-hour mode, and TimeNumberOnly shows only
        // "1:05". The AM/PM part is carried by the colour instead: blue for AM, red for PM. In
        // 24-hour mode the text is shown as stored and the colour is left alone.
        tvJam1.setText(TimeNumberOnly(HTime_AM_PM(item.get("JAM1"))));
        SetTextColor_AM_PM(HTime_AM_PM(item.get("JAM1")), tvJam1);
        tvJam2.setText(TimeNumberOnly(HTime_AM_PM(item.get("JAM2"))));
        SetTextColor_AM_PM(HTime_AM_PM(item.get("JAM2")), tvJam2);
        tvJmlJam.setText(item.get("JMLJAM"));
        // Cleared first so the label appears only when "1BULAN" is exactly "1"; any other value
        // leaves it blank.
        tvJmlHari1Bln.setText("");
        if (item.get("1BULAN").equals("1")) {
            tvJmlHari1Bln.setText("1 Bulan");
        }
        tvJmlHari.setText(item.get("JMLHARI") + " hari");
        tvQty.setText(item.get("QTY") + " unit");
        tvLok.setText(item.get("LOK"));

        // Figures are computed only for a real row (id not -1) with non-empty WATT, JMLJAM,
        // JMLHARI and QTY. Otherwise tvKwh and tvBiaya keep the text from the layout.
        DecimalFormat d = new DecimalFormat("0.00");
        boolean bValid = id != -1;
        bValid &= !item.get("WATT").equals("");
        bValid &= !item.get("JMLJAM").equals("");
        bValid &= !item.get("JMLHARI").equals("");
        if (!item.get("QTY").equals("") & bValid) {
            int nWatt = Integer.valueOf(item.get("WATT"));
            // JMLJAM is passed to Kwh as its "hours:minutes" text, while WATT, JMLHARI and QTY are
            // parsed to ints and must hold digits.
            String sJam = item.get("JMLJAM");
            int nBulan = Integer.valueOf(item.get("JMLHARI"));
            int nQty = Integer.valueOf(item.get("QTY"));
            double nKwh = mDB.Kwh(nWatt, sJam, nBulan, nQty);
            tvKwh.setText(d.format(nKwh));
            double nBiaya = mDB.Biaya(nKwh);
            // Grouped format, e.g. 1234.5 is shown as "1,234.50", while kWh above uses plain two
            // decimals.
            DecimalFormat dC = new DecimalFormat("#,##0.00");
            tvBiaya.setText(dC.format(nBiaya));
        }

        // Every row render reloads the list and the totals from the database and calls
        // notifyDataSetChanged.
        RefreshListTotal();
        ImageButton ibAdd = newView.findViewById(R.id.ibAdd);
        ImageButton ibEdit = newView.findViewById(R.id.ibEdit);
        ImageButton ibDel = newView.findViewById(R.id.ibDel);
        // only the last row shows the add button, and never in view-only mode
        ibAdd.setVisibility(View.INVISIBLE);
        if (nPosition == mArrData.size()-1) {
            ibAdd.setVisibility(View.VISIBLE);
        }
        if (mbViewOnly) {
            ibAdd.setVisibility(View.INVISIBLE);
        }
        if (id == -1) {
            ibEdit.setEnabled(false);
            ibDel.setEnabled(false);
        }
        // The add button passes this row's map along only because ShowInputDialog parses its "ID";
        // add mode reads nothing else from it.
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInputDialog(1, item);
            }
        });
        ibEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInputDialog(2, item);
            }
        });
        ibDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes immediately without a confirmation. The refresh that follows reloads
                // mArrData, so the row disappears from the list.
                mDB.DelPerangkat(id);
                RefreshListTotal();
            }
        });
        return newView;
    }

    /**
     * mtvTotQtyItem, mtvTotKwhTop and mtvTotBiayaTop are used without a null check, so they must
     * be set whenever the two checked views are.
     */
    private void RefreshListTotal() {
        if (mtvTotKwh==null || mtvTotBiaya==null) {
            return;
        }
        // The empty first argument is passed through unchanged, and the second sets the order the
        // rows are listed in.
        mArrData = mDB.getPerangkat("", mSortField);
        mtvTotQtyItem.setText(String.valueOf(mArrData.size()));
        DecimalFormat d = new DecimalFormat("#,##0.00");
        // A single total is computed over the whole reloaded list. It is shown in both the bottom
        // and the top views; only the bottom bill text gets the "BILL: " prefix.
        double nTotKwhBln = mDB.nTotKwhBln(mArrData);
        mtvTotKwh.setText(d.format(nTotKwhBln) + " kWh");
        mtvTotKwhTop.setText(d.format(nTotKwhBln) + " kWh");
        double nBiaya = mDB.Biaya(nTotKwhBln);
        DecimalFormat dC = new DecimalFormat("#,##0.00");
        mtvTotBiaya.setText("BILL: " + dC.format(nBiaya));
        mtvTotBiayaTop.setText(dC.format(nBiaya));
        // Redraws the list from the newly loaded mArrData.
        notifyDataSetChanged();
    }

    // nMode: 1 = add, 2 = edit
    private void ShowInputDialog(final int nMode, final HashMap<String, String> item) {
        // Builds the dialog in four steps: spinners from the database, defaults or the row's
        // stored values, watchers that keep the kWh and bill preview current, and an OK handler
        // that normalises the times and saves.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View promptView = layoutInflater.inflate(R.layout.dialog_input_perangkat, null);
        Spinner spinnerJns = promptView.findViewById(R.id.spJns);
        Spinner spinnerLok = promptView.findViewById(R.id.spLok);
        // Parsed in both modes but used only by the edit save.
        final int nId = Integer.valueOf(item.get("ID"));

        // This local mDB shadows the field. The lookups, the title and the saves in this dialog
        // all go through a second connection opened here and closed when the dialog closes.
        DBListrikKu mDB = new DBListrikKu(mContext);
        mDB.open();
        // The three type lists are filled in parallel, so the same index gives the id, the spinner
        // label and the default wattage of one type. Spinner positions index straight into them.
        final List<String> lstIdJns = new ArrayList<String>();
        final List<String> lstJnsNama = new ArrayList<String>();
        final List<String> lstIdLok = new ArrayList<String>();
        final List<String> lstLokNama = new ArrayList<String>();
        final List<String> lstJnsDefWatt = new ArrayList<String>();
        ArrayList<HashMap<String, String>> arr = mDB.getJns("");
        for (int i=0; i<arr.size(); i++) {
            HashMap<String, String> ditem = arr.get(i);
            lstIdJns.add(ditem.get("ID"));
            lstJnsNama.add(ditem.get("JNS"));
            lstJnsDefWatt.add(ditem.get("DEFWATT"));
        }
        arr = mDB.getLokasi("");
        for (int i=0; i<arr.size(); i++) {
            HashMap<String, String> ditem = arr.get(i);
            lstIdLok.add(ditem.get("ID"));
            lstLokNama.add(ditem.get("LOK"));
        }
        // In edit mode the stored IDJNS and IDLOK are turned into spinner positions, used later
        // for setSelection and to detect a changed type.
        if (nMode==2) {
            nIdxLstJns = lstIdJns.indexOf(item.get("IDJNS"));
            nIdxLstLok = lstIdLok.indexOf(item.get("IDLOK"));
        }
        ArrayAdapter<String> spinnerAdapterJns = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, lstJnsNama);
        spinnerAdapterJns.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerJns.setAdapter(spinnerAdapterJns);
        spinnerJns.requestFocus();
        spinnerJns.requestFocusFromTouch();
        ArrayAdapter<String> spinnerAdapterLok = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, lstLokNama);
        spinnerAdapterLok.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLok.setAdapter(spinnerAdapterLok);
        final EditText etKet = promptView.findViewById(R.id.etKet);
        final EditText etWatt = promptView.findViewById(R.id.etWatt);
        final EditText etQty = promptView.findViewById(R.id.etQty);
        final EditText etJam1 = promptView.findViewById(R.id.etJam1);
        final EditText etJam2 = promptView.findViewById(R.id.etJam2);
        final EditText etJmlJam = promptView.findViewById(R.id.etJmlJam);
        final EditText etJmlMenit = promptView.findViewById(R.id.etJmlMenit);
        final CheckBox chkOneMo = promptView.findViewById(R.id.chkOneMo);
        final EditText etJmlHari = promptView.findViewById(R.id.etJmlHari);
        final TextView tvKwhHari = promptView.findViewById(R.id.tvKwhHari);
        final TextView tvKwhBulan = promptView.findViewById(R.id.tvKwhBulan);
        final TextView tvBiayaHari = promptView.findViewById(R.id.tvBiayaHari);
        final TextView tvBiayaBulan = promptView.findViewById(R.id.tvBiayaBulan);
        final CheckBox chk24H = promptView.findViewById(R.id.chk24H);
        etJmlJam.setFilters(new InputFilter[]{new InputFilterMinMax("0", "24")});
        etJmlMenit.setFilters(new InputFilter[]{new InputFilterMinMax("0", "60")});
        spinnerJns.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int nPosition, long id) {
                // use the type's default wattage when adding, or when the type was changed while editing
                boolean bSetDrDefWatt = false;
                if (nMode==1) {
                    bSetDrDefWatt=true;
                }
                // Example: editing a row whose type sits at position 2, the initial
                // setSelection(2) leaves the stored watt alone. Picking position 3 afterwards
                // loads that type's default wattage.
                bSetDrDefWatt |= (nMode==2) & (nIdxLstJns!=nPosition);
                if (bSetDrDefWatt) {
                    etWatt.setText(lstJnsDefWatt.get(nPosition));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Checking the box fills a whole-day span (start of day to 23:59, 24 hours 0 minutes) in
        // the current time style; unchecking resets to a one-hour span. The changed duration
        // fields trigger their watchers, so the preview updates.
        chk24H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setSaveEnabled(false) keeps Android from restoring these fields' old text from
                // saved view state while the box is checked.
                etJam1.setSaveEnabled(!chk24H.isChecked());
                etJam2.setSaveEnabled(!chk24H.isChecked());
                etJmlJam.setSaveEnabled(!chk24H.isChecked());
                if (chk24H.isChecked()) {
                    if (b24Hours) {
                        etJam1.setText("00:00");
                        etJam2.setText("23:59");
                    }
                    if (!b24Hours) {
                        etJam1.setText("0:00 AM");
                        etJam2.setText("11:59 PM");
                    }
                    etJmlJam.setText("24");
                    etJmlMenit.setText("0");
                } else {
                    if (b24Hours) {
                        etJam1.setText("00:00");
                        etJam2.setText("01:00");
                    }
                    if (!b24Hours) {
                        etJam1.setText("0:00 AM");
                        etJam2.setText("1:00 AM");
                    }
                    etJmlJam.setText("1");
                    etJmlMenit.setText("0");
                }
            }
        });
        // When checked, the day count is the number of days in the current month, e.g. 30 in a
        // 30-day month; when unchecked it is reset to 1. SetHariCheckOneMo repeats this logic for
        // the edit prefill.
        chkOneMo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etJmlHari.setSaveEnabled(!chkOneMo.isChecked());
                if (chkOneMo.isChecked()) {
                    Calendar calendar = Calendar.getInstance();
                    int nJml1Bln = calendar.getActualMaximum(Calendar.DATE);
                    etJmlHari.setText(String.valueOf(nJml1Bln));
                } else {
                    etJmlHari.setText("1");
                }
            }
        });
        // Add-mode defaults: 10 watts, a one-hour span from midnight and one day.
        if (nMode==1) {
            etWatt.setText("10");
            if (b24Hours) {
                etJam1.setText("00:00");
                etJam2.setText("01:00");
            }
            if (!b24Hours) {
                etJam1.setText("0:00 AM");
                etJam2.setText("1:00 AM");
            }
            etJmlHari.setText("1");
        }
        // Edit mode converts the stored times to display form. A row flagged "1BULAN" gets the
        // current month's day count instead of its stored JMLHARI.
        if (nMode==2) {
            spinnerJns.setSelection(nIdxLstJns);
            spinnerLok.setSelection(nIdxLstLok);
            etKet.setText(item.get("KET"));
            etWatt.setText(item.get("WATT"));
            etJam1.setText(HTime_AM_PM(item.get("JAM1")));
            etJam2.setText(HTime_AM_PM(item.get("JAM2")));
            if (item.get("1BULAN").equals("1")) {
                chkOneMo.setChecked(true);
                SetHariCheckOneMo(chkOneMo, etJmlHari);
            } else {
                etJmlHari.setText(item.get("JMLHARI"));
            }
            etQty.setText(item.get("QTY"));
        }
        // These watchers are registered after the prefill above, so that prefill computes nothing.
        // The duration fields set at the end of the setup are what produce the first preview.
        etWatt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length()>0) {
                    // The preview gets the duration as "hours:minutes" built from the two fields,
                    // e.g. "2:30".
                    String s = etJmlJam.getText().toString() + ":" + etJmlMenit.getText().toString();
                    SetKwhBiaya(etWatt, s, etQty, etJmlHari, tvKwhHari, tvKwhBulan, tvBiayaHari, tvBiayaBulan);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length()>0) {
                    String s = etJmlJam.getText().toString() + ":" + etJmlMenit.getText().toString();
                    SetKwhBiaya(etWatt, s, etQty, etJmlHari, tvKwhHari, tvKwhBulan, tvBiayaHari, tvBiayaBulan);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etJmlJam.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Both duration fields must be non-empty, so SetKwhBiaya never receives a
                // half-built value such as "2:".
                boolean bDataValid = charSequence.length()>0;
                bDataValid &= etJmlMenit.length()>0;
                if (bDataValid) {
                    String s = etJmlJam.getText().toString() + ":" + etJmlMenit.getText().toString();
                    SetKwhBiaya(etWatt, s, etQty, etJmlHari, tvKwhHari, tvKwhBulan, tvBiayaHari, tvBiayaBulan);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etJmlMenit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean bDataValid = charSequence.length()>0;
                bDataValid &= etJmlJam.length()>0;
                if (bDataValid) {
                    String s = etJmlJam.getText().toString() + ":" + etJmlMenit.getText().toString();
                    SetKwhBiaya(etWatt, s, etQty, etJmlHari, tvKwhHari, tvKwhBulan, tvBiayaHari, tvBiayaBulan);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etJmlHari.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length()>0) {
                    String s = etJmlJam.getText().toString() + ":" + etJmlMenit.getText().toString();
                    SetKwhBiaya(etWatt, s, etQty, etJmlHari, tvKwhHari, tvKwhBulan, tvBiayaHari, tvBiayaBulan);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etJam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentTime = Calendar.getInstance();
                int nHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int nMinute = mcurrentTime.get(Calendar.MINUTE);
                // Only in edit mode does the picker start from the field's text; add mode starts
                // from the current clock time. The text must be "h:mm", optionally followed by "
                // AM" or " PM", which H24Time turns into the picker's 24-hour hour.
                if (nMode==2) {
                    if (!etJam1.getText().toString().trim().equals("")) {
                        String akt = H24Time(etJam1.getText().toString());
                        String[] parts = akt.split(":");
                        String sJam = parts[0];
                        String sMnt = parts[1];
                        nHour = Integer.valueOf(sJam);
                        nMinute = Integer.valueOf(sMnt);
                    }

                }
                // In 12-hour mode hours 0 to 11 get "AM" and 12 to 23 get "PM", and hours above 12
                // drop by 12. So 0 gives "0:mm AM", 12 gives "12:mm PM" and 15 gives "3:mm PM".
                // Neither mode pads numbers: 9 and 5 become "9:5". Padding happens at save time.
                timePicker = new TimePickerDialog(mContext, android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        if (!b24Hours) {
                            String AM_PM;
                            if (selectedHour >= 0 && selectedHour < 12) {
                                AM_PM = "AM";
                            } else {
                                AM_PM = "PM";
                            }
                            if (selectedHour > 12) {
                                selectedHour = selectedHour - 12;
                            }
                            etJam1.setText(selectedHour + ":" + selectedMinute + " " + AM_PM);
                        }
                        if (b24Hours) {
                            etJam1.setText(selectedHour + ":" + selectedMinute);
                        }
                        // Setting the start recomputes the duration only when an end time exists.
                        // Writing the duration fields then fires their watchers and refreshes the
                        // preview.
                        if (!etJam2.getText().toString().equals("")) {
                            String sDurasi = Duration(etJam1.getText().toString(), etJam2.getText().toString());
                            String[] parts = sDurasi.split(":");
                            String sJam = parts[0];
                            etJmlJam.setText(sJam);
                            String sMnt = parts[1];
                            etJmlMenit.setText(sMnt);
                        }
                    }
                }, nHour, nMinute, b24Hours);
                timePicker.show();
            }
        });
        etJam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentTime = Calendar.getInstance();
                int nHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int nMinute = mcurrentTime.get(Calendar.MINUTE);
                // Same as the start field's picker, except that here the duration is recomputed
                // only when both times are present.
                if (nMode==2) {
                    if (!etJam2.getText().toString().trim().equals("")) {
                        String akt = H24Time(etJam2.getText().toString());
                        String[] parts = akt.split(":");
                        String sJam = parts[0];
                        String sMnt = parts[1];
                        nHour = Integer.valueOf(sJam);
                        nMinute = Integer.valueOf(sMnt);
                    }
                }
                timePicker = new TimePickerDialog(mContext, android.R.style.Theme_Holo_Light_Dialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        if (!b24Hours) {
                            String AM_PM;
                            if (selectedHour >= 0 && selectedHour < 12) {
                                AM_PM = "AM";
                            } else {
                                AM_PM = "PM";
                            }
                            if (selectedHour > 12) {
                                selectedHour = selectedHour - 12;
                            }
                            etJam2.setText(selectedHour + ":" + selectedMinute + " " + AM_PM);
                        }
                        if (b24Hours) {
                            etJam2.setText(selectedHour + ":" + selectedMinute);
                        }
                        if (!etJam1.getText().toString().equals("") & !etJam2.getText().toString().equals("")) {
                            String sDurasi = Duration(etJam1.getText().toString(), etJam2.getText().toString());
                            String[] parts = sDurasi.split(":");
                            String sJam = parts[0];
                            etJmlJam.setText(sJam);
                            String sMnt = parts[1];
                            etJmlMenit.setText(sMnt);
                        }
                    }
                }, nHour, nMinute, b24Hours);
                timePicker.show();
            }
        });
        // Fills the duration from the prefilled times. In add mode "0:00 AM" to "1:00 AM" gives 1
        // hour 0 minutes.
        if (!etJam1.getText().toString().equals("") & !etJam2.getText().toString().equals("")) {
            String sDurasi = Duration(etJam1.getText().toString(), etJam2.getText().toString());
            String[] parts = sDurasi.split(":");
            String sJam = parts[0];
            etJmlJam.setText(sJam);
            String sMnt = parts[1];
            etJmlMenit.setText(sMnt);
        }
        // In edit mode the stored JMLJAM overrides the duration just computed, and it must hold a
        // ':' separating hours and minutes.
        if (nMode==2) {
            String s = item.get("JMLJAM");
            String[] parts = s.split(":");
            etJmlJam.setText(parts[0]);
            etJmlMenit.setText(parts[1]);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        // Uses the dialog's own connection, which is still open while the dialog is being built.
        alertDialogBuilder.setTitle(mDB.getStringsAddEdit(nMode));
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The selected spinner positions index the parallel id lists, which turns the
                // choices back into database ids.
                int nIdJns = Integer.valueOf(lstIdJns.get(spinnerJns.getSelectedItemPosition()));
                int nIdLok = Integer.valueOf(lstIdLok.get(spinnerLok.getSelectedItemPosition()));
                // The duration is saved exactly as typed, unpadded, e.g. "2:5".
                String sQuantum = etJmlJam.getText().toString() + ":" + etJmlMenit.getText().toString();
                String jm1 = etJam1.getText().toString();
                // Both times are brought to zero-padded 24-hour form: "1:5 PM" becomes "13:05",
                // and 24-hour text such as "9:5" is split and padded to "09:05".
                jm1 = H24Time(jm1);
                String jm2 = etJam2.getText().toString();
                jm2 = H24Time(jm2);
                String sJam1 = jm1;
                String[] parts = sJam1.split(":");
                sJam1 = parts[0];
                String sJam1Mnt = parts[1];
                sJam1 = TwoDigitNumberTime(sJam1) + ":" + TwoDigitNumberTime(sJam1Mnt);

                String sJam2 = jm2;
                parts = sJam2.split(":");
                sJam2 = parts[0];
                String sJam2Mnt = parts[1];
                sJam2 = TwoDigitNumberTime(sJam2) + ":" + TwoDigitNumberTime(sJam2Mnt);
                // Saves go through the dialog's connection. The refresh afterwards goes through
                // the adapter's field connection and reloads the list from it.
                if (nMode==1) {
                    mDB.SaveAddPerangkat(nIdJns, etKet.getText().toString(), etWatt.getText().toString(),
                            etQty.getText().toString(), sJam1, sJam2, sQuantum, chkOneMo.isChecked(),
                            etJmlHari.getText().toString(), nIdLok);
                } else {
                    mDB.SaveEditPerangkat(nId, nIdJns, etKet.getText().toString(), etWatt.getText().toString(),
                            etQty.getText().toString(), sJam1, sJam2, sQuantum, chkOneMo.isChecked(),
                            etJmlHari.getText().toString(), nIdLok);
                }
                RefreshListTotal();
            }
        });
        // Runs for OK and cancel alike. The OK handler runs before dismissal, so the save still
        // has an open connection.
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mDB.close();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Used by the edit prefill after the box is checked in code, since setChecked does not run the
     * box's click listener.
     */
    private void SetHariCheckOneMo(CheckBox chkOneMo, EditText etJmlHari) {
        etJmlHari.setSaveEnabled(!chkOneMo.isChecked());
        if (chkOneMo.isChecked()) {
            Calendar calendar = Calendar.getInstance();
            int nJml1Bln = calendar.getActualMaximum(Calendar.DATE);
            etJmlHari.setText(String.valueOf(nJml1Bln));
        } else {
            etJmlHari.setText("1");
        }

    }

    /**
     * Runs only when the watt, duration, quantity and day text are all non-empty; watt, quantity
     * and days must then parse as ints. The daily figure uses a day count of 1 and the monthly one
     * uses the field's count. This method uses the field connection, not the dialog's.
     */
    private void SetKwhBiaya(EditText etWatt, String sMenit, EditText etQty, EditText etJmlHari, TextView tvKwhHari, TextView tvKwhBulan, TextView tvBiayaHari, TextView tvBiayaBulan) {
        if (!etWatt.getText().toString().equals("") & !sMenit.equals("") & !etQty.getText().toString().equals("") & !etJmlHari.getText().toString().equals("")) {
            int nWatt = Integer.valueOf(etWatt.getText().toString());
            int nQty = Integer.valueOf(etQty.getText().toString());
            int nBulan = Integer.valueOf(etJmlHari.getText().toString());
            DecimalFormat dCom = new DecimalFormat("#,##0.00");
            double nKwhHari = mDB.Kwh(nWatt, sMenit, 1, nQty);
            double nKwhBulan = mDB.Kwh(nWatt, sMenit, nBulan, nQty);
            tvKwhHari.setText(dCom.format(nKwhHari));
            tvKwhBulan.setText(dCom.format(nKwhBulan));
            double nBiayaHari = mDB.Biaya(nKwhHari);
            double nBiayaBulan = mDB.Biaya(nKwhBulan);
            DecimalFormat dB = new DecimalFormat("#,##0.00");
            tvBiayaHari.setText(dB.format(nBiayaHari));
            tvBiayaBulan.setText(dB.format(nBiayaBulan));
        }
    }

    // returns "hours:minutes" from jam1 to jam2, wrapping past midnight
    private String Duration(String jam1, String jam2) {
        Date date1 = null, date2 = null;
        // The pattern is chosen from jam1 alone; 12-hour text switches both parses to "hh:mm aa".
        String pattern = "H:mm";
        SimpleDateFormat HM = new SimpleDateFormat(pattern);
        if (jam1.contains("AM") | jam1.contains("PM")) {
            HM = new SimpleDateFormat("hh:mm aa");
        }

        try {
            date1 = HM.parse(jam1);
            date2 = HM.parse(jam2);
        } catch (ParseException e) {
        }

        // Both times are parsed onto the same day, so the difference is less than a day either way
        // and days stays 0.
        long diff = (date2.getTime() - date1.getTime());
        int days = (int) (diff / (1000 * 60 * 60 * 24));
        diff -= 1000 * 60 * 60 * 24 * days;
        int hours = (int) (diff / (1000 * 60 * 60));
        diff -= 1000 * 60 * 60 * hours;
        int minutes = (int) (diff / (1000 * 60));
        // A negative part means the end time is earlier, i.e. past midnight. Example: "10:00 PM"
        // to "2:30 AM" gives -19 hours -30 minutes, then hours 5. The minutes step then computes
        // (int)(5 - 0.5) = 4 and minutes 30, returning "4:30".
        if (hours < 0 || minutes < 0)
            hours += 24;
        if (minutes < 0) {
            hours += ((float) minutes) / 60;
            minutes += 60;
        }
        // Parts are not padded: equal times give "0:0" and one and a quarter hours gives "1:15".
        return String.valueOf(hours) + ":" + String.valueOf(minutes);
    }

    /**
     * Colours only text holding " AM" or " PM"; 24-hour text keeps the layout's colour.
     */
    private void SetTextColor_AM_PM(String sJam, TextView tvJam) {
        if (sJam.contains(" AM") | sJam.contains(" PM")) {
            if (sJam.contains(" AM")) {
                tvJam.setTextColor(Color.BLUE);
            }
            if (sJam.contains(" PM")) {
                tvJam.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Keeps the text before the first space, so "1:05 PM" becomes "1:05". Text without a space, or
     * starting with one, is returned unchanged.
     */
    private String TimeNumberOnly(String sJam) {
        int nPosSpasi = sJam.indexOf(" ");
        if (nPosSpasi>0) {
            sJam = sJam.substring(0, nPosSpasi);
        }
        return sJam;
    }

    /**
     * Single-digit values get a leading zero: "5" becomes "05". Other values return the original
     * text, so "12" and "05" pass through. The input must parse as an int.
     */
    private String TwoDigitNumberTime(String sVal) {
        String sSatuan;
        int nVal = Integer.valueOf(sVal);
        if (nVal<10) {
            sSatuan = "0" + String.valueOf(nVal);
            sVal = sSatuan;
        }
        return sVal;
    }

    /**
     * Converts AM/PM text to zero-padded 24-hour form: "1:05 PM" becomes "13:05" and "12:00 AM"
     * becomes "00:00". Text without " AM" or " PM" is returned as given.
     */
    private String H24Time(String sVal) {
        String nH24 = sVal;
        if (sVal.contains(" AM") | sVal.contains(" PM")) {
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");//Parse Date
            Date date = null;
            try {
                date = sdf.parse(sVal);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat H24 = new SimpleDateFormat("HH:mm");//24 Hour Time Format
            nH24 = H24.format(date);
        }
        return nH24;
    }

    /**
     * When ActivityUtils reports 12-hour mode, turns stored "H:mm" text into "h:mm a": "0:30"
     * becomes "12:30 AM" and "13:05" becomes "1:05 PM". The check is repeated on every call rather
     * than read from b24Hours.
     */
    private String HTime_AM_PM(String str) {
        if (!activityUtils.Is24Hours() & str!="") {
            SimpleDateFormat sdf = new SimpleDateFormat("H:mm");//Parse Date
            Date date = null;
            try {
                date = sdf.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat HM = new SimpleDateFormat("h:mm a");//12 Hour Time Format
            str = HM.format(date);
        }
        return str;
    }

}
