/*
 * Tasker runner for the restore action. Like the apply-preset runner, it posts a buy-pro toast on
 * the main looper and returns success without reading its input or restoring anything.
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

class BBRestoreActionRunner : TaskerPluginRunnerActionNoOutput<BBRestoreTaskerInput>() {

    override fun run(
        context: Context,
        input: TaskerInput<BBRestoreTaskerInput>,
    ): TaskerPluginResult<Unit> {
        // A Handler on the main looper lets the Toast be created on the UI thread from whatever
        // thread calls run.
        Handler(Looper.getMainLooper()).post(ToastRunnable(context, input))
        // Tasker receives success whether or not the toast has appeared yet.
        return TaskerPluginResultSucess()
    }

    private class ToastRunnable(
        private val context: Context,
        input: TaskerInput<BBRestoreTaskerInput>,
    ) : Runnable {

        override fun run() {
            Toast.makeText(context, R.string.toast_buy_pro_to_unlock_tasker, Toast.LENGTH_SHORT).show()
        }

    }

}
