/*
 * Adds activity helpers that turn on the action bar up arrow and set the window's status bar
 * color.
 */
@file:JvmName("AppCompatActivityKt")

package studio.cyrono.framework666.extensions

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import studio.cyrono.framework666.R

fun AppCompatActivity.showBackArrow(){
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    // Skipped when the layout has no backUpArrow view, since findViewById then returns null.
    findViewById<View>(R.id.backUpArrow)?.setOnClickListener { onBackPressed() }
}

fun AppCompatActivity.setStatusBarColor(color: Int) {
    window.statusBarColor = color
}
