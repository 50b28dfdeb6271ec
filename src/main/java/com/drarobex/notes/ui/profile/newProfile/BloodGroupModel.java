/*
 * Pairs a blood group label with a selected flag that starts false and is toggled by
 * SelectBloodGroupAdapter.
 */
package com.drarobex.notes.ui.profile.newProfile;

public class BloodGroupModel {

    private final String bloodGroup;
    private boolean selected;

    public BloodGroupModel(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
