package base.app

import android.app.Application

/**
 * The application base that [com.dalviren.bassbooster.BassBoosterApplication] extends.
 */
open class BaseApplication : Application()
