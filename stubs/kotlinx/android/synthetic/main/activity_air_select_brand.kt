// Stand-in for the Kotlin Android Extensions accessors of layout activity_air_select_brand.
@file:JvmName("SyntheticActivityAirSelectBrand")
package kotlinx.android.synthetic.main.activity_air_select_brand

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.prirolia.lib.R

val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
