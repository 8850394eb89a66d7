/*
 * Configures the Tasker plugin action that applies a preset. It tells the plugin library which
 * input class to build and which runner to execute, and adds a fixed notice line to the action's
 * summary blurb.
 */
package com.dalviren.bassbooster

import com.joaomgcd.taskerpluginlibrary.config.TaskerPluginConfig
import com.joaomgcd.taskerpluginlibrary.config.TaskerPluginConfigHelperNoOutput
import com.joaomgcd.taskerpluginlibrary.input.TaskerInput

class BBApplyPresetTaskerHelper(config: TaskerPluginConfig<BBApplyPresetTaskerInput>) : TaskerPluginConfigHelperNoOutput<BBApplyPresetTaskerInput, BBApplyPresetActionRunner>(config) {
    override val inputClass: Class<BBApplyPresetTaskerInput> get() {
        return BBApplyPresetTaskerInput::class.java
    }

    override val runnerClass: Class<BBApplyPresetActionRunner> get() {
        return BBApplyPresetActionRunner::class.java
    }

    override fun addToStringBlurb(input: TaskerInput<BBApplyPresetTaskerInput>, blurbBuilder: StringBuilder) {
        blurbBuilder.append("\nDEMO: will not have any effect.\n")
    }
}
