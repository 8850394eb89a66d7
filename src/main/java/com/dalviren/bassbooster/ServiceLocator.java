/*
 * Holds one shared ContextListener, a NoOpContextListener made when the class loads, and
 * initialize hands the given Context to its onAttach.
 */
package com.dalviren.bassbooster;

import android.content.Context;

import com.dalviren.bassbooster.audiofx.ContextListener;
import com.dalviren.bassbooster.audiofx.NoOpContextListener;

public final class ServiceLocator {

    public static final ContextListener contextListener = new NoOpContextListener();

    /**
     * Attaches the application context to the shared listener.
     */
    public static void initialize(Context context) {
        contextListener.onAttach(context);
    }

}
