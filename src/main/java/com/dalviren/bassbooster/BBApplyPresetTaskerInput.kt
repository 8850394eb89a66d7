/*
 * Tasker input for the apply-preset action, mapping each constructor property to a bundle key.
 * @JvmOverloads with all-default parameters yields a no-argument constructor giving -1, an empty
 * name and "tasker_default". presetId is left out of the string blurb, so the blurb shows only the
 * name and the slot.
 */
package com.dalviren.bassbooster

import com.joaomgcd.taskerpluginlibrary.input.TaskerInputField
import com.joaomgcd.taskerpluginlibrary.input.TaskerInputRoot

@TaskerInputRoot
class BBApplyPresetTaskerInput @JvmOverloads constructor(
    @field:TaskerInputField(
        key = "presetId",
        ignoreInStringBlurb = true
    )
    var presetId: Long = -1,
    @field:TaskerInputField(
        key = "presetName",
        labelResId = R.string.tasker_field_preset
    )
    private var presetName: String = "",
    @field:TaskerInputField(
        key = "slot",
        labelResId = R.string.tasker_field_slot
    )
    var slot: String = "tasker_default",
)
