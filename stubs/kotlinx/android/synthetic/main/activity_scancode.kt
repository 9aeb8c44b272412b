// Stand-in for the Kotlin Android Extensions accessors of layout activity_scancode.
@file:JvmName("SyntheticActivityScancode")
package kotlinx.android.synthetic.main.activity_scancode

import android.app.Activity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.prirolia.lib.R

val Activity.scanner: DecoratedBarcodeView get() = findViewById(R.id.scanner)
