/*
 * Dialog click listener that ignores every click on its button.
 */
package com.dalviren.bassbooster

import android.content.DialogInterface

internal object PositiveNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // This does nothing
    }
}
