package com.calteza.electriccontrol;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class to copy SQLite database from assets
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper{

    private static final int DATABASE_VERSION = 16;
    private static String APP_DATA_PATH = "";
    public static final String DB_SUB_PATH = "/databases/listrikku.db";
    public static final String DB_NAME = "listrikku.db";
    private SQLiteDatabase dataBase;
    private final Context context;

    /**
     * Public constructor
     * @param con - Current context
     */
    public DatabaseOpenHelper(Context con){
        // The version given here decides when onUpgrade runs.
        super(con, DB_NAME, null, DATABASE_VERSION);

        // This field is static, so every new helper overwrites it. deleteDb and openDataBase read
        // this path, while checkDataBase and copyDataBase use getDatabasePath(DB_NAME). Both must
        // name the same file.
        APP_DATA_PATH = con.getApplicationInfo().dataDir + DB_SUB_PATH;

        this.context = con;
    }

    public void onCreate(SQLiteDatabase db) {
        // onCreate is not meant to be used
    }

    /**
     * Prepare database for final use
     *
     * If database is not present, then copy from assets
     * @throws IOException - exception in processing; a partly written copy is deleted first
     */
    public void prepareDatabase() throws IOException {
        // The copy happens only when the file is absent. An existing file, even an older one, is
        // kept as is; openDataBase upgrades it.
        if(!checkDataBase()){
            try {
                copyDataBase();
            } catch (IOException e) {
                deleteDb();
                throw e;
            }
        }
    }

    /**
     * Check whether database is present in application private path
     *
     * @return boolean indicating db exists
     */
    private boolean checkDataBase(){
        boolean exist = false;

        try {
            File dbf = context.getDatabasePath(DB_NAME);
            exist = dbf.exists();
        }
        catch (SQLiteException e) {
            // database not present, and returning false is okay.
        }

        return exist;
    }

    /**
     * Copy database to the internal app path, which can be used by sqlite to list
     *
     * @throws IOException - exception in processing
     */
    public void copyDataBase() throws IOException{
        // We need to create path if not exposed yet
        File pathdir = new File(context.getApplicationInfo().dataDir + "/databases");

        // FileOutputStream does not create missing parent directories, so the databases folder
        // must exist before the copy opens its output.
        if(!(pathdir.exists() && pathdir.isDirectory())){
            pathdir.mkdir();
        }

        File outf = context.getDatabasePath(DB_NAME);

        // Both streams are closed on every path, including a failed open or copy.
        try (InputStream in = context.getAssets().open("databases/" + DB_NAME);
             OutputStream out = new FileOutputStream(outf)) {
            byte [] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream. The loop also stops on a zero-length read.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
    }

    /**
     * Delete database file from internal path
     */
    public void deleteDb() {

        File fdel = new File(APP_DATA_PATH);
        if (fdel.exists()) {
            fdel.delete();
        }
    }

    /**
     * Open database for use
     *
     * if failed to open, then copy database from asset.
     *
     * @return SQLiteDatabase - database object for use.
     * @throws SQLException - also when the copy fails
     */
    public SQLiteDatabase openDataBase() throws SQLException {
        try{
            // The direct open only checks that the file is there; the database is then opened
            // through getWritableDatabase, so onUpgrade runs for an older version.
            SQLiteDatabase.openDatabase(APP_DATA_PATH, null, SQLiteDatabase.OPEN_READWRITE).close();
        }
        catch(SQLiteException e){
            //It means it cant find the file, so copy it again.
            deleteDb();

            try {
                copyDataBase();
            } catch (IOException e1) {
                throw new SQLException("Cannot copy " + DB_NAME, e1);
            }
        }

        dataBase = getWritableDatabase();
        return dataBase;
    }

    @Override
    public synchronized void close() {
        // This closes the handle from openDataBase as well as any database the base helper opened.
        if(dataBase != null)
            dataBase.close();
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // This runs only when the version passed to the constructor is higher than the stored one.
        // The table is rebuilt by rename, create, copy and drop, so existing m_id rows survive
        // while id becomes the text primary key.
        if (oldVersion < 16) {
            db.execSQL("ALTER TABLE m_id RENAME TO tmp_m_id");

            db.execSQL("CREATE TABLE m_id ( " +
                    "id TEXT, " +
                    "capacity INTEGER, " +
                    "tarif_per_kwh NUMERIC, " +
                    "edited INTEGER, " +
                    "PRIMARY KEY(id) )"
            );

            // Columns are named on both sides, so the copy does not depend on column order in
            // tmp_m_id.
            db.execSQL("INSERT INTO m_id (id, capacity, tarif_per_kwh, edited) " +
                    "SELECT id, capacity, tarif_per_kwh, edited  FROM tmp_m_id;"
                    );

            db.execSQL("DROP TABLE tmp_m_id");
        }
    }

}
