/*
 * Drives ScanCodeActivity and ManualInputActivity through Robolectric, feeding the scanner decoded
 * QR results directly instead of camera frames. Each test opens the scanner with an OPType and an
 * hsId of "7". It then pushes a code through scan() or the manual-input screen and checks the
 * outcome. That is either an add screen started with the code split into sn and pwd, or a tip
 * toast with the screen left open. Camera permission is granted before every test, and one test
 * denies it to exercise an empty permission answer.
 */
package com.prirolia.om.fangzhizun

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.ImageFormat
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.client.android.BeepManager
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.client.android.R as ZxingR
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.SourceData
import com.prirolia.lib.ui.activity.BaseScanCodeActivity
import com.prirolia.om.fangzhizun.ui.AddDeviceActivity
import com.prirolia.om.fangzhizun.ui.AddJaDeSafeActivity
import com.prirolia.om.fangzhizun.ui.AddSingleDeviceActivity
import com.prirolia.om.fangzhizun.ui.ManualInputActivity
import com.prirolia.om.fangzhizun.ui.ScanCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Scanning a device code, and typing it in. */
@RunWith(RobolectricTestRunner::class)
class DeviceCodeTest : AppTestBase() {
    /**
     * The unrecognised-code toast, compared by exact equality, so it must match the app's text
     * character for character.
     */
    private val again = "无法识别，请重新扫描"

    @Before
    fun cameraAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * OPType "none" routes a code to an add screen, while "mark" returns the raw text as the
     * activity result; hsId "7" is what assertStarted expects forwarded.
     */
    private fun scanner(opType: String = "none") =
        launch(ScanCodeActivity::class.java, Intent().putExtra("OPType", opType).putExtra("hsId", "7"))

    /**
     * Makes a QR image of [text], decodes it and hands the result to the scanner view as its decoder
     * thread does; the view passes it to the capture manager only while a decode is asked for.
     */
    private fun scan(screen: ScanCodeActivity, text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val w = matrix.width
        val h = matrix.height
        // Builds ARGB pixels row by row: index it maps to column it % w and row it / w, so with w
        // = 240 index 241 is column 1 of row 1; dark modules become opaque black, light ones -1,
        // which is opaque white.
        val source = RGBLuminanceSource(w, h, IntArray(w * h) { if (matrix[it % w, it / w]) 0xFF000000.toInt() else -1 })
        // The picture is decoded by the real reader so the result carries genuine data; SourceData
        // reuses the luminance bytes, labelled NV21, with rotation 0.
        val result = BarcodeResult(QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))), SourceData(source.matrix, w, h, ImageFormat.NV21, 0))
        // capture is a private field of the base scan activity, read by reflection, so renaming it
        // there breaks this lookup only at run time.
        val capture = field(BaseScanCodeActivity::class.java, "capture", screen)
        // The host's speaker is not here either, so the scan beep stays off.
        (field(CaptureManager::class.java, "beepManager", capture) as BeepManager).isBeepEnabled = false
        // Reaching into BarcodeView's private resultCallback ties this helper to the library's
        // internal field names.
        val view = screen.findViewById<DecoratedBarcodeView>(R.id.scanner)!!.barcodeView
        (field(BarcodeView::class.java, "resultCallback", view) as Handler.Callback)
            .handleMessage(Message.obtain(null, ZxingR.id.zxing_decode_succeeded, result))
        // Idling the main looper runs whatever the result handling posted before the asserts read
        // toasts, results or started activities.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * getDeclaredField only sees fields declared on cls itself, not inherited ones; of is the
     * instance to read from, or null for a static field.
     */
    private fun field(cls: Class<*>, name: String, of: Any?) = cls.getDeclaredField(name).apply { isAccessible = true }.get(of)

    private fun assertStarted(from: Activity, cls: Class<*>, sn: String, pwd: String) {
        // nextStartedActivity consumes the recorded intent, so a second call on the same activity
        // would return the next one or null.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        assertEquals(sn, next.getStringExtra("sn"))
        assertEquals(pwd, next.getStringExtra("pwd"))
        assertEquals("7", next.getStringExtra("hsId"))
        assertTrue(from.isFinishing)
    }

    @Test
    fun scanned24GCodeOpensAddDevice() {
        val screen = scanner()
        // Fourteen characters, a hyphen and a three-digit password; the expected sn is the part
        // before the hyphen and pwd the part after.
        scan(screen, "0A1234567890AB-123")
        assertStarted(screen, AddDeviceActivity::class.java, "0A1234567890AB", "123")
    }

    @Test
    fun unknownScanShowsTipAndScanningGoesOnToTheNextCode() {
        val screen = scanner()
        // Same shape with a two-digit password, which the test expects to be rejected with a
        // toast, nothing started and the scanner still open.
        scan(screen, "0A1234567890AB-12")
        assertEquals(again, ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)

        // The same screen keeps scanning: a second, valid code is accepted and routed to the
        // safe-device screen.
        scan(screen, "2C1234567890AB-456")
        assertStarted(screen, AddJaDeSafeActivity::class.java, "2C1234567890AB", "456")
    }

    @Test
    fun markHandsBackTheRawText() {
        val screen = scanner("mark")
        // In mark mode any text is accepted without a format check and handed back in the "string"
        // extra with RESULT_OK.
        scan(screen, "any text")
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("any text", shadowOf(screen).resultIntent.getStringExtra("string"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aCancelledCameraRequestShowsTheTipAndKeepsTheScannerOpen() {
        // Denied permission makes the activity request it; the test then answers that request
        // itself below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val screen = scanner()
        // An interrupted request answers with empty arrays.
        screen.onRequestPermissionsResult(0, arrayOf(), IntArray(0))
        assertEquals(screen.getString(R.string.o_tip_camera_perssion_is_refuse), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun manualInputFromTheScannerRoutesATypedSingleCode() {
        val screen = scanner()
        // The manual-input link shows in the default mode; clicking it closes the scanner and
        // starts ManualInputActivity.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.txt)!!.visibility)
        click(screen, R.id.txt)
        assertTrue(screen.isFinishing)
        val input = follow(screen, ManualInputActivity::class.java)

        // Too short to be a code: confirm shows the same tip as a failed scan and the input screen
        // stays open.
        type(input, R.id.edit_code, "0A12")
        click(input, R.id.txt_confirm)
        assertEquals(again, ShadowToast.getTextOfLatestToast())
        assertFalse(input.isFinishing)

        // setText replaces the earlier text; the hsId "7" checked below comes from the scanner's
        // intent, carried through the input screen.
        type(input, R.id.edit_code, "FE1234567890AB-789")
        click(input, R.id.txt_confirm)
        assertStarted(input, AddSingleDeviceActivity::class.java, "FE1234567890AB", "789")
    }
}
