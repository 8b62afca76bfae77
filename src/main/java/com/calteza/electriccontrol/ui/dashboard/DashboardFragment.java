/*
 * Drives a live power dashboard from the digital clock. Each time the clock's text changes, the
 * time is converted to 24-hour form and the database is asked for the active devices at that time
 * and their total wattage, which set the gauge, a device count and a percentage of the maximum
 * power. That maximum is the "MaxPower" preference that HomeFragment writes, with 900 as the
 * default. All listeners share mCtx, one database connection opened in onCreateView and closed in
 * onDestroyView, and activityUtils. Tapping the summary lists the active devices in a dialog, the
 * icon or app name offers to share a screenshot, and a button shows an about box.
 */
package com.calteza.electriccontrol.ui.dashboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.calteza.electriccontrol.ActivityUtils;
import com.calteza.electriccontrol.DBListrikKu;
import com.calteza.electriccontrol.PerangkatAdapter;
import com.calteza.electriccontrol.R;

import de.nitri.gauge.Gauge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DashboardFragment extends Fragment {

    private DashboardViewModel dashboardViewModel;

    private DBListrikKu mDB;
    private AdView mAdView;
    private Context mCtx;
    private ActivityUtils activityUtils;
    /**
     * Full-scale value of the gauge in watts and the base of the percentage; the 900 here is
     * replaced by the stored preference when the view is created.
     */
    private float nMaxPower = 900;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        dashboardViewModel =
                ViewModelProviders.of(this).get(DashboardViewModel.class);
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        final DigitalClock dgClock = root.findViewById(R.id.dgClock);
        final Gauge gauge = root.findViewById(R.id.gauge);
        final TextView tvSummary1 = root.findViewById(R.id.tvSummary1);
        final TextView tvPercentages = root.findViewById(R.id.tvPercentages);
        // Captured before any update so the original colour can be restored once the percentage
        // falls back to 80 or below.
        final ColorStateList percentagesColor = tvPercentages.getTextColors();
        TextView tvAppName = root.findViewById(R.id.tvAppName);
        Button btnAbout = root.findViewById(R.id.btnAbout);
        mCtx = getContext();

        // The completion callback is empty, so the ad request below is issued without waiting for
        // initialization to finish.
        MobileAds.initialize(mCtx, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = root.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Opened once per view and used by the clock listener and the summary dialog; the third
        // argument of ActivityUtils is null here, where HomeFragment passes its record list.
        mDB = new DBListrikKu(mCtx);
        mDB.open();
        activityUtils = new ActivityUtils(mCtx, mDB, null);

        nMaxPower = PreferenceManager.getDefaultSharedPreferences(mCtx).getInt("MaxPower", 900);
        gauge.setMinValue(0f);
        // One nick per hundredth of the scale, so a maximum of 900 gives 9 W per nick.
        gauge.setValuePerNick(nMaxPower / 100);
        gauge.setMaxValue(nMaxPower);
        gauge.setLowerText("Watt");

        // The clock serves as the refresh timer: afterTextChanged runs on every text change the
        // clock makes, and each run queries the database again.
        dgClock.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clock text has any "." replaced by ":" before conversion, so "9.05 PM"
                // becomes "9:05 PM" and then "21:05" for the query. The returned list holds the
                // active device count at index 0 and the total watts at index 1.
                List<Integer> lsCount = mDB.getCurrentActiveDevWatt(H24Time(s.toString().replace(".", ":")));
                // An empty result leaves the gauge, summary and percentage showing their previous
                // values.
                if (lsCount.size() > 0) {
                    gauge.setValue(lsCount.get(1));
                    gauge.setUpperText(String.valueOf(lsCount.get(1)));
                    tvSummary1.setText(String.valueOf(lsCount.get(0)) + " Active Device(s) - Click to View");
                    // The summary is enabled only while at least one device is active.
                    tvSummary1.setEnabled((lsCount.get(0) > 0));
                    DecimalFormat format = new DecimalFormat("#0.00");
                    // Integer divided by float gives float division: 720 W of 900 is 80.00% and
                    // stays in the normal colour, while 765 W is 85.00% and turns red.
                    float nPct = lsCount.get(1) / nMaxPower * 100;
                    tvPercentages.setText(format.format(nPct) + "%");
                    // Above 80% the percentage is drawn in red, otherwise in its own colour.
                    if (nPct > 80)
                        tvPercentages.setTextColor(Color.RED);
                    else
                        tvPercentages.setTextColor(percentagesColor);
                }

            }
        });

        // Reads the clock again at click time with the same conversion, so the dialog lists the
        // devices active at that moment, fetched with the "watt" sort key.
        tvSummary1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(mCtx).inflate(R.layout.dialog_current_devices, null);
                String s = H24Time(dgClock.getText().toString().replace(".", ":"));
                ArrayList<HashMap<String, String>> lsItem = mDB.getPerangkat(s, "watt");
                // Passes true and nulls where HomeFragment passes false and its summary TextViews.
                PerangkatAdapter adapter = new PerangkatAdapter(mCtx, lsItem, null, null, null, true, "watt", null, null);

                TextView kwhHari = view.findViewById(R.id.tvKwhHari);
                TextView biayaHari = view.findViewById(R.id.tvBiayaHari);
                TextView kwhBulan = view.findViewById(R.id.tvKwhBulan);
                TextView biayaBulan = view.findViewById(R.id.tvBiayaBulan);

                // Fills the dialog's four day and month kWh and cost fields from the same device
                // list that the ListView shows.
                activityUtils.SetSummaryText(lsItem, kwhHari, biayaHari, kwhBulan, biayaBulan);

                ListView listview = view.findViewById(R.id.lvDevices);
                listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                builder.setTitle("Active Device(s)");
                builder.setView(view);
                builder.setCancelable(true);
                // The button only dismisses; nothing is saved or refreshed.
                builder.setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });

        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mCtx);
                builder.setTitle("About - Electric Control");
                builder.setMessage(R.string.about);
                builder.setPositiveButton(" Okay ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });

        ImageView imgIcon = root.findViewById(R.id.imgIcon);
        // Asks for confirmation first; only the positive button captures and shares, and an
        // IOException is printed without telling the user.
        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mCtx);
                builder.setTitle("Share...");
                builder.setCancelable(true).setPositiveButton("Share This ?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    takeScreenshot(root, mCtx, "https://play.google.com/store/apps/details?id=com.example.sampleapp");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        tvAppName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the app name the same share dialog as the icon.
                imgIcon.callOnClick();
            }
        });

        return root;
    }

    /**
     * Turns a 12-hour "h:mm AM/PM" string into "HH:mm", for example "9:05 PM" into "21:05" and
     * "12:30 AM" into "00:30". Text without " AM" or " PM" is returned unchanged, as it is taken
     * to be 24-hour already.
     */
    private String H24Time(String time) {
        if (time.contains(" AM") || time.contains(" PM")) {
            // The "a" field parses the English AM/PM markers checked for above, in any locale.
            SimpleDateFormat fmt = new SimpleDateFormat("h:mm a", Locale.US);
            Date d = null;
            try {
                d = fmt.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat fmtOut = new SimpleDateFormat("HH:mm");
            return fmtOut.format(d);
        }
        return time;
    }

    /**
     * Captures the whole window containing the given view as a full-quality JPEG in the public
     * Pictures folder, registers it with the media scanner and opens a share chooser with the
     * image and shareText.
     */
    private void takeScreenshot(View view, Context ctx, String shareText) throws IOException {
        Date now = new Date();
        // Three y letters still print the full year, so the name is the app name, a space and a
        // year-to-second timestamp.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyMMddHHmmss");
        String fileName = getString(R.string.app_name) + " " + dateFormat.format(now) + ".jpg";

        try {
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            View v1 = view.getRootView();
            // The cache is enabled only long enough to copy it; createBitmap makes the copy
            // because the cached bitmap is released when the cache is disabled again.
            v1.setDrawingCacheEnabled(true);

            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(picturesDir, fileName);
            // If a file of that name already exists, the stream below overwrites it.
            imageFile.createNewFile();

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(ctx, "ScreenShot Captured", Toast.LENGTH_SHORT).show();
            // Scanning makes the new image visible to gallery apps; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(ctx, new String[]{imageFile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

            // A content URI from the app's FileProvider; a file URI may not leave the app.
            Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", imageFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Lets the app chosen in the chooser read the image through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(intent, "Share..."));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The connection opened in onCreateView is released with its view.
        mDB.close();
    }
}
