package studio.cyrono.framework666

import android.app.Application

/**
 * The application base class of apps built on the framework.
 */
open class ApplicationX : Application()
