package com.drarobex.notes.ui.englishlab.viewreport.model;

/**
 * A row of the report's grade picker: the grade and whether it is ticked.
 */
public class GradeListModel {
    private int gradeId;
    private boolean selected;

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
