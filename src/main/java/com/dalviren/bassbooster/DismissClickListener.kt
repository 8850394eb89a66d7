/*
 * Reusable dialog button listener that simply dismisses the dialog it belongs to.
 */
package com.dalviren.bassbooster

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }
}
