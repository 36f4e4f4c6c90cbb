/*
 * Robolectric tests of the framework's shared parts: the component registry and its not-found
 * component, debug logging, the back arrow, the back-press queue, the hex and MD5 helpers, and the
 * vendor status-bar calls. Each test builds its own activity where it needs one. The registry is
 * expected to already hold the web_view tag when these tests run.
 */
package studio.cyrono.framework666

import android.util.Log
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.dorteria.fragment.WebViewComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import studio.cyrono.framework666.activity.OnBackPressedQueueActivity
import studio.cyrono.framework666.componentX.ComponentXMap
import studio.cyrono.framework666.extensions.showBackArrow
import studio.cyrono.framework666.extensions.toHexString
import studio.cyrono.framework666.extensions.toMD5
import studio.cyrono.framework666.magicChange.flymeSetStatusBarLightMode
import studio.cyrono.framework666.magicChange.miUISetStatusBarLightMode
import studio.cyrono.framework666.simple.NotFoundComponentX

@RunWith(RobolectricTestRunner::class)
class FrameworkTest {

    @Test
    fun registryGivesNewInstancesAndNamesUnknownTags() {
        // go builds a new instance on each call, so two calls never return the same object.
        assertNotSame(ComponentXMap.go("web_view"), ComponentXMap.go("web_view"))
        assertTrue(ComponentXMap.go("web_view") is WebViewComponent)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // An unknown tag gives a NotFoundComponentX that carries the tag in its arguments. It is
        // attached so that the text its view shows can be read.
        val missing = ComponentXMap.go("no_such_tag")
        assertTrue(missing is NotFoundComponentX)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, missing).commitNow()
        val information = missing.requireView().findViewById<AppCompatTextView>(R.id.information).text
        assertEquals(activity.getString(R.string.componentx_not_found_information, "no_such_tag"), information)
    }

    @Test
    fun debugLogsInThousandCharacterPiecesInADebugBuildOnly() {
        RuntimeBuildConfig.DEBUG = false
        debug("hidden")
        RuntimeBuildConfig.DEBUG = true
        // 2500 characters come out as three debug lines of 1000, 1000 and 500, in order. The
        // earlier call made with DEBUG false logs nothing.
        debug("a".repeat(1000) + "b".repeat(1000) + "c".repeat(500))
        val logs = ShadowLog.getLogsForTag(RuntimeBuildConfig.APPLICATION_ID).map { it.type to it.msg }
        assertEquals(listOf(Log.DEBUG to "a".repeat(1000), Log.DEBUG to "b".repeat(1000), Log.DEBUG to "c".repeat(500)), logs)
    }

    @Test
    fun backArrowTurnsOnTheUpArrowAndPressesBack() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        // The theme is set between build and setup so that the activity gets an action bar, which
        // showBackArrow needs.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
        controller.setup()
        val arrow = View(activity).apply { id = R.id.backUpArrow }
        activity.setContentView(arrow)
        activity.showBackArrow()
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // Clicking the view with id backUpArrow presses back, which finishes this activity.
        arrow.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backPressAsksTheQueueNewestFirstThenGoesBack() {
        val activity = Robolectric.buildActivity(OnBackPressedQueueActivity::class.java).setup().get()
        val asked = mutableListOf<String>()
        // The older callback answers with this flag, while the newer one always answers false.
        var olderHandles = true
        activity.addOnBackPressedCallback(object : OnBackPressedQueueActivity.OnBackPressedCallback {
            override fun handleOnBackPressed() = olderHandles.also { asked.add("older") }
        })
        activity.addOnBackPressedCallback(object : OnBackPressedQueueActivity.OnBackPressedCallback {
            override fun handleOnBackPressed() = false.also { asked.add("newer") }
        })
        activity.onBackPressed()
        // The newer callback is asked first. The older one then answers true, so the normal back
        // press is skipped and the activity stays open.
        assertEquals(listOf("newer", "older"), asked)
        assertFalse(activity.isFinishing)

        olderHandles = false
        activity.onBackPressed()
        // With both callbacks answering false, the normal back press runs and finishes the
        // activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun hexAndMd5() {
        // The defaults give upper-case pairs separated by spaces, with -1 shown as FF. upper=false
        // and headSpace=false give lower-case pairs run together, and an empty array gives an
        // empty string.
        assertEquals("01 FF 7F", byteArrayOf(1, -1, 127).toHexString())
        assertEquals("01ff7f", byteArrayOf(1, -1, 127).toHexString(upper = false, headSpace = false))
        assertEquals("", ByteArray(0).toHexString())
        assertEquals("900150983CD24FB0D6963F7D28E17F72", "abc".toByteArray().toMD5())
    }

    @Test
    fun vendorStatusBarModesAnswerFalseElsewhere() {
        val window = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().window
        // On an ordinary window, and on a null one, both vendor calls answer false.
        assertFalse(flymeSetStatusBarLightMode(window, true))
        assertFalse(miUISetStatusBarLightMode(window, true))
        assertFalse(flymeSetStatusBarLightMode(null, false))
        assertFalse(miUISetStatusBarLightMode(null, false))
    }
}
