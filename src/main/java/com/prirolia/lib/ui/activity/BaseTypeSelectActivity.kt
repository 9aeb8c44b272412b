/*
 * An abstract activity base for a single list selection: the subclass supplies the title and the
 * rows, and a tap on a row passes its position to onJump. The setup in initView runs before the
 * subclass's onCreate hook, so onTitle and onArray are called before that hook.
 */
package com.prirolia.lib.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.prirolia.lib.R
import com.prirolia.lib.ui.BaseActivity
import com.prirolia.lib.ui.adapter.SelectTypeAdapter
import kotlinx.android.synthetic.main.activity_select_type.*

abstract class BaseTypeSelectActivity : BaseActivity() {
    private val adapter = SelectTypeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_type)

        initView()
        onCreate()
    }

    private fun initView() {
        val title = onTitle()
        initTitle(title)

        adapter.setOnItemLisenter(object : SelectTypeAdapter.OnItemListener {
            override fun onCallBack(view: View, position: Int) {
                onJump(position)
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The rows are given after the adapter is attached to the RecyclerView.
        adapter.datas = (onArray())
    }

    // This screen handles no click ids; row taps come through the adapter listener instead.
    override fun onClick(v: View, id: Int) {
    }

    /**
     * 加载视图
     */
    abstract fun onCreate()

    /**
     * 设置标题
     */
    abstract fun onTitle(): String

    /**
     * 设置列表项
     */
    abstract fun onArray(): List<String>

    /**
     * 设置跳转事件
     */
    abstract fun onJump(position: Int)
}
