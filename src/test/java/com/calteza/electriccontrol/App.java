/*
 * Drives the UI tests. It builds a resumed MainActivity, answers its first-start dialog, and then
 * opens its own database handle for seeding devices. Every action helper runs the main looper
 * afterwards, because fragment transactions and dialogs only appear once queued work runs.
 */
package com.calteza.electriccontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as its user does: MainActivity, then taps. */
final class App {
    /**
     * This field initializer runs before the constructor body, so the first-start dialog is
     * already queued when the constructor looks for it.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final DBListrikKu db;

    /** Starts the app and answers the first-start customer data dialog with a tariff of 1000. */
    App() {
        AlertDialog dialog = (AlertDialog) dialog();
        type(dialog, R.id.etTarif, "1000");
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The handle is opened only after OK, once the customer data has been saved.
        db = new DBListrikKu(activity).open();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    /**
     * Sets the text without running the looper; a later tap or dialog() runs any resulting work.
     */
    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A device dialog's kWh and cost, a day's then a month's. */
    static String figures(Dialog dialog) {
        return String.join(" ", text(dialog, R.id.tvKwhHari), text(dialog, R.id.tvBiayaHari),
                text(dialog, R.id.tvKwhBulan), text(dialog, R.id.tvBiayaBulan));
    }

    static String title(Dialog dialog) {
        // Works only for androidx AlertDialogs, whose title view carries this appcompat id.
        return text(dialog, androidx.appcompat.R.id.alertTitle);
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
