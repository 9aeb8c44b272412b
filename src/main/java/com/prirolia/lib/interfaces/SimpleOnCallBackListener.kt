/*
 * Implements every CallBackListener overload with an empty body; because the class is open,
 * subclasses override only the overloads they need.
 */
package com.prirolia.lib.interfaces

open class SimpleOnCallBackListener : CallBackListener {

    override fun callBack() {
    }

    override fun callBack(value: Int) {
    }

    override fun callBack(value: Int, isOn: Boolean) {
    }

    override fun callBack(one: Int, two: Int) {
    }

    override fun callBack(val_string: String) {
    }

    override fun callBack(text: String, position: Int) {
    }
}
