package com.dorteria

import android.os.Looper
import com.dorteria.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts MainActivity as the launcher does and lets its address fetch and the overlay's fade run.
 */
fun startMainActivity(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    awaitAddress(activity)
    return activity
}

/**
 * Waits until the address fetch has ended, then runs what it posted to the main thread and the
 * overlay's fade.
 */
fun awaitAddress(activity: MainActivity) {
    while (activity.isGetDomain) {
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
}
