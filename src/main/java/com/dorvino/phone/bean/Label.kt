/*
 * Adapts a label id and name to the item accessors of BaseLabel.
 */
package com.dorvino.phone.bean

class Label(var labelId: String, var labelName: String) : BaseLabel() {
    override fun getItemName(): String {
        return this.labelName
    }

    override fun getItemId(): String {
        return this.labelId
    }

    /**
     * Every label reports 0 as its resource id.
     */
    override fun getResId(): Int {
        return 0
    }

}
