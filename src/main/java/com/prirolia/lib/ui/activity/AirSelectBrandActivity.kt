/*
 * Screen that lists brands from the "codeList" intent extra in a RecyclerView and returns the
 * tapped entry to the caller. onCreate inflates the layout before reading the extra and building
 * the list, because initView reaches recyclerView through the synthetic binding. Tapping a row
 * puts that CodeBean under "code", sets RESULT_OK and finishes.
 */
package com.prirolia.lib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.prirolia.lib.R
import com.prirolia.lib.bean.CodeBean
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.ui.adapter.BrandAdapter
import kotlinx.android.synthetic.main.activity_air_select_brand.*
import java.io.Serializable

/**
 * 选择空调品牌的界面
 */
class AirSelectBrandActivity : BaseActivity() {

    private var codeList: ArrayList<CodeBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_air_select_brand)

        // If the extra is missing, the value is null and this cast throws.
        codeList = intent.getSerializableExtra("codeList") as ArrayList<CodeBean>

        initView()
    }

    private fun initView() {
        initTitle("设备品牌列表")
        val adapter = BrandAdapter()

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter.setOnItemlistener(object : BrandAdapter.OnItemListener {
            override fun onClikItem(view: View?, position: Int, code: CodeBean) {
                val intent = Intent()
                intent.putExtra("code", code as Serializable)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })

        adapter.datas = (codeList)
    }

    override fun onClick(view: View, id: Int) {

    }
}
