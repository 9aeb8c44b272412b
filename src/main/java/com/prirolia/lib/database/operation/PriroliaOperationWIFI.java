/*
 * Keeps one row per SSID holding its password and a network id, and returns it as a WifiBean.
 * queryWifi and replaceWifi each open their own database from the shared helper and close it
 * before returning, so no connection is held between calls. Errors inside their try blocks are
 * printed and not passed on to the caller.
 */
package com.prirolia.lib.database.operation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirolia.lib.bean.WifiBean;
import com.prirolia.lib.database.VanhitchDBHelper;
import com.prirolia.lib.utils.Tool_Log4Trace;

/**
 * Reads and writes the Wi-Fi table. The SSID is stored in the id column. These methods take no
 * lock of their own; through PriroliaDBOperation they run under its synchronized methods.
 */
public class PriroliaOperationWIFI {
    private VanhitchDBHelper vanhitchDBHelper;

    public PriroliaOperationWIFI(VanhitchDBHelper vanhitchDBHelper){
        this.vanhitchDBHelper = vanhitchDBHelper;
    }
    public WifiBean queryWifi(String ssid){
        if(vanhitchDBHelper == null){
            Tool_Log4Trace.showInformation("vanhitchDBHelper null");
            return null;
        }
        // A null or empty SSID cannot match a stored key, so null is returned without opening the
        // database.
        if((ssid == null)||("".equals(ssid))){
            return null;
        }

        SQLiteDatabase db = vanhitchDBHelper.getReadableDatabase();
        Cursor c = db.query(VanhitchDBHelper.WIFITABLENAME, null, "id=?", new String[]{ssid}, null, null, null, null);
        WifiBean wifiBean = null;
        try
        {
            c.moveToFirst();
            // No row means the SSID was never saved; null is returned after the finally block
            // closes cursor and database.
            if (!c.moveToFirst()) {
                return null;
            }
            wifiBean = new WifiBean();
            wifiBean.setSSID(c.getString(c.getColumnIndex("id")));
            wifiBean.setPwd(c.getString(c.getColumnIndex("pwd")));
            wifiBean.setNetworkId(c.getInt(c.getColumnIndex("netWorkId")));

            return wifiBean;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            c.close();
            db.close();
        }
        // Reached only when reading a column threw; the bean is then null or partly filled, since
        // it is created before any column is read.
        return wifiBean;
    }


    public void replaceWifi(WifiBean info){
        if(vanhitchDBHelper == null){
            Tool_Log4Trace.showInformation("vanhitchDBHelper null");
            return;
        }
        // Without an SSID the row would have no key, so the write is skipped.
        if((info.getSSID() == null)||("".equals(info.getSSID()))){
            Tool_Log4Trace.showInformation("ssid null");
            return;
        }

        SQLiteDatabase db = vanhitchDBHelper.getWritableDatabase();
        db.beginTransaction();
        try {
        	ContentValues values = new ContentValues();
        	values.put("id", info.getSSID());
        	values.put("pwd", info.getPwd());
        	values.put("netWorkId", info.getNetworkId());
        	// replace overwrites the row with the same id, so saving an SSID a second time keeps
        	// only the newest password and network id.
        	db.replace(VanhitchDBHelper.WIFITABLENAME, null, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }
}
