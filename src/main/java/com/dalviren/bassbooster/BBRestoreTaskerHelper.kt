package com.dalviren.bassbooster

/**
 * Binds the restore input type to its runner for the Tasker plugin.
 */
class BBRestoreTaskerHelper(config: com.joaomgcd.taskerpluginlibrary.config.TaskerPluginConfig<BBRestoreTaskerInput>) : com.joaomgcd.taskerpluginlibrary.config.TaskerPluginConfigHelperNoOutput<BBRestoreTaskerInput, BBRestoreActionRunner>(config) {
    override val inputClass: Class<BBRestoreTaskerInput> get() {
        return BBRestoreTaskerInput::class.java
    }

    override val runnerClass: Class<BBRestoreActionRunner> get() {
        return BBRestoreActionRunner::class.java
    }

    override fun addToStringBlurb(input: com.joaomgcd.taskerpluginlibrary.input.TaskerInput<BBRestoreTaskerInput>, blurbBuilder: StringBuilder) {
        blurbBuilder.append("\nDEMO: will not have any effect.\n")
        blurbBuilder.append("\n\n")
        // The selected slot is put into the localized restore description, after the demo notice.
        blurbBuilder.append(config.context.getString(R.string.tasker_restore_blurb, input.regular.slot))
    }
}
