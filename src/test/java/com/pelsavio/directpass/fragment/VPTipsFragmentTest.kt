/*
 * Shows each vault-password tip page in a plain FragmentActivity, recreates that activity so the
 * fragment is rebuilt from saved state, and then checks the visible text and the Compose buttons.
 * onPage gathers the text of every TextView in the window by walking the view tree. Compose nodes
 * are reached through the empty compose rule. Local mode is switched between pages because the
 * reset link's target and the presence of the settings button depend on it.
 */
package com.pelsavio.directpass.fragment

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.pelsavio.directpass.fragment.VaultPassword.VPTipsFragment
import com.pelsavio.directpass.helper.AccountStatusHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VPTipsFragmentTest {
    /**
     * An empty rule launches no activity of its own and finds Compose content in whichever
     * activity is running.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Runs checks on one tip page shown over a fresh activity and turned (made again), then closes it. */
    private fun onPage(pageId: String, checks: (FragmentActivity, String) -> Unit) {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, VPTipsFragment(pageId))
            .addToBackStack(null).commit()
        // Idling runs the committed transaction before recreation. recreate then rebuilds the
        // fragment from the saved back stack, so the checks must use the activity from
        // controller.get() read afterwards.
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        checks(activity, texts(activity.window.decorView).joinToString("\n"))
        controller.close()
    }

    /**
     * Depth-first: a TextView contributes its text, a ViewGroup contributes each child's texts in
     * child order, and any other view contributes nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun threeTipPagesWithTheirLinks() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        AccountStatusHelper.setLocalMode(context, true)
        onPage(VPTipsFragment.HOW_TO_UNLOCK_APP) { activity, text ->
            assertTrue(text, text.contains("How to unlock DirectPass"))
            compose.onNodeWithText("Reset my vault password").performClick()
            assertEquals("com.pelsavio.directpass.activity.ResetMasterPasswordCfm",
                shadowOf(activity).nextStartedActivity.component!!.className)
            compose.onNodeWithText("Go to settings").performClick()
            // The settings screen is opened for a result, so its intent is read from the
            // for-result queue.
            assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        }
        AccountStatusHelper.setLocalMode(context, false)
        onPage(VPTipsFragment.WHERE_CAN_FIND_VP) { activity, text ->
            assertTrue(text, text.contains("Where to find my vault password"))
            // With local mode off, the settings button must be absent, so no semantics node
            // carries its text.
            assertEquals(0, compose.onAllNodesWithText("Go to settings").fetchSemanticsNodes().size)
            compose.onNodeWithText("Reset my vault password").performClick()
            assertEquals("com.pelsavio.directpass.activity.ResetMasterPasswordOidc",
                shadowOf(activity).nextStartedActivity.component!!.className)
        }
        onPage(VPTipsFragment.HOW_TO_CREATE_STRONG_VP) { _, text ->
            assertTrue(text, text.contains("How to create a strong password"))
            // The strong-password page offers no reset link.
            assertEquals(0, compose.onAllNodesWithText("Reset my vault password").fetchSemanticsNodes().size)
        }
    }
}
