/*
 * Opens the app's SQLite file and defines its two tables: Wi-Fi entries keyed by SSID in the id
 * column, and device records keyed by serial number in sn. SQLiteOpenHelper calls onCreate when
 * the file is first made and onUpgrade when DB_VERSION is higher than the stored version.
 */
package com.prirolia.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VanhitchDBHelper extends SQLiteOpenHelper {

//    ---------------------------------------------------------------
//    Database
    private static final String DB_NAME = "Prirolia_OM.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops both tables and every row
     * stored in them.
     */
    private static final int DB_VERSION = 1;

//    ---------------------------------------------------------------
//    Table
    public static final String WIFITABLENAME = "WifiTable_v";
    /**
     * Public so the table classes can name the tables in their queries and writes.
     */
    public static final String DEVICETABLENAME = "DeviceTable_v";

//    ---------------------------------------------------------------
//    sql
    private static final String DelWifiTABLE = "drop table if exists "
            + WIFITABLENAME ;
    private static final String DelDeviceTABLE = "drop table if exists "
            + DEVICETABLENAME ;

    private static final String WifiTABLE = "create table if not exists "
            + WIFITABLENAME
            + " (id varchar primary key, "
            + "pwd varchar, "
            + "netWorkId varchar )" ;
    private static final String DeviceTABLE = "create table if not exists "
            + DEVICETABLENAME
            + " (sn varchar primary key, "
            + "pid varchar, "
            + "type varchar, "
            + "name varchar, "
            + "subtype varchar, "
            + "place varchar )" ;

    public VanhitchDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(WifiTABLE);
        db.execSQL(DeviceTABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DelWifiTABLE);
        db.execSQL(DelDeviceTABLE);
        // Rebuilds the just-dropped tables with the current column layout.
        onCreate(db);
    }
}
