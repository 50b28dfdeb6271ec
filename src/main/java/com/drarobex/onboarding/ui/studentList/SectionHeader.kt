/*
 * Groups one class's users under a header for a sectioned list and carries the class model and a
 * sort order.
 */
package com.drarobex.onboarding.ui.studentList

import com.drarobex.onboarding.model.ClassModel
import com.drarobex.onboarding.model.UserModel
import com.drarobex.onboarding.utils.sectionRecyclerView.Section

class SectionHeader : Section<UserModel>, Comparable<SectionHeader> {
    private val sortOrder: Int
    private var childItems: List<UserModel?>
    val classModel: ClassModel

    constructor(childItems: MutableList<UserModel?>, sectionText: ClassModel, sortOrder: Int) {
        this.childItems = childItems
        this.classModel = sectionText
        this.sortOrder = sortOrder
    }

    override fun getChildItems(): List<UserModel?> {
        return childItems
    }

    /**
     * The operands are reversed, so sorting is descending: with orders 5 and 2, the section with 5
     * comes first.
     */
    override fun compareTo(other: SectionHeader): Int {
        return other.sortOrder.compareTo(sortOrder)
    }
}
