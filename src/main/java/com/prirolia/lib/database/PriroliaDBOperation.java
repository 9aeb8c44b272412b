/*
 * Gives the app one shared entry point to its local Wi-Fi and device-backup tables. getInstance
 * creates the single object lazily, and init must run before any query because it builds the
 * VanhitchDBHelper that both table classes receive. Each table class is built on its first use and
 * then cached, so one created before init keeps a null helper. Every public method is synchronized
 * on this object, creates its table class if needed and forwards the call unchanged, so callers
 * never handle the helper themselves.
 */
package com.prirolia.lib.database;

import android.content.Context;

import com.prirolia.lib.bean.BaseBean;
import com.prirolia.lib.bean.WifiBean;
import com.prirolia.lib.database.operation.PriroliaOperationBase;
import com.prirolia.lib.database.operation.PriroliaOperationWIFI;

import java.util.ArrayList;

public class PriroliaDBOperation {
    private static PriroliaDBOperation instance;
    private VanhitchDBHelper vanhitchDBHelper;
    private PriroliaOperationBase priroliaOperationBase;
    private PriroliaOperationWIFI priroliaOperationWIFI;

    public static PriroliaDBOperation getInstance(){
        if(instance == null){
            instance = new PriroliaDBOperation();
        }
        return instance;
    }

    /**
     * Calling this again replaces the helper, but table classes already built keep the helper they
     * were given.
     */
    public void init(Context context){
        vanhitchDBHelper = new VanhitchDBHelper(context);
    }

    /**
     * Built once and then reused, so it sees the helper that existed at its first use.
     */
    private void initWIFIOperation(){
        if(priroliaOperationWIFI == null){
            priroliaOperationWIFI = new PriroliaOperationWIFI(vanhitchDBHelper);
        }
    }

    private void initDeviceOperation(){
        if(priroliaOperationBase == null){
            priroliaOperationBase = new PriroliaOperationBase(vanhitchDBHelper);
        }
    }


    /**
     * 查询wifi信息
     */
    public synchronized WifiBean queryWifi(String ssid) {
        initWIFIOperation();
        return priroliaOperationWIFI.queryWifi(ssid);
    }

    /**
     * replaceWifi overwrites any row with the same SSID, so this one call both inserts and
     * updates.
     */
    public synchronized void insertOrupdateWifi(WifiBean wifiBean) {
        initWIFIOperation();
        priroliaOperationWIFI.replaceWifi(wifiBean);
    }


    /**
     *  查询备份的基本数据信息
     */
    public synchronized BaseBean queryBase(String sn) {
        initDeviceOperation();
        return priroliaOperationBase.queryBase(sn);
    }

    /**
     *  查询备份的基本数据信息list
     */
    public synchronized ArrayList<BaseBean> queryBaseList(){
        initDeviceOperation();
        return priroliaOperationBase.queryBaseList();
    }

    /**
     * 备份基本数据
     */
    public synchronized void insertBase(BaseBean data) {
        initDeviceOperation();
        priroliaOperationBase.replaceBase(data);
    }

    /**
     * 备份基本数据list
     */
    public synchronized void insertAllBase(ArrayList<BaseBean> data) {
        // Replaces the whole device table with the given list rather than adding to it.
        initDeviceOperation();
        priroliaOperationBase.replaceAllBase(data);
    }

    /**
     * 删除备份数据
     */
    public synchronized void delBase(String sn) {
        initDeviceOperation();
        priroliaOperationBase.delBase(sn);
    }


}
