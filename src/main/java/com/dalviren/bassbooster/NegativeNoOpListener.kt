/*
 * Dialog click listener that ignores every click on its button.
 */
package com.dalviren.bassbooster

import android.content.DialogInterface

internal object NegativeNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // This does nothing
    }
}
