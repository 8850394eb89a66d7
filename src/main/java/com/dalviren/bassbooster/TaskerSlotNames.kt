package com.dalviren.bassbooster

import android.content.Context

/**
 * Get the list of all the slot names.
 * They are numbered :
 * slot 0: default
 * slot 1 to 99: numbered slots
 */
fun slotNames(context: Context): ArrayList<String> {
    val slotNames = ArrayList<String>()
    slotNames.add(context.getString(R.string.tasker_slot_name_for_default))
    // 100 names in all, so a slot number can be used directly as the list index.
    for (i in 1..99) {
        slotNames.add(context.getString(R.string.tasker_slot_name, i))
    }
    return slotNames
}
