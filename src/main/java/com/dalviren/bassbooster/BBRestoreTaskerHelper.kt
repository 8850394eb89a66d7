package com.dalviren.bassbooster

/**
 * Binds the restore input type to its runner for the Tasker plugin.
 */
class BBRestoreTaskerHelper(config: com.joaomgcd.taskerpluginlibrary.f.e<BBRestoreTaskerInput>) : com.joaomgcd.taskerpluginlibrary.f.g_2<BBRestoreTaskerInput, BBRestoreActionRunner>(config) {
    override fun f(): Class<BBRestoreTaskerInput> {
        return BBRestoreTaskerInput::class.java
    }

    override fun i(): Class<BBRestoreActionRunner> {
        return BBRestoreActionRunner::class.java
    }

    override fun a(input: com.joaomgcd.taskerpluginlibrary.h.a<BBRestoreTaskerInput>, blurbBuilder: StringBuilder) {
        blurbBuilder.append("\nDEMO: will not have any effect.\n")
        blurbBuilder.append("\n\n")
        // The selected slot is put into the localized restore description, after the demo notice.
        blurbBuilder.append(c().context.getString(R.string.tasker_restore_blurb, input.b().slot))
    }
}
