/*
 * Closes the activity of the given OrderByGroupIdSubscriber when its dialog button is pressed,
 * whichever button that is.
 */
package com.dorvino.phone.im

import android.content.DialogInterface

internal class FinishOnFailClickListener(
    private val owner: OrderByGroupIdSubscriber
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.activity.finish()
    }
}
