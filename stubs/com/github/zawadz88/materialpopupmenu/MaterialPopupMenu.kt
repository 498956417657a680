/*
 * Stand-in for the material popup menu library (com.github.zawadz88.materialpopupmenu), which the
 * registry here does not serve: only the members that the app calls, written from its callers. The
 * items show in the platform's PopupMenu.
 */
package com.github.zawadz88.materialpopupmenu

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.PopupMenu

fun popupMenu(init: MaterialPopupMenuBuilder.() -> Unit): MaterialPopupMenu =
    MaterialPopupMenu(MaterialPopupMenuBuilder().apply(init).sections)

class MaterialPopupMenuBuilder {
    internal val sections = mutableListOf<SectionHolder>()

    fun section(init: SectionHolder.() -> Unit) {
        sections.add(SectionHolder().apply(init))
    }

    class SectionHolder {
        internal val items = mutableListOf<ItemHolder>()

        fun item(init: ItemHolder.() -> Unit) {
            items.add(ItemHolder().apply(init))
        }
    }

    class ItemHolder {
        var label: String? = null
        var icon: Int = 0
        var iconDrawable: Drawable? = null
        var callback: () -> Unit = {}
    }
}

class MaterialPopupMenu internal constructor(private val sections: List<MaterialPopupMenuBuilder.SectionHolder>) {
    /**
     * Each section is a group of the menu; item ids count up from 1 in the order given.
     */
    fun show(context: Context, anchor: View) {
        val popup = PopupMenu(context, anchor)
        var id = 0
        sections.forEachIndexed { group, section ->
            section.items.forEach { item ->
                val menuItem = popup.menu.add(group, ++id, id, item.label)
                // Icons may not appear, since the platform PopupMenu hides them unless forced; the
                // library's own popup draws them.
                if (item.iconDrawable != null) {
                    menuItem.icon = item.iconDrawable
                } else if (item.icon != 0) {
                    menuItem.setIcon(item.icon)
                }
                menuItem.setOnMenuItemClickListener {
                    item.callback()
                    true
                }
            }
        }
        popup.show()
    }
}
