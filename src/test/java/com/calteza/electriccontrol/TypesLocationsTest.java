/*
 * Tests the device type and location screens, which are list fragments that MainActivity builds.
 * Each test seeds three devices and opens one screen. It then reads rows, the add/edit/delete
 * popup behind a row's edit button, and the device dialog opened by tapping a row. Both lists are
 * sorted by name, so added or renamed entries move to their sorted place.
 */
package com.calteza.electriccontrol;

import static com.calteza.electriccontrol.App.dialog;
import static com.calteza.electriccontrol.App.tap;
import static com.calteza.electriccontrol.App.text;
import static com.calteza.electriccontrol.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs 11 to 16: the device types and the locations. */
@RunWith(RobolectricTestRunner.class)
public class TypesLocationsTest {

    /** Two lamps, one in the bedroom, and a fan in the bedroom, at a tariff of 1000. */
    private static App appWithDevices(int screen) {
        App app = new App();
        app.db.SaveAddPerangkat(1, "Bed lamps", "10", "2", "18:00", "23:00", "5:0", false, "30", 2);
        app.db.SaveAddPerangkat(1, "Porch lamp", "10", "1", "18:00", "22:00", "4:0", false, "30", 1);
        // The fan runs 22:00 to 06:00, 8 hours across midnight.
        app.db.SaveAddPerangkat(2, "Bed fan", "45", "1", "22:00", "06:00", "8:0", false, "30", 2);
        app.menu(screen);
        return app;
    }

    private static ListView list(App app) {
        return app.activity.findViewById(android.R.id.list);
    }

    private static View row(App app, int position) {
        return list(app).getChildAt(position);
    }

    /**
     * Opens the row's popup, invokes the item's listener directly and returns the latest dialog;
     * for delete the result is not used.
     */
    private static AlertDialog menu(View row, int item) {
        tap(row.findViewById(R.id.ibEdit));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return (AlertDialog) dialog();
    }

    /**
     * Joins the name, watt, count and month-figure fields, and marks when the figure field is
     * hidden.
     */
    private static String summary(View row) {
        return String.join(" | ", text(row, R.id.tv2), text(row, R.id.tv3), text(row, R.id.tv4), text(row, R.id.tv9))
                + (row.findViewById(R.id.tv9).getVisibility() == View.VISIBLE ? "" : " (hidden)");
    }

    @Test
    public void typeListShowsWattCountAndMonthlyFigures() {
        App app = appWithDevices(R.id.nav_jns);
        assertEquals(8, list(app).getCount());
        // Types without devices show a blank count and a hidden figure. Fan: 45 W × 8 h × 30 days
        // = 10.80 kWh. Lamp counts 2 devices, not 3 units, for 10 × 2 × 5 × 30 + 10 × 4 × 30 Wh =
        // 3.0 + 1.2 = 4.20 kWh.
        assertEquals("Air Conditioner | 900 W |  |  (hidden)", summary(row(app, 0)));
        assertEquals("Fan | 45 W | 1 unit | 10.80 kWh - Cost: 10,800.00", summary(row(app, 1)));
        assertEquals("Lamp | 10 W | 2 unit | 4.20 kWh - Cost: 4,200.00", summary(row(app, 3)));
    }

    @Test
    public void typeMenuAddsEditsAndDeletes() {
        App app = appWithDevices(R.id.nav_jns);
        AlertDialog add = menu(row(app, 0), R.id.mnu_add);
        assertEquals("Add", App.title(add));
        type(add, R.id.et1, "Heater");
        tap(add.getButton(DialogInterface.BUTTON_POSITIVE));
        // A type needs its watt: with only a name, et2 shows an error and the dialog stays open.
        assertEquals("This field is required!", ((EditText) add.findViewById(R.id.et2)).getError().toString());
        assertTrue(add.isShowing());
        type(add, R.id.et2, "600");
        tap(add.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(9, list(app).getCount());
        // Heater lands at row 2, between Fan and Iron in name order.
        assertEquals("Heater | 600 W |  |  (hidden)", summary(row(app, 2)));

        AlertDialog edit = menu(row(app, 1), R.id.mnu_edit);
        assertEquals("Fan 45", text(edit, R.id.et1) + " " + text(edit, R.id.et2));
        type(edit, R.id.et2, "50");
        tap(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("50 W", text(row(app, 1), R.id.tv3));

        // Deleting Air Conditioner, which has no devices, brings the count back to 8 with Fan
        // first.
        menu(row(app, 0), R.id.mnu_del);
        assertEquals(8, list(app).getCount());
        assertEquals("Fan", text(row(app, 0), R.id.tv2));
    }

    @Test
    public void tappingATypeListsItsDevices() {
        App app = appWithDevices(R.id.nav_jns);
        tap(row(app, 3).findViewById(R.id.tv2));
        AlertDialog devices = (AlertDialog) dialog();
        assertEquals("Lamp Device(s)", App.title(devices));
        assertEquals(2, ((ListView) devices.findViewById(R.id.lvDevices)).getCount());
        // Per day, bed lamps 0.10 + porch lamp 0.04 = 0.14 kWh. Per month, at 30 days, that is
        // 4.20 kWh, with costs at tariff 1000.
        assertEquals("0.14 140.00 4.20 4,200.00", App.figures(devices));
    }

    @Test
    public void locationListShowsCountAndMonthlyFigures() {
        App app = appWithDevices(R.id.nav_lok);
        assertEquals(5, list(app).getCount());
        assertEquals("Bathroom |  |  |  (hidden)", summary(row(app, 0)));
        // Locations show no watt. Bedroom gets lamps 3.0 + fan 45 W × 8 h × 30 = 10.8, giving
        // 13.80 kWh. Living Room holds the porch lamp at 1.20.
        assertEquals("Bedroom |  | 2 unit | 13.80 kWh - Cost: 13,800.00", summary(row(app, 1)));
        assertEquals("Living Room |  | 1 unit | 1.20 kWh - Cost: 1,200.00", summary(row(app, 3)));
    }

    @Test
    public void locationMenuAddsEditsAndDeletes() {
        App app = appWithDevices(R.id.nav_lok);
        AlertDialog add = menu(row(app, 0), R.id.mnu_add);
        assertEquals("Location", ((EditText) add.findViewById(R.id.et1)).getHint().toString());
        // A location needs only its name; left empty, et1 shows the error.
        tap(add.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("This field is required!", ((EditText) add.findViewById(R.id.et1)).getError().toString());
        type(add, R.id.et1, "Garage");
        tap(add.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(6, list(app).getCount());
        assertEquals("Garage", text(row(app, 2), R.id.tv2));

        AlertDialog edit = menu(row(app, 3), R.id.mnu_edit);
        assertEquals("Kitchen", text(edit, R.id.et1));
        type(edit, R.id.et1, "Pantry");
        tap(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        // Renaming Kitchen to Pantry moves it from row 3 to row 4, after Living Room.
        assertEquals("Pantry", text(row(app, 4), R.id.tv2));

        menu(row(app, 0), R.id.mnu_del);
        assertEquals(5, list(app).getCount());
        assertEquals("Bedroom", text(row(app, 0), R.id.tv2));
    }

    @Test
    public void tappingALocationCountListsItsDevices() {
        App app = appWithDevices(R.id.nav_lok);
        tap(row(app, 1).findViewById(R.id.tv4));
        AlertDialog devices = (AlertDialog) dialog();
        assertEquals("Device(s) inside Bedroom", App.title(devices));
        assertEquals(2, ((ListView) devices.findViewById(R.id.lvDevices)).getCount());
        // Per day, lamps 0.10 + fan 0.36 = 0.46 kWh; per month, 13.80 kWh costing 13,800.00.
        assertEquals("0.46 460.00 13.80 13,800.00", App.figures(devices));
    }
}
