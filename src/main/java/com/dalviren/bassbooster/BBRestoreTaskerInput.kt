/*
 * Tasker input for the restore action, holding only the slot name with a default of
 * "tasker_default". @JvmOverloads gives it a no-argument constructor.
 */
package com.dalviren.bassbooster

import com.joaomgcd.taskerpluginlibrary.input.TaskerInputField
import com.joaomgcd.taskerpluginlibrary.input.TaskerInputRoot

@TaskerInputRoot
class BBRestoreTaskerInput @JvmOverloads constructor(
    @field:TaskerInputField(
        key = "slot",
        labelResId = R.string.tasker_field_slot
    )
    var slot: String = "tasker_default"
)
