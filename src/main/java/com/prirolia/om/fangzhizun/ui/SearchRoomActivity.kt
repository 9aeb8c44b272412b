/*
 * Lets the user narrow a cached list of houses by city, district, community and building through
 * four cascading spinners, then pick a house to open in RoomActivity. initData parses the JSON
 * from Tool_SharePreference into housesListBean once, and every later step filters that same
 * object. Each level's list holds only values found under the levels above it. Choosing at one
 * level rebuilds every level below it, top down, and resets each to its first entry before the
 * result list is refreshed. The search button narrows the current four-level match further by
 * doorplate number.
 */
package com.prirolia.om.fangzhizun.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import com.google.gson.Gson
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.utils.Tool_SharePreference
import com.prirolia.lib.utils.Tool_Utlis
import com.prirolia.om.fangzhizun.R
import com.prirolia.om.fangzhizun.adapter.RoomsAdapter
import com.prirolia.om.fangzhizun.bean.HousesBean
import com.prirolia.om.fangzhizun.bean.HousesListBean


class SearchRoomActivity : BaseActivity() {
    private var adapter: RoomsAdapter? = null
    private var housesListBean: HousesListBean? = null
    /**
     * The four selections start as placeholders; initCity and the level rebuilds overwrite them
     * before any filtering runs.
     */
    private var str_city = "全部"
    private var str_area = "全部"
    private var str_floor = "全部"
    private var str_seat = "全部"

    /**
     * Backing lists for the spinners. A spinner position indexes straight into the matching list,
     * so each list must be the one its spinner's adapter was built from.
     */
    private var arrayCity: MutableList<String> = ArrayList()
    private var arrayArea: MutableList<String> = ArrayList()
    private var arrayFloor: MutableList<String> = ArrayList()
    private var arraySeat: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_search)

        initView()
        initListener()
        initData()
    }

    private fun initView() {
        initTitle("房间查找")

        adapter = RoomsAdapter(this)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        // Tapping a row opens RoomActivity with the tapped HousesBean as the "HousesBean" extra.
        adapter?.listener = (object:RoomsAdapter.OnItemListener{
            override fun callBack(view: View, data: HousesBean) {
                startActivity(Intent(this@SearchRoomActivity, RoomActivity::class.java)
                        .putExtra("HousesBean", data))
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initListener() {
        findViewById<Spinner>(R.id.sp_city).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Lower levels are rebuilt in this order because initArea reads str_city,
                // initFloor reads str_area and initSeat reads str_floor, and each of these is set
                // by the step before.
                str_city = arrayCity[position]
                initArea()
                initFloor()
                initSeat()
                initUI()
            }
        }

        findViewById<Spinner>(R.id.sp_area).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                str_area = arrayArea[position]
                initFloor()
                initSeat()
                initUI()
            }
        }

        findViewById<Spinner>(R.id.sp_floor).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                str_floor = arrayFloor[position]
                initSeat()
                initUI()
            }
        }

        findViewById<Spinner>(R.id.sp_seat).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                str_seat = arraySeat[position]
                initUI()
            }
        }

        findViewById<Button>(R.id.btn_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The query is trimmed. An empty query still matches every house at the current
                // selection, since contains("") is true.
                initUi2(findViewById<EditText>(R.id.edit_search).text.toString().trim())
            }
        })
    }

    private fun initData() {
        val json = Tool_SharePreference.getRoomData()
        // With no cached room data there is nothing to filter, so the screen closes after the
        // toast.
        if (TextUtils.isEmpty(json)) {
            Tool_Utlis.showToast("获取房间信息错误")
            finish()
        } else {
            housesListBean = Gson().fromJson(json, HousesListBean::class.java)
            initCity()
            initArea()
            initFloor()
            initSeat()
            initUI()
        }
    }

    // Drops duplicates while keeping the order of first occurrence.
    private fun arrange(array: MutableList<String>): MutableList<String> {
        var result: MutableList<String> = ArrayList()
        val set: MutableSet<String> = HashSet()
        val iterator: Iterator<String> = array.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // set.add returns false for a value already seen, so only first occurrences are kept;
            // for example X, Y, X, Z becomes X, Y, Z.
            if (set.add(item))
                result.add(item)
        }
        return result
    }

    private fun initCity() {
        val array: MutableList<String> = ArrayList()
        housesListBean?.body?.forEach {
            array.add(it.hsAddCity)
        }
        // clear empties the list the previous spinner adapter was built on, before a new list and
        // adapter replace it.
        arrayCity.clear()
        arrayCity = arrange(array)
        // The first city becomes the default selection; with no houses cached there is none, and
        // every level below is empty too.
        str_city = arrayCity.firstOrNull() ?: ""
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, arrayCity)
        findViewById<Spinner>(R.id.sp_city).adapter = adapter
    }

    private fun initArea() {
        val array: MutableList<String> = ArrayList()
        housesListBean?.body?.forEach {
            // Only houses in the selected city contribute districts; str_area then defaults to the
            // first one, or to an empty string when the city has no houses.
            if (str_city == it.hsAddCity)
                array.add(it.hsAddDistrict)
        }
        arrayArea.clear()
        arrayArea = arrange(array)
        str_area = arrayArea.firstOrNull() ?: ""
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, arrayArea)
        findViewById<Spinner>(R.id.sp_area).adapter = adapter
    }

    private fun initFloor() {
        val array: MutableList<String> = ArrayList()
        housesListBean?.body?.forEach {
            // Communities are taken from houses that match both the chosen city and the chosen
            // district.
            if (str_city == it.hsAddCity && str_area == it.hsAddDistrict)
                array.add(it.hsAddCommunity)
        }
        arrayFloor.clear()
        arrayFloor = arrange(array)
        str_floor = arrayFloor.firstOrNull() ?: ""
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, arrayFloor)
        findViewById<Spinner>(R.id.sp_floor).adapter = adapter
    }

    private fun initSeat() {
        val array: MutableList<String> = ArrayList()
        housesListBean?.body?.forEach {
            // Buildings come from houses matching all three selections above; the chosen building
            // completes the four-part match used by initUI and initUi2.
            if (str_city == it.hsAddCity && str_area == it.hsAddDistrict && str_floor == it.hsAddCommunity)
                array.add(it.hsAddBuilding)
        }
        arraySeat.clear()
        arraySeat = arrange(array)
        str_seat = arraySeat.firstOrNull() ?: ""
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, arraySeat)
        findViewById<Spinner>(R.id.sp_seat).adapter = adapter
    }

    private fun initUI() {
        val list: MutableList<HousesBean> = ArrayList()
        housesListBean?.body?.forEach {
            // A house is listed only when all four of its address parts equal the current
            // selections.
            if (str_city == it.hsAddCity && str_area == it.hsAddDistrict && str_floor == it.hsAddCommunity && str_seat == it.hsAddBuilding)
                list.add(it)
        }
        // The search box is cleared so that its old text does not appear to apply to a list that
        // was filtered without it.
        findViewById<EditText>(R.id.edit_search).setText("")
        adapter?.datas = (list)
    }

    private fun initUi2(string: String) {
        val list: MutableList<HousesBean> = ArrayList()
        housesListBean?.body?.forEach {
            if (str_city == it.hsAddCity && str_area == it.hsAddDistrict && str_floor == it.hsAddCommunity && str_seat == it.hsAddBuilding)
                // Unlike initUI, this leaves the search text in place, and the doorplate number
                // must contain the query as a substring.
                if (it.hsAddDoorplateno.contains(string)) list.add(it)
        }
        adapter?.datas = (list)
    }

    /**
     * Clicks on this screen are wired directly in initListener, so this hook does nothing.
     */
    override fun onClick(view: View, id: Int) {
    }
}
