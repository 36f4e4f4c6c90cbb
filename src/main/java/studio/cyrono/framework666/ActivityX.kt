package studio.cyrono.framework666

import studio.cyrono.framework666.activity.OnBackPressedQueueActivity

/**
 * The activity base class of apps built on the framework.
 */
open class ActivityX : OnBackPressedQueueActivity()
