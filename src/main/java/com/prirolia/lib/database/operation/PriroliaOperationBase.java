/*
 * Reads, writes and deletes device records in the device table, mapping each row to a BaseBean and
 * back. Every method locks both this object and the shared helper, so calls to this class that
 * share a helper run one at a time. Each one opens a database from the helper, works through a
 * cursor or ContentValues, and closes what it opened in a finally block before returning. Writes
 * use replace, so a row whose sn already exists is overwritten rather than duplicated. Errors
 * inside the try blocks are printed and not rethrown, so callers get null, an empty or partial
 * list, or no change instead of an exception.
 */
package com.prirolia.lib.database.operation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prirolia.lib.bean.BaseBean;
import com.prirolia.lib.database.VanhitchDBHelper;
import com.prirolia.lib.utils.Tool_Log4Trace;

import java.util.ArrayList;

public class PriroliaOperationBase {
    private VanhitchDBHelper vanhitchDBHelper;
    public PriroliaOperationBase(VanhitchDBHelper vanhitchDBHelper){
        this.vanhitchDBHelper = vanhitchDBHelper;
    }

    public synchronized BaseBean queryBase(String sn){
        synchronized (vanhitchDBHelper){
            if (vanhitchDBHelper != null) {
                // A null or empty serial number cannot match a key, so the lookup is skipped and
                // null returned.
                if (TextUtils.isEmpty(sn)) {
                    Tool_Log4Trace.showInformation("device_id null");
                    return null;
                }
                SQLiteDatabase db = vanhitchDBHelper.getReadableDatabase();
                // Selects every column of the rows whose sn equals the argument; sn is the primary
                // key, so at most one row matches.
                Cursor cursor = db.query(VanhitchDBHelper.DEVICETABLENAME, null, "sn=?", new String[] { sn }, null, null, null, null);
                BaseBean baseBean = null;
                try {
                    cursor.moveToFirst();
                    // An empty cursor means the serial number is not stored; null is returned
                    // after the finally block closes cursor and database.
                    if (!cursor.moveToFirst()) {
                        return null;
                    }
                    baseBean = new BaseBean();
                    baseBean.setSn(cursor.getString(cursor.getColumnIndex("sn")));
                    baseBean.setPid(cursor.getString(cursor.getColumnIndex("pid")));
                    baseBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    baseBean.setSubtype(cursor.getInt(cursor.getColumnIndex("subtype")));
                    baseBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                    baseBean.setPlace(cursor.getString(cursor.getColumnIndex("place")));

                    return baseBean;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    db.close();
                }
                // Reached only when reading a column threw; baseBean is then null or partly
                // filled, since it is created before any column is read.
                return baseBean;

            } else {
                Tool_Log4Trace.showInformation("vanhitchDBHelper null");
            }
            return null;
        }
    }

    public synchronized ArrayList<BaseBean> queryBaseList(){
        synchronized (vanhitchDBHelper){
            // Created before the helper check so the caller gets a list rather than null, empty
            // when nothing is stored or the helper is missing.
            ArrayList<BaseBean> baseBeanArrayList = new ArrayList<>();
            if (vanhitchDBHelper != null) {
                SQLiteDatabase db = vanhitchDBHelper.getReadableDatabase();
                // No selection arguments, so every device row is read.
                Cursor c = db.query(VanhitchDBHelper.DEVICETABLENAME, null, null, null, null, null, null,null);
                try{
                    // The cursor starts before the first row, so moveToNext visits each row once;
                    // three stored devices give three beans in the order the cursor returns them.
                    while (c.moveToNext()) {
                        BaseBean baseBean = new BaseBean();
                        baseBean.setSn(c.getString(c.getColumnIndex("sn")));
                        baseBean.setPid(c.getString(c.getColumnIndex("pid")));
                        baseBean.setType(c.getInt(c.getColumnIndex("type")));
                        baseBean.setSubtype(c.getInt(c.getColumnIndex("subtype")));
                        baseBean.setName(c.getString(c.getColumnIndex("name")));
                        baseBean.setPlace(c.getString(c.getColumnIndex("place")));
                        baseBeanArrayList.add(baseBean);
                    }

                } catch (Exception e) {
                    // If a row fails, the beans added so far are still returned.
                    e.printStackTrace();
                } finally {
                    c.close();
                    db.close();
                }

            }else {
                Tool_Log4Trace.showInformation("vanhitchDBHelper null");
            }
            return baseBeanArrayList;
        }
    }
    public synchronized void replaceBase(BaseBean info){
        synchronized (vanhitchDBHelper){
            if (vanhitchDBHelper != null) {
                // A record without sn has no key, so it is rejected with an error log instead of
                // being written.
                if (TextUtils.isEmpty(info.getSn())) {
                    Tool_Log4Trace.showError("sn null");
                    return;
                }
                SQLiteDatabase db = vanhitchDBHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("sn", info.getSn());
                    values.put("pid", info.getPid());
                    values.put("type", info.getType());
                    values.put("subtype", info.getSubtype());
                    values.put("name", info.getName());
                    values.put("place", info.getPlace());
                    // replace removes any existing row with the same sn and inserts this one, so
                    // saving a known device updates it instead of adding a second row.
                    db.replace(VanhitchDBHelper.DEVICETABLENAME, null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                }

            } else {
                Tool_Log4Trace.showInformation("vanhitchDBHelper null");
            }
        }
    }

    public synchronized void replaceAllBase(ArrayList<BaseBean> info){
        synchronized (vanhitchDBHelper){
            if (vanhitchDBHelper != null) {
                // A null list is rejected before anything is deleted, so stored records stay as
                // they were; an empty list passes, and the commit leaves the table empty.
                if (info == null) {
                    Tool_Log4Trace.showError("datas null");
                    return;
                }
                SQLiteDatabase db = vanhitchDBHelper.getWritableDatabase();
                db.beginTransaction();

                try {
//                先删除后插入
                    db.delete(VanhitchDBHelper.DEVICETABLENAME, null, null);
                    BaseBean baseBean = null;
                    for (int i = 0; i < info.size(); i++) {
                        baseBean = info.get(i);
                        ContentValues values = new ContentValues();
                        values.put("sn", baseBean.getSn());
                        values.put("pid", baseBean.getPid());
                        values.put("type", baseBean.getType());
                        values.put("subtype", baseBean.getSubtype());
                        values.put("name", baseBean.getName());
                        values.put("place", baseBean.getPlace());
                        // Because of replace, two entries with the same sn keep only the later
                        // one: for A then A2 sharing an sn, the table ends with A2.
                        db.replace(VanhitchDBHelper.DEVICETABLENAME, null, values);
                    }
                    // Committed only when every row is written; a failure keeps the old table.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    db.close();
                }

            } else {
                Tool_Log4Trace.showInformation("vanhitchDBHelper null");
            }
        }
    }

    public synchronized void delBase(String sn){
        synchronized (vanhitchDBHelper){
            if (vanhitchDBHelper == null) {
                Tool_Log4Trace.showError("vanhitchDBHelper null");
                return;
            }
            // A null or empty serial number skips the database entirely, so the call does nothing.
            if ((sn != null) && (!"".equals(sn))) {
                SQLiteDatabase db = vanhitchDBHelper.getWritableDatabase();
                db.beginTransaction();
                try{
                    // Deleting an sn that is not stored removes zero rows and raises no error.
                    db.delete(VanhitchDBHelper.DEVICETABLENAME, "sn=?", new String[]{ sn });
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                }
                return;
            }
        }
    }

    /**
     * Clears the device table in one statement; unlike replaceAllBase it writes nothing back.
     */
    public synchronized void delAllBase() {
        synchronized (vanhitchDBHelper){
            if (vanhitchDBHelper != null) {
                SQLiteDatabase db = vanhitchDBHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    db.delete(VanhitchDBHelper.DEVICETABLENAME, null, null);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                }

            } else {
                Tool_Log4Trace.showInformation("vanhitchDBHelper null");
            }
        }

    }

}
