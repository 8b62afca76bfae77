/*
 * Wraps the app's SQLite database, which holds devices in dt_perangkat, device types in m_jns,
 * locations in m_lok and the customer row in m_id. open must be called before any query, because
 * it assigns the database field that every data method uses. Device rows come back as maps of
 * strings keyed ID, WATT, JMLJAM and so on. nTotKwhHari and nTotKwhBln sum those maps into kWh
 * through Kwh, and Biaya prices a kWh total with the tariff read from m_id. Each write runs as SQL
 * through execSQL and returns true once that call returns.
 */
package com.calteza.electriccontrol;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBListrikKu {

    /**
     * Stays null until open is called.
     */
    private SQLiteDatabase database;
    private DatabaseOpenHelper dbHelper;
    public Context context;

    public DBListrikKu(Context _context) {

        context = _context;
        dbHelper = new DatabaseOpenHelper(context);

    }

    /**
     * Returns this so a caller can write new DBListrikKu(ctx).open() in one expression.
     */
    public DBListrikKu open() throws SQLException {
        database = dbHelper.openDataBase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }



    // jmlJam is "hh:mm"; result is kWh
    public double Kwh(int watt, String jmlJam, int jmlDayPerMonth, int qty) {
        // A value without ':' leaves hs with a single element, so reading hs[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] hs = jmlJam.split(":");
        double tot=Integer.valueOf(hs[0]) +
                Integer.valueOf(hs[1]) / 60.0;
        // Example: 100 W, "02:30", 30 days and qty 2 give 2.5 × 100 × 30 × 2 / 1000 = 15 kWh.
        return (tot * watt * jmlDayPerMonth * qty) / 1000;
    }

    /**
     * Reads the tariff from getId position 2 on every call. An empty m_id table makes get(2) throw
     * IndexOutOfBoundsException, and with a tariff of 1000.0, 15 kWh costs 15000.0.
     */
    public double Biaya(double totKwh) {
        List<String> arrId = getId();
        double tarif = Double.valueOf(arrId.get(2));
        return totKwh * tarif;
    }


    /**
     * Sums each device's kWh for a single day, with days fixed at 1. The single-& tests evaluate
     * all five lookups, so a map missing any of those keys throws NullPointerException. The
     * placeholder row from getPerangkat is skipped because its WATT is "".
     */
    public double nTotKwhHari(ArrayList<HashMap<String, String>> arrList) {
        double retval = 0;
        for (int i = 0; i < arrList.size(); i++) {
            HashMap<String, String> map = arrList.get(i);
            if ((!map.get("WATT").equals("-1")) & (!map.get("WATT").equals("")) & (!map.get("JMLJAM").equals("")) & (!map.get("JMLHARI").equals(""))  & (!map.get("QTY").equals(""))) {
                int watt = Integer.valueOf(map.get("WATT"));
                String jmlJam = map.get("JMLJAM");
                int jmlHari = 1;
                int qty = Integer.valueOf(map.get("QTY"));
                retval += Kwh(watt,jmlJam,jmlHari,qty);
            }

        }
        return retval;
    }

    /**
     * Uses the same row filter as nTotKwhHari but multiplies by each row's JMLHARI, giving a
     * monthly figure.
     */
    public double nTotKwhBln(ArrayList<HashMap<String, String>> arrList) {
        double retval = 0;
        for (int i = 0; i < arrList.size(); i++) {
            HashMap<String, String> map = arrList.get(i);
            if ((!map.get("WATT").equals("-1")) & (!map.get("WATT").equals("")) & (!map.get("JMLJAM").equals("")) & (!map.get("JMLHARI").equals(""))  & (!map.get("QTY").equals(""))) {
                int watt = Integer.valueOf(map.get("WATT"));
                String jmlJam = map.get("JMLJAM");
                int jmlHari = Integer.valueOf(map.get("JMLHARI"));
                int qty = Integer.valueOf(map.get("QTY"));
                retval += Kwh(watt,jmlJam,jmlHari,qty);
            }

        }
        return retval;
    }

    /**
     * keyField is a column name placed directly into the SQL, with id compared to it. The result
     * is [kWh, kWh × tarif] for the matching devices, or an empty list when none match. Here the
     * tariff is passed in rather than read from m_id.
     */
    public List<Double> nTotKwhBlnPerJnsLok(String keyField, int id, double tarif) {
        double retval = 0;
        List<Double> arr = new ArrayList<Double>();

        String query = "select watt, jml_jam, days_per_month, qty from dt_perangkat where "
                + keyField + "= " + id;
        Cursor c = database.rawQuery(query, null);
        if (c.getCount() > 0 && c.moveToFirst()) {
            do {
                retval += Kwh(c.getInt(0),c.getString(1),c.getInt(2),c.getInt(3));
            } while (c.moveToNext());

            arr.add(retval) ; //kwh
            arr.add(retval * tarif)	; //cost
        }
        c.close();
        return arr;
    }

    public List<Integer> getCurrentActiveDevWatt(String curtime) {
        List<Integer> arr = new ArrayList<Integer>();
        // The aggregate query yields one row, so the list is [device count, total watts × qty].
        // BETWEEN compares the time strings as text, matching only when jam_start ≤ curtime ≤
        // jam_end.
        String query = "select count(id), sum(watt * qty) from dt_perangkat where "
                + "? between jam_start and jam_end";
        Cursor c = database.rawQuery(query, new String[] { curtime });
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    arr.add(c.getInt(0));
                    arr.add(c.getInt(1));

                } while (c.moveToNext());
            }
        }
        c.close();
        return arr;
    }

    /**
     * Flattens each m_id row into four strings: id, capacity formatted as an int, tariff formatted
     * as a double (1000 becomes "1000.0"), and the edited flag. SaveId keeps a single row, so
     * callers see either four entries or an empty list.
     */
    public List<String> getId() {
        List<String> arr = new ArrayList<String>();

        Cursor c = database.rawQuery("select * from m_id", null);

        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {

                    arr.add(c.getString(0));
                    arr.add(String.valueOf(c.getInt(1)));
                    arr.add(String.valueOf(c.getDouble(2)));
                    arr.add(String.valueOf(c.getInt(3)));

                } while (c.moveToNext());
            }
        }
        c.close();
        return arr;
    }

    public boolean SaveId(String id,String daya,String tarifperkwh){
        // Clearing the table first keeps m_id at one row, which getId's fixed positions rely on.
        database.execSQL("delete from m_id ");

        String query = "insert into m_id (id,capacity,tarif_per_kwh,edited) values (?, ?, ?, 1)";
        // The comma replacement turns a decimal-comma entry such as "1444,70" into "1444.70"
        // before storing, and edited is always written as 1.
        database.execSQL(query, new Object[] { id, daya, tarifperkwh.replace(",",".") });
        return true;
    }

    public boolean SaveAddPerangkat(int idjns, String ket, String watt,String qty, String jamStart,  String jamEnd
            , String jmlJam, boolean munculSetiapBulan, String munculBerapaKaliPerBulan, int idlok) {


        // The type id, location id and all_day flag (1 or 0) are built into the SQL as numbers.
        // The seven text values are bound to the placeholders in the order the columns are listed.
        String query = "insert into dt_perangkat (id_jns, ket, watt, qty, jam_start, jam_end, jml_jam, all_day, days_per_month, id_lok) "
                + " values (" + String.valueOf(idjns) + ", ?, ?, ?, ?, ?, ?, " + String.valueOf((munculSetiapBulan ? 1 : 0))
                + ", ?, " + String.valueOf(idlok) + ")";

        database.execSQL(query, new Object[] { ket, watt, qty, jamStart, jamEnd, jmlJam, munculBerapaKaliPerBulan });
        return true;
    }

    public boolean SaveEditPerangkat(int id, int idjns, String ket, String watt,String qty, String jamStart,  String jamEnd
            , String jmlJam, boolean munculSetiapBulan, String munculBerapaKaliPerBulan, int idlok) {


        // Updates only the row whose id matches and binds the same seven values, in the same
        // order, as SaveAddPerangkat.
        String query = "update dt_perangkat set "
                + "id_jns= " + String.valueOf(idjns) + ", ket= ?, watt= ?, qty= ?, jam_start= ?, "
                + "jam_end= ?, jml_jam= ?, all_day= " + String.valueOf((munculSetiapBulan ? 1 : 0)) + ", "
                + "days_per_month= ?, id_lok= " + String.valueOf(idlok) + " "
                + "where id= " + String.valueOf(id);

        database.execSQL(query, new Object[] { ket, watt, qty, jamStart, jamEnd, jmlJam, munculBerapaKaliPerBulan });
        return true;
    }

    public boolean DelPerangkat(int id) {
        String query = "delete from dt_perangkat where id= " + String.valueOf(id);
        database.execSQL(query);
        return true;
    }

    public boolean SaveAddJenis(String jns, String devwatt) {
        String query = "insert into m_jns (jns, def_watt) " + "values (?, ?)";
        database.execSQL(query, new Object[] { jns, devwatt });
        return true;
    }

    public boolean SaveEditJenis(int id, String jns, String devwatt) {

        String query = "update m_jns set jns= ?, def_watt= ? "
                + "where id= " + String.valueOf(id);
        database.execSQL(query, new Object[] { jns, devwatt });
        return true;
    }

    public boolean DelJenis(int id) {

        String query = "delete from m_jns where id= " + String.valueOf(id);
        database.execSQL(query);
        return true;
    }

    public boolean SaveAddLokasi(String lok) {
        String query = "insert into m_lok (lok) " + "values (?)";
        database.execSQL(query, new Object[] { lok });
        return true;
    }

    public boolean SaveEditLokasi(int id, String lok) {
        String query = "update m_lok set lok= ? " + "where id= "
                + String.valueOf(id);
        database.execSQL(query, new Object[] { lok });
        return true;
    }

    public boolean DelLokasi(int id) {
        String query = "delete from m_lok where id= " + String.valueOf(id);
        database.execSQL(query);
        return true;
    }

    /**
     * Mode 1 returns the add label from resources; any other mode returns "Edit".
     */
    public String getStringsAddEdit(int mode) {
        String retval;

        if (mode == 1) {
            retval = context.getResources().getString(R.string.mnu_add);
        } else {
            retval = "Edit";
        }
        return retval;
    }



    /**
     * Without a search, returns every device joined to its type and location names, sorted by one
     * of the keys watt, jns, lok, livetime, duration or daysinmonth. An unknown key adds no ORDER
     * BY clause.
     */
    public ArrayList<HashMap<String, String>> getPerangkat(String search,
                                                           String sortField) {
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        String[] args = null;
        String query = "select a.*, b.jns, c.lok from dt_perangkat a"
                + " left outer join m_jns b on a.id_jns= b.id"
                + " left outer join m_lok c on c.id= a.id_lok where 1=1 ";

        if (sortField == "watt") {
            query = query + " order by a.watt desc";
        }
        if (sortField == "jns") {
            query = query + " order by b.jns";
        }
        if (sortField == "lok") {
            query = query + " order by c.lok";
        }
        if (sortField == "livetime") {
            query = query + " order by a.jam_start";
        }
        if (sortField == "duration") {
            query = query + " order by a.jml_jam desc";
        }
        if (sortField == "daysinmonth") {
            query += " order by a.days_per_month desc";
        }
        // Devices running at the given time; the second part covers ranges that pass midnight
        if (!search.equals("")) {
            query = "select * from ("

                    + "select a.id,a.id_jns,a.ket,a.watt,a.qty,a.jam_start,a.jam_end,a.jml_jam,a.all_day,a.days_per_month,a.id_lok "
                    + " , b.jns, c.lok "
                    + " from dt_perangkat a"
                    + " left outer join m_jns b on a.id_jns= b.id"
                    + " left outer join m_lok c on c.id= a.id_lok "
                    + " where datetime(a.jam_end) > datetime(a.jam_start) "
                    + " and (("
                    + "? between a.jam_start and jam_end))"

                    + " union "
                    + "select a.id,a.id_jns,a.ket,a.watt,a.qty,a.jam_start,a.jam_end,a.jml_jam,a.all_day,a.days_per_month,a.id_lok "
                    + " , b.jns, c.lok "
                    + " from dt_perangkat a"
                    + " left outer join m_jns b on a.id_jns= b.id"
                    + " left outer join m_lok c on c.id= a.id_lok "
                    + " where datetime(a.jam_end) < datetime(a.jam_start) "
                    + " and (("
                    + "? between a.jam_start and '23:59')"
                    + " or ("
                    + "? between '00:00' and a.jam_end)"
                    + ")  "
                    + ")vt"
                    + " order by watt desc";
            // One value per placeholder, in order: once for the first branch and twice for the
            // second.
            args = new String[] { search, search, search };
        }

        Cursor c = database.rawQuery(query, args);
        HashMap<String, String> map;
        // Reading by position requires dt_perangkat's columns to be id, id_jns, ket, watt, qty,
        // jam_start, jam_end, jml_jam, all_day, days_per_month and id_lok, followed by jns and
        // lok. The search query's explicit column list keeps that same order.
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                //    ID	IDJNS	KET	WATT	QTY	JAM1	JAM2	JMLJAM	1BULAN	JMLHARI	JNS	IDLOK	LOK
                do {
                    map = new HashMap<String, String>();
                    map.put("ID", String.valueOf(c.getInt(0)));
                    map.put("IDJNS", String.valueOf(c.getInt(1)));
                    map.put("KET", c.getString(2));
                    map.put("WATT", String.valueOf(c.getInt(3)));
                    map.put("QTY", String.valueOf(c.getInt(4)));
                    map.put("JAM1", c.getString(5));
                    map.put("JAM2", c.getString(6));
                    map.put("JMLJAM", c.getString(7));
                    map.put("1BULAN", String.valueOf(c.getInt(8)));
                    map.put("JMLHARI", String.valueOf(c.getInt(9)));
                    map.put("IDLOK", String.valueOf(c.getInt(10)));
                    map.put("JNS", c.getString(11));
                    map.put("LOK", c.getString(12));
                    arr.add(map);
                } while (c.moveToNext());

            }
        }
        else {
            // When nothing matches, the list gets one placeholder row with ID -1 and blank fields
            // instead of being empty. The total methods skip this row because WATT is "".
            map = new HashMap<String, String>();
            map.put("ID", String.valueOf(-1));
            map.put("IDJNS", String.valueOf(0));
            map.put("KET", "");
            map.put("WATT", "");
            map.put("QTY", "");
            map.put("JAM1", "");
            map.put("JAM2", "");
            map.put("JMLJAM", "");
            map.put("1BULAN", "");
            map.put("JMLHARI", "");
            map.put("JNS", "");
            map.put("IDLOK", "");
            map.put("LOK", "");
            arr.add(map);
        }
        c.close();
        return arr;
    }

    /**
     * keyField "JNS" filters by device type; any other value filters by location. The id is
     * compared as a quoted text literal, and the result has the same row layout and empty-result
     * placeholder as getPerangkat.
     */
    public ArrayList<HashMap<String, String>> getPerangkatJnsLok(
            String keyField, int id) {
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        String query = "";

        if (keyField.equals("JNS")) {
            query = "select a.*, b.jns, c.lok from dt_perangkat a"
                    + " left outer join m_jns b on a.id_jns= b.id"
                    + " left outer join m_lok c on c.id= a.id_lok where 1=1 "
                    + " and a.id_jns= '" + String.valueOf(id) + "'";
        } else {
            query = "select a.*, b.jns, c.lok from dt_perangkat a"
                    + " left outer join m_jns b on a.id_jns= b.id"
                    + " left outer join m_lok c on c.id= a.id_lok where 1=1 "
                    + " and a.id_lok= '" + String.valueOf(id) + "'";
        }

        query += " order by a.watt desc";

        Cursor c = database.rawQuery(query, null);
        HashMap<String, String> map;
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                //    ID	IDJNS	KET	WATT	QTY	JAM1	JAM2	JMLJAM	1BULAN	JMLHARI	JNS	IDLOK	LOK
                do {
                    map = new HashMap<String, String>();
                    map.put("ID", String.valueOf(c.getInt(0)));
                    map.put("IDJNS", String.valueOf(c.getInt(1)));
                    map.put("KET", c.getString(2));
                    map.put("WATT", String.valueOf(c.getInt(3)));
                    map.put("QTY", String.valueOf(c.getInt(4)));
                    map.put("JAM1", c.getString(5));
                    map.put("JAM2", c.getString(6));
                    map.put("JMLJAM", c.getString(7));
                    map.put("1BULAN", String.valueOf(c.getInt(8)));
                    map.put("JMLHARI", String.valueOf(c.getInt(9)));
                    map.put("IDLOK", String.valueOf(c.getInt(10)));
                    map.put("JNS", c.getString(11));
                    map.put("LOK", c.getString(12));
                    arr.add(map);
                } while (c.moveToNext());

            }
        } else {
            map = new HashMap<String, String>();
            map.put("ID", String.valueOf(-1));
            map.put("IDJNS", String.valueOf(0));
            map.put("KET", "");
            map.put("WATT", "");
            map.put("QTY", "");
            map.put("JAM1", "");
            map.put("JAM2", "");
            map.put("JMLJAM", "");
            map.put("1BULAN", "");
            map.put("JMLHARI", "");
            map.put("JNS", "");
            map.put("IDLOK", "");
            map.put("LOK", "");
            arr.add(map);
        }
        c.close();
        return arr;
    }

    /**
     * The LIKE pattern wraps search in '%', so an empty search lists every type. DEVCNT counts the
     * devices that reference each type, and positions 0 to 2 assume m_jns columns ordered id, jns,
     * def_watt.
     */
    public ArrayList<HashMap<String, String>> getJns(String search) {
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        String query = "select a.*, (select count(id) from dt_perangkat where id_jns= a.id) DEVCNT"
                + " from m_jns a where a.jns like '%' || ? || '%' order by a.jns";
        Cursor c = database.rawQuery(query, new String[] { search });
        HashMap<String, String> map;
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    map = new HashMap<String, String>();
                    map.put("ID", String.valueOf(c.getInt(0)));
                    map.put("JNS", c.getString(1));
                    map.put("DEFWATT", String.valueOf(c.getInt(2)));
                    map.put("DEVCNT", c.getString(c.getColumnIndex("DEVCNT")));
                    arr.add(map);
                } while (c.moveToNext());

            }
        }
        c.close();
        return arr;
    }

    /**
     * Works like getJns for locations: an empty search lists all rows, and DEVCNT counts the
     * devices placed at each location.
     */
    public ArrayList<HashMap<String, String>> getLokasi(String search) {
        ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();
        String query = "select a.*, (select count(id) from dt_perangkat where id_lok= a.id) DEVCNT"
                + " from m_lok a where a.lok like '%' || ? || '%' order by a.lok";
        Cursor c = database.rawQuery(query, new String[] { search });
        HashMap<String, String> map;
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    map = new HashMap<String, String>();
                    map.put("ID", String.valueOf(c.getInt(0)));
                    map.put("LOK", c.getString(1));
                    map.put("DEVCNT", c.getString(c.getColumnIndex("DEVCNT")));
                    arr.add(map);
                } while (c.moveToNext());

            }
        }
        c.close();
        return arr;
    }


}
