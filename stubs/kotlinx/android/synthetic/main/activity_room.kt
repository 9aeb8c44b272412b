// Stand-in for the view accessors that the retired Kotlin Android Extensions plugin generated for
// the layouts below: each id of the layout as a property of the Activity.
@file:JvmName("SyntheticActivityRoom")
package kotlinx.android.synthetic.main.activity_room

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.prirolia.lib.view.HSwipeRefreshLayout
import com.prirolia.om.fangzhizun.R

val Activity.swipeRefreshLayout: HSwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
