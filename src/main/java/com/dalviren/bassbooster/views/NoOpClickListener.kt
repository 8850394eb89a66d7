/*
 * Shared click listener that does nothing, for buttons that should only dismiss their dialog.
 */
package com.dalviren.bassbooster.views

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
