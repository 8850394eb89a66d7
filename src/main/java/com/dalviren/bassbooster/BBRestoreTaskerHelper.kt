/*
 * Configures the Tasker plugin restore action, pointing the plugin library at its input and runner
 * classes.
 */
package com.dalviren.bassbooster

import com.joaomgcd.taskerpluginlibrary.config.TaskerPluginConfig
import com.joaomgcd.taskerpluginlibrary.config.TaskerPluginConfigHelperNoOutput
import com.joaomgcd.taskerpluginlibrary.input.TaskerInput

class BBRestoreTaskerHelper(config: TaskerPluginConfig<BBRestoreTaskerInput>) : TaskerPluginConfigHelperNoOutput<BBRestoreTaskerInput, BBRestoreActionRunner>(config) {
    override val inputClass: Class<BBRestoreTaskerInput> get() {
        return BBRestoreTaskerInput::class.java
    }

    override val runnerClass: Class<BBRestoreActionRunner> get() {
        return BBRestoreActionRunner::class.java
    }

    /**
     * The summary shows a fixed notice, a blank gap, then the tasker_restore_blurb string filled
     * in with the slot number from the input.
     */
    override fun addToStringBlurb(input: TaskerInput<BBRestoreTaskerInput>, blurbBuilder: StringBuilder) {
        blurbBuilder.append("\nDEMO: will not have any effect.\n")
        blurbBuilder.append("\n\n")
        blurbBuilder.append(config.context.getString(R.string.tasker_restore_blurb, input.regular.slot))
    }
}
