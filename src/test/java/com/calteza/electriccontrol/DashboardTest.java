/*
 * Tests the dashboard screen through App with a shadow clock. Each test fixes the time, seeds
 * devices straight into the database and opens the dashboard from the menu. It then reads the
 * clock text, the active-device summary and the load percentage, which is running watts over the
 * 900 W capacity from the first-start dialog. Moving the clock afterwards lets the dashboard's
 * timed refresh show changes without reopening the screen.
 */
package com.calteza.electriccontrol;

import static com.calteza.electriccontrol.App.dialog;
import static com.calteza.electriccontrol.App.tap;
import static com.calteza.electriccontrol.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.Locale;

/** Jobs 7 to 10: the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private static void clock(int hour, int minute) {
        // Sets wall time to the given hour and minute on one fixed day. It then advances the main
        // looper by one second so delayed work runs and reads the new time.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, 11, 17, hour, minute).getTimeInMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** At 1:05 PM two of three devices run: 200 W and 2 x 100 W, of the preset 900 W. */
    private static App dashboardAt105Pm() {
        clock(13, 5);
        App app = new App();
        app.db.SaveAddPerangkat(1, "Reading", "200", "1", "13:00", "14:00", "1:0", false, "30", 1);
        app.db.SaveAddPerangkat(2, "Ceiling", "100", "2", "12:00", "15:00", "3:0", false, "30", 2);
        app.db.SaveAddPerangkat(8, "Cooling", "500", "1", "20:00", "21:00", "1:0", false, "30", 2);
        app.menu(R.id.nav_dashboard);
        // The clock is set again after the dashboard opens so that its next refresh reads 13:05.
        clock(13, 5);
        return app;
    }

    @Test
    public void gaugeCountsTheDevicesRunningNow() {
        App app = dashboardAt105Pm();
        assertEquals("1:05 PM", app.text(R.id.dgClock));
        assertEquals("2 Active Device(s) - Click to View", app.text(R.id.tvSummary1));
        // Reading 200 W + Ceiling 2 × 100 W = 400 W, and 400 / 900 = 44.44%. Cooling runs 20:00 to
        // 21:00 and is left out.
        assertEquals("44.44%", app.text(R.id.tvPercentages));
    }

    @Test
    public void activeDevicesDialogListsThemWithDayAndMonthFigures() {
        App app = dashboardAt105Pm();
        tap(app.activity.findViewById(R.id.tvSummary1));
        androidx.appcompat.app.AlertDialog active = (androidx.appcompat.app.AlertDialog) dialog();
        assertEquals("Active Device(s)", App.title(active));
        assertEquals(2, ((ListView) active.findViewById(R.id.lvDevices)).getCount());
        // Per day, 0.2 + 0.6 = 0.80 kWh, costing 800.00 at tariff 1000. Per month, at 30 days
        // each, 6 + 18 = 24.00 kWh, costing 24,000.00.
        assertEquals("0.80 800.00 24.00 24,000.00", App.figures(active));
    }

    @Test
    public void aboutButtonShowsTheAboutText() {
        App app = new App();
        app.menu(R.id.nav_dashboard);
        tap(app.activity.findViewById(R.id.btnAbout));
        // The about box is a platform AlertDialog, so it is read through ShadowAlertDialog rather
        // than App.dialog().
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About - Electric Control", shadowOf(about).getTitle().toString());
        assertEquals(app.activity.getString(R.string.about), shadowOf(about).getMessage().toString());
    }

    @Test
    public void shareSavesAJpegAndOffersIt() throws Exception {
        // Pictures lies in external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        App app = new App();
        app.menu(R.id.nav_dashboard);
        tap(app.activity.findViewById(R.id.tvAppName));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share This ?", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));

        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The file name is the app name plus 14 digits, and the shared content URI must serve
        // exactly the saved bytes.
        assertTrue(saved[0].getName().matches("Electric Control \\d{14}\\.jpg") && saved[0].length() > 0);
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(saved[0].length(), app.activity.getContentResolver().openInputStream(stream).readAllBytes().length);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
    }

    @Test
    public void clockTextBecomesTwentyFourHourTime() {
        // With the format locale set to Korean, the clock text is still expected in 12-hour form
        // with AM/PM.
        Locale.setDefault(Locale.Category.FORMAT, Locale.KOREA);
        clock(0, 15);
        App app = new App();
        app.db.SaveAddPerangkat(1, "Night", "10", "1", "00:00", "00:30", "0:30", false, "30", 1);
        app.db.SaveAddPerangkat(1, "Morning", "20", "1", "09:00", "10:00", "1:0", false, "30", 1);
        app.db.SaveAddPerangkat(1, "Noon", "40", "1", "12:00", "12:59", "0:59", false, "30", 1);
        app.menu(R.id.nav_dashboard);
        // Each row holds hour, minute, clock text and percent. One device runs each time, and 10,
        // 20 and 40 W of 900 give 1.11%, 2.22% and 4.44%.
        String[][] cases = {{"0", "15", "12:15 AM", "1.11%"}, {"9", "30", "9:30 AM", "2.22%"}, {"12", "40", "12:40 PM", "4.44%"}};
        for (String[] c : cases) {
            clock(Integer.parseInt(c[0]), Integer.parseInt(c[1]));
            assertEquals(c[2], app.text(R.id.dgClock));
            assertEquals("1 Active Device(s) - Click to View", app.text(R.id.tvSummary1));
            assertEquals(c[3], app.text(R.id.tvPercentages));
        }
    }

    @Test
    public void percentageTurnsRedAboveEightyPercent() {
        clock(13, 5);
        App app = new App();
        app.db.SaveAddPerangkat(8, "Cooling", "720", "1", "13:00", "14:00", "1:0", false, "30", 1);
        app.menu(R.id.nav_dashboard);
        TextView percent = app.activity.findViewById(R.id.tvPercentages);
        // 720 / 900 is exactly 80.00% and is not red, so red starts strictly above 80.
        assertEquals("80.00%", percent.getText().toString());
        assertNotEquals(Color.RED, percent.getCurrentTextColor());

        app.db.SaveAddPerangkat(1, "Lamp", "10", "1", "13:00", "14:00", "1:0", false, "30", 1);
        // Moving the clock one minute triggers the refresh that picks up the new lamp: 730 / 900 =
        // 81.11%.
        clock(13, 6);
        assertEquals("81.11%", percent.getText().toString());
        assertEquals(Color.RED, percent.getCurrentTextColor());
    }
}
