package com.prirolia.lib.view.scaner;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * A CaptureManager that hands each decoded code to its listener as an activity result instead of
 * closing the screen, so the screen can judge the code and scan again.
 */
public class MyCaptureManager extends CaptureManager {

    private ScanCodeListener listener;

    public MyCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
    }

    public void setScanCodeListener(ScanCodeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        if (listener != null) {
            listener.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, resultIntent(rawResult, null));
        }
    }

    public interface ScanCodeListener {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }
}
