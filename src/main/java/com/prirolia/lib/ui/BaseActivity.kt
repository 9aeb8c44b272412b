/*
 * Abstract activity base that provides a shared title bar. After each setContentView variant, it
 * looks up the title, action image, action text and return views by id, and its protected helpers
 * show, hide or fill them. A lookup yields null when the layout lacks that id, so every helper
 * checks for null first. Clicks routed here go through the return-view check first, then to the
 * abstract onClick(view, id) that subclasses implement.
 */
package com.prirolia.lib.ui

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.prirolia.lib.R
import com.prirolia.lib.screen.AutoActivity

abstract class BaseActivity : AutoActivity(), View.OnClickListener {
    var txt_title: TextView? = null
    var btn: ImageView? = null
    var txt: TextView? = null
    var img_return: ImageView? = null

    override fun setContentView(view: View?) {
        super.setContentView(view)
        inieView()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        inieView()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        inieView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * This runs after super.setContentView, so the layout is already inflated. Helpers called
     * before any setContentView find these fields null and do nothing.
     */
    private fun inieView() {
        txt_title = findViewById(R.id.txt_title)
        btn = findViewById(R.id.btn)
        txt = findViewById(R.id.txt)
        img_return = findViewById(R.id.img_return)
    }

    protected fun initTitle(title: String) {
        if (txt_title != null) txt_title!!.text = title
    }

    /**
     * The text and image actions are exclusive: showing text hides the image, and initImg does the
     * reverse.
     */
    protected fun initTxt(content: String) {
        if (btn != null) btn!!.visibility = View.GONE
        if (txt != null) txt!!.visibility = View.VISIBLE
        if (txt != null) txt!!.text = content
    }

    protected fun initImg(img: Int) {
        if (btn != null) btn!!.visibility = View.VISIBLE
        if (txt != null) txt!!.visibility = View.GONE
        if (btn != null) btn!!.setImageResource(img)
    }

    protected fun hideTxt() {
        if (txt != null) txt!!.visibility = View.GONE
    }

    protected fun hideImg() {
        if (btn != null) btn!!.visibility = View.GONE
    }

    protected fun showTxt() {
        if (txt != null) txt!!.visibility = View.VISIBLE
    }

    protected fun showImg() {
        if (btn != null) btn!!.visibility = View.VISIBLE
    }

    protected fun initReturn(b: Boolean = true) {
        if (b) {
            if (img_return != null) img_return!!.visibility = View.VISIBLE
        } else {
            if (img_return != null) img_return!!.visibility = View.GONE
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * A click on the return view goes back and still reaches onClick(view, id) afterwards.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.img_return) {
            onBackPressed()
        }
        onClick(view, view.id)
    }

    abstract fun onClick(view: View, id: Int)

    fun getResString(res: Int): String {
        return resources.getString(res)
    }

    fun getResColor(res: Int): Int {
        return ContextCompat.getColor(this, res)
    }

}
