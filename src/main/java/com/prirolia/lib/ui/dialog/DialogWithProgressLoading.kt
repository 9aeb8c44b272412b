/*
 * Shows a centered, wrap-sized loading dialog with an image that plays a frame animation beside a
 * message. The text given to the constructor is written when onCreate binds the views, and setMsg
 * replaces that text afterward.
 */
package com.prirolia.lib.ui.dialog

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.prirolia.lib.R
import com.prirolia.lib.screen.AutoDialog

class DialogWithProgressLoading(context: Context, private val content:String): AutoDialog(context, R.style.dialog) {
    private var img_loading: ImageView? = null
    private var txt_content: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress_loading)

        val window = window!!

        val attributes = window.attributes
        attributes.width = LinearLayout.LayoutParams.WRAP_CONTENT
        attributes.height = LinearLayout.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.CENTER

        initView()
    }

    private fun initView(){
        txt_content = findViewById<TextView>(R.id.txt_msg)
        img_loading = findViewById<ImageView>(R.id.img_loading)

        img_loading?.setImageResource(R.drawable.loading_anim)

        // The cast requires the image set from loading_anim to be an AnimationDrawable, and
        // start() then runs its frames.
        val animationDrawable = img_loading?.drawable as AnimationDrawable

        animationDrawable.start()

        txt_content?.text = content
    }


    /**
     * Before onCreate has bound txt_content, the ?. makes this call do nothing, so it only changes
     * the text once the dialog has been shown.
     */
    fun setMsg(msg:String){
        txt_content?.text = msg
    }
}
