// Stand-in for the Kotlin Android Extensions accessors of layout activity_select_type.
@file:JvmName("SyntheticActivitySelectType")
package kotlinx.android.synthetic.main.activity_select_type

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.prirolia.lib.R

val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
