/*
 * Declares a callback that receives an Android Context through onAttach.
 */
package com.dalviren.bassbooster.audiofx

import android.content.Context

interface ContextListener {
    fun onAttach(context: Context)
}
