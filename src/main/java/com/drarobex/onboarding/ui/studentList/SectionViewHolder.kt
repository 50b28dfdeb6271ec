/*
 * Keeps a grade-header binding on a RecyclerView holder so a sectioned adapter can fill the
 * header's views later.
 */
package com.drarobex.onboarding.ui.studentList

import androidx.recyclerview.widget.RecyclerView

import com.drarobex.onboarding.databinding.LayoutHeaderGradeBinding

class SectionViewHolder(binding: LayoutHeaderGradeBinding) : RecyclerView.ViewHolder(binding.root) {
    val binding: LayoutHeaderGradeBinding

    init {
        this.binding = binding
    }
}
