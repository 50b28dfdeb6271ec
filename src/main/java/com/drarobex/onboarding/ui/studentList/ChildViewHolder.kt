/*
 * Holds a student-row binding so an adapter can reach the row's views after creating the holder.
 */
package com.drarobex.onboarding.ui.studentList

import androidx.recyclerview.widget.RecyclerView

import com.drarobex.onboarding.databinding.StudentItemBinding

class ChildViewHolder(binding: StudentItemBinding) : RecyclerView.ViewHolder(binding.root) {

    val binding: StudentItemBinding

    init {
        this.binding = binding
    }
}
