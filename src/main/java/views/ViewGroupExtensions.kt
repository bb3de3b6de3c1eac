package views

import android.view.View
import android.view.ViewGroup

/** The group's direct children, in order. */
fun ViewGroup.collectChildren(): List<View> = (0 until childCount).map { getChildAt(it) }
