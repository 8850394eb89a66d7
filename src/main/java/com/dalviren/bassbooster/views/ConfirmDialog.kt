/*
 * Shows a yes/no confirmation dialog with a fixed title and the given message. callback runs only
 * when the positive button is pressed, and the negative button just closes the dialog.
 */
package com.dalviren.bassbooster.views

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dalviren.bassbooster.R

object ConfirmDialog {
    @JvmStatic
    fun showConfirmDialog(context: Context, messageId: Int, callback: () -> Unit) {
        val alert = AlertDialog.Builder(context)

        alert.setTitle(R.string.dialog_confirmation_title)
        alert.setMessage(messageId)
        alert.setPositiveButton(
            R.string.yes,
            object : DialogInterface.OnClickListener {
                override fun onClick(
                    dialog: DialogInterface?,
                    which: Int
                ) {
                    callback()
                }
            }
        )
        alert.setNegativeButton(R.string.no, NoOpClickListener)
        // show returns at once, so callback runs later, when the button is clicked.
        alert.show()
    }
}
