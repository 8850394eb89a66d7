/*
 * Tasker runner for the apply-preset action. run posts a toast with the buy-pro-to-unlock message
 * to the main thread and reports success at once. It neither reads the input nor changes any
 * preset.
 */
package com.dalviren.bassbooster

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.joaomgcd.taskerpluginlibrary.action.TaskerPluginRunnerActionNoOutput
import com.joaomgcd.taskerpluginlibrary.input.TaskerInput
import com.joaomgcd.taskerpluginlibrary.runner.TaskerPluginResult
import com.joaomgcd.taskerpluginlibrary.runner.TaskerPluginResultSucess

class BBApplyPresetActionRunner : TaskerPluginRunnerActionNoOutput<BBApplyPresetTaskerInput>() {

    override fun run(
        context: Context,
        input: TaskerInput<BBApplyPresetTaskerInput>,
    ): TaskerPluginResult<Unit> {
        // Posting to the main looper puts the toast on the UI thread, whatever thread run is
        // called on.
        Handler(Looper.getMainLooper()).post(ToastRunnable(context, input))
        // Success is returned before the posted toast has been shown.
        return TaskerPluginResultSucess()
    }

    private class ToastRunnable(
        private val context: Context,
        input: TaskerInput<BBApplyPresetTaskerInput>,
    ) : Runnable {

        override fun run() {
            Toast.makeText(context, R.string.toast_buy_pro_to_unlock_tasker, Toast.LENGTH_SHORT).show()
        }

    }

}
