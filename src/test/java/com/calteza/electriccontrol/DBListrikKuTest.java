/*
 * Tests the database layer against a fresh copy of the shipped database, with the tariff set to
 * 1000 before each test. They cover the kWh formula, tariff parsing, the placeholder row a device
 * query returns when nothing matches, and the sort keys. They also cover the time filter with
 * ranges past midnight, the type and location searches with their device counts, and the input
 * filter used for hours.
 */
package com.calteza.electriccontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannedString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The rules under the jobs: kWh and cost, totals, queries, and the hours filter. */
@RunWith(RobolectricTestRunner.class)
public class DBListrikKuTest {
    private DBListrikKu db;

    @Before
    public void openShippedDatabase() throws Exception {
        // Copies the shipped database, then sets capacity 900 and tariff 1000; every cost below
        // multiplies by that tariff.
        new DatabaseOpenHelper(RuntimeEnvironment.getApplication()).prepareDatabase();
        db = new DBListrikKu(RuntimeEnvironment.getApplication()).open();
        db.SaveId("7", "900", "1000");
    }

    @Test
    public void databaseIsCopiedWhenMissingAndUpgradedWhenOld() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseOpenHelper.DB_NAME);
        file.delete();
        assertEquals("900", new DBListrikKu(RuntimeEnvironment.getApplication()).open().getId().get(1));

        file.delete();
        // Builds a version-1 m_id by hand with no primary key. Opening it must upgrade the table,
        // keep the row, read the tariff back as 1000.0 and add PRIMARY KEY(id).
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table m_id (id TEXT, capacity INTEGER, tarif_per_kwh NUMERIC, edited INTEGER)");
        old.execSQL("insert into m_id values ('7', 1300, 1000, 1)");
        old.setVersion(1);
        old.close();
        DBListrikKu upgraded = new DBListrikKu(RuntimeEnvironment.getApplication()).open();
        assertEquals(Arrays.asList("7", "1300", "1000.0", "1"), upgraded.getId());
        upgraded.close();
        old = SQLiteDatabase.openDatabase(file.getPath(), null, 0);
        assertTrue(DatabaseUtils.stringForQuery(old, "select sql from sqlite_master where name = 'm_id'", null).contains("PRIMARY KEY(id)"));
    }

    /** Lamp 10 W x2 in the bedroom, TV 100 W in the living room, fan 45 W in the bedroom overnight. */
    private void threeDevices() {
        // Arguments are type id, note, watt, quantity, start, end, hours:minutes, one-month flag,
        // days and location id. Type 1 is Lamp, 2 Fan and 3 Television; location 1 is Living Room
        // and 2 Bedroom.
        db.SaveAddPerangkat(1, "lamps", "10", "2", "18:00", "23:00", "5:0", false, "30", 2);
        db.SaveAddPerangkat(3, "tv", "100", "1", "19:00", "20:00", "1:0", false, "20", 1);
        db.SaveAddPerangkat(2, "fan", "45", "1", "22:00", "02:00", "3:0", true, "31", 2);
    }

    private static List<String> notes(ArrayList<HashMap<String, String>> rows) {
        List<String> notes = new ArrayList<>();
        for (HashMap<String, String> row : rows) {
            notes.add(row.get("KET"));
        }
        return notes;
    }

    @Test
    public void kwhTakesHoursAndMinutes() {
        // The formula is watt × hours × days × quantity / 1000. So 100 × 1.5 × 30 × 2 / 1000 =
        // 9.0, and 60 × 0.75 × 1 × 1 / 1000 = 0.045.
        assertEquals(9.0, db.Kwh(100, "1:30", 30, 2), 1e-9);
        assertEquals(0.045, db.Kwh(60, "0:45", 1, 1), 1e-9);
        // The duration must be hours:minutes; it throws without the colon or with a non-numeric
        // part.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> db.Kwh(60, "2", 1, 1));
        assertThrows(NumberFormatException.class, () -> db.Kwh(60, "a:30", 1, 1));
    }

    @Test
    public void costUsesTheOneStoredTariff() {
        // A comma tariff is stored with a point as 1444.7, and Biaya gives 10 kWh × 1444.7 =
        // 14447.
        db.SaveId("8", "1300", "1444,70");
        assertEquals(Arrays.asList("8", "1300", "1444.7", "1"), db.getId());
        assertEquals(14447.0, db.Biaya(10), 1e-9);
    }

    @Test
    public void dayAndMonthTotalsSkipThePlaceholderRow() {
        // With no devices the list still holds one row, ID -1 with blank fields, and both totals
        // count it as zero.
        ArrayList<HashMap<String, String>> none = db.getPerangkat("", "watt");
        assertEquals(1, none.size());
        assertEquals("-1", none.get(0).get("ID"));
        assertEquals("", none.get(0).get("WATT"));
        assertEquals(0.0, db.nTotKwhHari(none), 0);
        assertEquals(0.0, db.nTotKwhBln(none), 0);

        threeDevices();
        ArrayList<HashMap<String, String>> all = db.getPerangkat("", "watt");
        // Per day, lamps are 10 × 2 × 5 h = 0.1, tv is 100 × 1 h = 0.1 and fan is 45 × 3 h =
        // 0.135. Per month, at 30, 20 and 31 days, they give 3.0, 2.0 and 4.185.
        assertEquals(0.1 + 0.1 + 0.135, db.nTotKwhHari(all), 1e-9);
        assertEquals(3.0 + 2.0 + 4.185, db.nTotKwhBln(all), 1e-9);
    }

    @Test
    public void devicesSortByEachMenuKey() {
        threeDevices();
        // The orders are watt high to low, type name A to Z, start time, duration long to short,
        // and days high to low. Location sorting ties the two Bedroom devices, so only the Living
        // Room device's last place is checked.
        assertEquals(Arrays.asList("tv", "fan", "lamps"), notes(db.getPerangkat("", "watt")));
        assertEquals(Arrays.asList("fan", "lamps", "tv"), notes(db.getPerangkat("", "jns")));
        assertEquals("tv", notes(db.getPerangkat("", "lok")).get(2));
        assertEquals(Arrays.asList("lamps", "tv", "fan"), notes(db.getPerangkat("", "livetime")));
        assertEquals(Arrays.asList("lamps", "fan", "tv"), notes(db.getPerangkat("", "duration")));
        assertEquals(Arrays.asList("fan", "lamps", "tv"), notes(db.getPerangkat("", "daysinmonth")));
    }

    @Test
    public void devicesRunningAtATimeIncludeRangesPastMidnight() {
        threeDevices();
        // At 22:30 the fan (22:00 to 02:00) and the lamps (18:00 to 23:00) run. At 01:00 only the
        // fan runs, since its range wraps past midnight. At noon nothing runs, so the placeholder
        // row comes back.
        assertEquals(Arrays.asList("fan", "lamps"), notes(db.getPerangkat("22:30", "")));
        assertEquals(Arrays.asList("fan"), notes(db.getPerangkat("01:00", "")));
        assertEquals("-1", db.getPerangkat("12:00", "").get(0).get("ID"));
        // Counts devices, not units, and sums watt × quantity: lamps 10 × 2 + tv 100 = 120 W from
        // 2 devices.
        assertEquals(Arrays.asList(2, 120), db.getCurrentActiveDevWatt("19:30"));
        assertEquals(Arrays.asList(0, 0), db.getCurrentActiveDevWatt("12:00"));
    }

    @Test
    public void typesAndLocationsSearchAndCountTheirDevices() {
        threeDevices();
        ArrayList<HashMap<String, String>> types = db.getJns("an");
        assertEquals(1, types.size());
        // "an" matches only Fan, and DEVCNT counts its devices. The upper-case "ROOM" below still
        // matches, and Bathroom is listed with 0.
        assertEquals("Fan 45 1", types.get(0).get("JNS") + " " + types.get(0).get("DEFWATT") + " " + types.get(0).get("DEVCNT"));
        assertEquals(8, db.getJns("").size());
        ArrayList<HashMap<String, String>> rooms = db.getLokasi("ROOM");
        assertEquals(Arrays.asList("Bathroom 0", "Bedroom 2", "Living Room 1"), Arrays.asList(
                rooms.get(0).get("LOK") + " " + rooms.get(0).get("DEVCNT"),
                rooms.get(1).get("LOK") + " " + rooms.get(1).get("DEVCNT"),
                rooms.get(2).get("LOK") + " " + rooms.get(2).get("DEVCNT")));
    }

    @Test
    public void devicesOfATypeOrLocation() {
        threeDevices();
        assertEquals(Arrays.asList("fan", "lamps"), notes(db.getPerangkatJnsLok("LOK", 2)));
        assertEquals(Arrays.asList("lamps"), notes(db.getPerangkatJnsLok("JNS", 1)));
        assertEquals("-1", db.getPerangkatJnsLok("JNS", 8).get(0).get("ID"));

        // Bedroom's month kWh is lamps 3.0 + fan 4.185 = 7.185, and the cost is that times the
        // tariff passed in. A type without devices gives an empty list here, not the placeholder
        // row.
        assertEquals(Arrays.asList(7.185, 7185.0), db.nTotKwhBlnPerJnsLok("id_lok", 2, 1000));
        assertTrue(db.nTotKwhBlnPerJnsLok("id_jns", 8, 1000).isEmpty());
    }

    @Test
    public void hoursFilterKeepsValuesWithinItsBounds() {
        InputFilterMinMax hours = new InputFilterMinMax("0", "24");
        // A null return accepts and "" rejects, judged on the text after the edit. Typing 4 after
        // 2 gives 24, inside 0 to 24, while 5 gives 25 and x is not a number.
        assertNull(hours.filter("4", 0, 1, new SpannedString("2"), 1, 1));
        assertEquals("", hours.filter("5", 0, 1, new SpannedString("2"), 1, 1));
        assertEquals("", hours.filter("x", 0, 1, new SpannedString(""), 0, 0));
        // Bounds given high first still work: 60 passes and 61 is rejected.
        InputFilterMinMax reversed = new InputFilterMinMax(60, 0);
        assertNull(reversed.filter("0", 0, 1, new SpannedString("6"), 1, 1));
        assertEquals("", reversed.filter("1", 0, 1, new SpannedString("6"), 1, 1));
    }
}
