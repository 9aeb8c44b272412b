/*
 * Callback contract overloaded for no argument, one or two ints, an int with a flag, or strings.
 */
package com.prirolia.lib.interfaces

interface CallBackListener {

    fun callBack()

    fun callBack(value: Int)

    fun callBack(value: Int, isOn: Boolean)

    fun callBack(one: Int, two: Int)

    fun callBack(val_string: String)

    fun callBack(text: String, position: Int)
}
