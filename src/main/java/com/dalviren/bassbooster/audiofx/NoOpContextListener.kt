/*
 * Implements ContextListener with an onAttach that ignores the given context.
 */
package com.dalviren.bassbooster.audiofx

import android.content.Context

class NoOpContextListener: ContextListener {
    override fun onAttach(context: Context) {}
}
