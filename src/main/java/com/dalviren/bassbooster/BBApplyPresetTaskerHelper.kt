package com.dalviren.bassbooster

/**
 * Binds the apply-preset input type to its runner for the Tasker plugin.
 */
class BBApplyPresetTaskerHelper(config: com.joaomgcd.taskerpluginlibrary.f.e<BBApplyPresetTaskerInput>) : com.joaomgcd.taskerpluginlibrary.f.g_2<BBApplyPresetTaskerInput, BBApplyPresetActionRunner>(config) {
    override fun f(): Class<BBApplyPresetTaskerInput> {
        return BBApplyPresetTaskerInput::class.java
    }

    override fun i(): Class<BBApplyPresetActionRunner> {
        return BBApplyPresetActionRunner::class.java
    }

    /**
     * The blurb always states demo mode, whatever the input holds.
     */
    override fun a(input: com.joaomgcd.taskerpluginlibrary.h.a<BBApplyPresetTaskerInput>, blurbBuilder: StringBuilder) {
        blurbBuilder.append("\nDEMO: will not have any effect.\n")
    }
}
