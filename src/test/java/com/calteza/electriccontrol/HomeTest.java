/*
 * Tests the home screen: the first-start customer data dialog, the device list with its totals,
 * the sort menu, and the add, edit and delete actions on a row. Devices are seeded through App's
 * database handle, and the screen is reopened from the menu to load them. Rows are read with
 * getChildAt, which matches list position while the short list is not scrolled.
 */
package com.calteza.electriccontrol;

import static com.calteza.electriccontrol.App.dialog;
import static com.calteza.electriccontrol.App.tap;
import static com.calteza.electriccontrol.App.text;
import static com.calteza.electriccontrol.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/** Jobs 1 to 6: the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static View row(App app, int position) {
        return ((ListView) app.activity.findViewById(R.id.lstItem)).getChildAt(position);
    }

    /**
     * Opens the time picker behind a time field, sets it and confirms, so the dialog's own
     * listener writes the field and updates the duration.
     */
    private static void pickTime(Dialog input, int field, int hour, int minute) {
        tap(input.findViewById(field));
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, minute);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void tv(App app) {
        app.db.SaveAddPerangkat(3, "Family TV", "100", "1", "18:00", "22:00", "4:0", false, "30", 1);
    }

    private static void fridge(App app) {
        // Refrigerator in the Kitchen, type 4 and location 3, running 150 W all day with the
        // one-month box ticked at 31 days.
        app.db.SaveAddPerangkat(4, "Kitchen fridge", "150", "1", "00:00", "23:59", "24:0", true, "31", 3);
    }

    @Test
    public void customerDataIsAskedForOnFirstStartAndSaved() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) dialog();
        assertEquals("Customer Data", App.title(dialog));
        // A blank capacity is refused: the field shows an error and the dialog stays open after
        // OK.
        type(dialog, R.id.et2, " ");
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        tap(ok);
        assertEquals("This field is required!", ((EditText) dialog.findViewById(R.id.et2)).getError().toString());
        assertTrue(dialog.isShowing());

        type(dialog, R.id.et1, "5512");
        type(dialog, R.id.et2, "1300");
        type(dialog, R.id.etTarif, "1444,70");
        tap(ok);
        assertFalse(dialog.isShowing());
        // The comma tariff is saved as 1444.7, and the capacity is also kept as the MaxPower
        // preference.
        assertEquals(Arrays.asList("5512", "1300", "1444.7", "1"), new DBListrikKu(activity).open().getId());
        assertEquals(1300, PreferenceManager.getDefaultSharedPreferences(activity).getInt("MaxPower", 0));
    }

    @Test
    public void listShowsEachDeviceWithTotals() {
        App app = new App();
        tv(app);
        fridge(app);
        // Reopening home reloads the list with the devices seeded after the activity started.
        app.menu(R.id.nav_home);

        View tv = row(app, 0);
        // The TV row shows times in 12-hour form without AM/PM, so 18:00 appears as 6:00, and its
        // one-month text is empty. It then shows 100 W × 4 h × 30 days = 12.00 kWh costing
        // 12,000.00.
        assertEquals("1. Television Family TV 100 6:00 10:00 4:0  30 hari 1 unit Living Room 12.00 12,000.00",
                String.join(" ", text(tv, R.id.tvNom), text(tv, R.id.tvItem), text(tv, R.id.tvKet),
                        text(tv, R.id.tvWatt), text(tv, R.id.tvJam1), text(tv, R.id.tvJam2), text(tv, R.id.tvJmlJam),
                        text(tv, R.id.tv1Bln), text(tv, R.id.tvJmlHari), text(tv, R.id.tvQty), text(tv, R.id.tvLok),
                        text(tv, R.id.tvKwh), text(tv, R.id.tvBiaya)));
        assertEquals("1 Bulan", text(row(app, 1), R.id.tv1Bln));
        // Fridge: 150 W × 24 h × 31 days = 111.60 kWh. Totals are 12 + 111.6 = 123.60 kWh and
        // 123,600.00, which tvCap also shows.
        assertEquals("111.60", text(row(app, 1), R.id.tvKwh));
        assertEquals("2", app.text(R.id.tvQtyItem));
        assertEquals("123.60 kWh", app.text(R.id.tvTotKwh));
        assertEquals("BILL: 123,600.00", app.text(R.id.tvTotBiaya));
        assertEquals("123,600.00", app.text(R.id.tvCap));
    }

    @Test
    public void sortMenuReordersTheList() {
        App app = new App();
        tv(app);
        app.db.SaveAddPerangkat(1, "Desk lamp", "10", "1", "19:00", "23:00", "4:0", false, "30", 2);
        app.menu(R.id.nav_home);

        tap(app.activity.findViewById(R.id.imgSort));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly and idles for the list reload. mnu2 puts Lamp first
        // and mnu1 puts Television first.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.mnu2));
        App.idle();
        assertEquals("Lamp", text(row(app, 0), R.id.tvItem));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.mnu1));
        App.idle();
        assertEquals("Television", text(row(app, 0), R.id.tvItem));
    }

    @Test
    public void addDeviceThroughTheDialog() {
        App app = new App();
        // With no devices the list still has one row, and that row's add button opens the dialog.
        assertEquals(View.VISIBLE, row(app, 0).findViewById(R.id.ibAdd).getVisibility());
        tap(row(app, 0).findViewById(R.id.ibAdd));
        AlertDialog input = (AlertDialog) dialog();
        assertEquals("0:00 AM 1:00 AM 1:0", text(input, R.id.etJam1) + " " + text(input, R.id.etJam2) + " "
                + text(input, R.id.etJmlJam) + ":" + text(input, R.id.etJmlMenit));
        EditText hours = input.findViewById(R.id.etJmlJam);
        // Exercises the hours field's input filter: replacing with 5 and then adding a leading 1
        // gives 15, which is accepted.
        hours.getText().replace(0, hours.length(), "5");
        hours.getText().insert(0, "1");
        assertEquals("15", hours.getText().toString());
        ((Spinner) input.findViewById(R.id.spJns)).setSelection(2);
        ((Spinner) input.findViewById(R.id.spLok)).setSelection(1);
        App.idle();
        // Picking a type fills in its default watt; position 2 is Iron at 350 W.
        assertEquals("350", text(input, R.id.etWatt));
        type(input, R.id.etKet, "Steam iron");
        type(input, R.id.etQty, "2");
        pickTime(input, R.id.etJam1, 19, 5);
        pickTime(input, R.id.etJam2, 22, 35);
        // 19:05 to 22:35 is 3 h 30 min. Per day that is 350 W × 2 × 3.5 h = 2.45 kWh, costing
        // 2,450.00 at tariff 1000.
        assertEquals("3:30", text(input, R.id.etJmlJam) + ":" + text(input, R.id.etJmlMenit));
        assertEquals("2.45 2,450.00", text(input, R.id.tvKwhHari) + " " + text(input, R.id.tvBiayaHari));
        tap(input.findViewById(R.id.chkOneMo));
        int days = Calendar.getInstance().getActualMaximum(Calendar.DATE);
        // Ticking one month sets days to the current month's length, so the month figure is 2.45
        // times that.
        assertEquals(String.valueOf(days), text(input, R.id.etJmlHari));
        String month = String.format("%.2f", 2.45 * days);
        assertEquals(month, text(input, R.id.tvKwhBulan));
        tap(input.getButton(DialogInterface.BUTTON_POSITIVE));

        HashMap<String, String> saved = app.db.getPerangkat("", "watt").get(0);
        // The stored row holds type and location names, times in 24-hour text, and 1BULAN as 1.
        assertEquals("Iron Steam iron 350 2 19:05 22:35 3:30 1 " + days + " Bedroom", String.join(" ", saved.get("JNS"),
                saved.get("KET"), saved.get("WATT"), saved.get("QTY"), saved.get("JAM1"), saved.get("JAM2"),
                saved.get("JMLJAM"), saved.get("1BULAN"), saved.get("JMLHARI"), saved.get("LOK")));
        assertEquals("Iron", text(row(app, 0), R.id.tvItem));
        assertEquals(month + " kWh", app.text(R.id.tvTotKwh));
    }

    @Test
    public void editDeviceKeepsItsOneMonthBox() {
        App app = new App();
        fridge(app);
        app.menu(R.id.nav_home);

        tap(row(app, 0).findViewById(R.id.ibEdit));
        AlertDialog input = (AlertDialog) dialog();
        assertEquals("Edit", App.title(input));
        // Edit preloads the row: spinners by name, times in 12-hour form, and the duration split
        // into 24 and 0.
        assertEquals("Refrigerator", ((Spinner) input.findViewById(R.id.spJns)).getSelectedItem());
        assertEquals("Kitchen", ((Spinner) input.findViewById(R.id.spLok)).getSelectedItem());
        assertEquals("150 12:00 AM 11:59 PM 24 0", String.join(" ", text(input, R.id.etWatt), text(input, R.id.etJam1),
                text(input, R.id.etJam2), text(input, R.id.etJmlJam), text(input, R.id.etJmlMenit)));
        assertTrue(((CheckBox) input.findViewById(R.id.chkOneMo)).isChecked());
        tap(input.findViewById(R.id.etJam2));
        TimePickerDialog picker = (TimePickerDialog) dialog();
        // The picker opens at the field's current hour, 23; cancelling leaves the field as it was.
        assertEquals(23, shadowOf(picker).getHourOfDay());
        picker.cancel();
        type(input, R.id.etWatt, "200");
        tap(input.getButton(DialogInterface.BUTTON_POSITIVE));

        HashMap<String, String> saved = app.db.getPerangkat("", "watt").get(0);
        // Only the watt changed; the one-month flag and the 24-hour times stay as stored.
        assertEquals("200 1 00:00 23:59", String.join(" ", saved.get("WATT"), saved.get("1BULAN"), saved.get("JAM1"), saved.get("JAM2")));
        assertEquals("200", text(row(app, 0), R.id.tvWatt));
    }

    @Test
    public void deleteDeviceRefreshesListAndTotals() {
        App app = new App();
        tv(app);
        fridge(app);
        app.menu(R.id.nav_home);

        // The tap alone deletes, and the list and kWh total refresh to the fridge's 111.60.
        tap(row(app, 0).findViewById(R.id.ibDel));
        assertEquals(1, ((ListView) app.activity.findViewById(R.id.lstItem)).getCount());
        assertEquals("Refrigerator", text(row(app, 0), R.id.tvItem));
        assertEquals("111.60 kWh", app.text(R.id.tvTotKwh));
    }
}
