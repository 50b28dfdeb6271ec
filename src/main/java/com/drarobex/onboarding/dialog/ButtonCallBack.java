/*
 * Callback with one method each for a positive and a negative click.
 */
package com.drarobex.onboarding.dialog;

public interface ButtonCallBack {
    void onPositiveClick();

    void onNegativeClick();
}
