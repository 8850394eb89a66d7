/*
 * Wraps a function so a call is forwarded only when no earlier forwarded call is still running or
 * waiting. Calls made during that time are dropped, not queued.
 */
package com.dalviren.bassbooster.audiofx

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun <T> throttleFirst(
        millis: Long, coroutineContext: CoroutineContext,
        destinationFunction: (T) -> Unit
): (T) -> Unit {
    // This job is shared by every call of the returned lambda.
    var throttleJob: Job? = null
    return { param: T ->
        val job = throttleJob
        if (job == null || job.isCompleted) {
            throttleJob = CoroutineScope(coroutineContext).launch {
                destinationFunction(param)
                // Keeps the job active for millis after the destination returns. With 100 ms and a
                // quick destination, calls at 0, 50 and 120 ms forward only the first and third.
                delay(millis)
            }
        }
    }
}
