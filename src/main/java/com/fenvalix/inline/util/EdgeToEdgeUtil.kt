package com.fenvalix.inline.util

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Edge-to-edge helpers: once the window draws behind the system bars, these move views out from
 * under them by the system-bar insets, on top of the padding or margin the layout gave them.
 * A null view (one the current layout lacks) is ignored.
 */
class EdgeToEdgeUtil {
    companion object {

        /** Adds the top inset to the view's top padding. */
        @JvmStatic
        fun insetsTop(view: View?) = applyPaddingInsets(view, false, true)

        /** Adds the left and right insets to the view's side paddings. */
        @JvmStatic
        fun insetsHorizontal(view: View?) = applyPaddingInsets(view, true, false)

        /**
         * Adds the bottom inset plus extraPx to the view's bottom margin; a margin, because a
         * floating action button keeps its own padding.
         */
        @JvmStatic
        fun insetsBottom(view: View?, extraPx: Int) {
            val params = view?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            val initialMargin = params.bottomMargin
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                params.bottomMargin = initialMargin + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom + extraPx
                v.layoutParams = params
                insets
            }
        }

        private fun applyPaddingInsets(view: View?, horizontal: Boolean, top: Boolean) {
            if (view == null) return
            val left = view.paddingLeft
            val right = view.paddingRight
            val initialTop = view.paddingTop
            val bottom = view.paddingBottom
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(
                    left + (if (horizontal) bars.left else 0),
                    initialTop + (if (top) bars.top else 0),
                    right + (if (horizontal) bars.right else 0),
                    bottom
                )
                insets
            }
        }
    }
}
