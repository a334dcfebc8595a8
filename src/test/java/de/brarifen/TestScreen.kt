/*
 * Gathers every text on screen by walking the view tree depth first. It takes each TextView's text
 * and, from each Compose host, the text of every unmerged semantics node.
 */
package de.brarifen

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The texts on the activity's screen: its visible views' and its Compose semantics trees'. */
fun screenTexts(activity: Activity): List<String> = screenTexts(activity.window.decorView)

/** The texts under [root] (a window's decor view): its visible views' and its Compose semantics trees'. */
fun screenTexts(root: View): List<String> {
    val texts = mutableListOf<String>()
    fun walk(view: View) {
        // A hidden or gone view ends the walk for its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Empty texts are skipped.
        if (view is TextView && view.text.isNotEmpty()) texts.add(view.text.toString())
        (view as? RootForTest)?.semanticsOwner?.getAllSemanticsNodes(mergingEnabled = false)?.forEach { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts.add(it.text) }
        }
        // Children are visited in index order, so a parent's texts come before its children's.
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
    }
    walk(root)
    return texts
}
