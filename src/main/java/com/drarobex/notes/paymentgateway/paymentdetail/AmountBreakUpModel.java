/*
 * A mutable holder pairs an amount string with a selection flag. PartialPayAdapter displays the
 * amount and resets the flag on every bind.
 */
package com.drarobex.notes.paymentgateway.paymentdetail;

class AmountBreakUpModel {

    String amount;
    boolean selected;

    public String getAmount() {
        return amount;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
