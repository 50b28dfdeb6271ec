/*
 * Checks ValidationUtils' phone, email and integer rules with inputs on each side of them.
 */
package com.drarobex.notes.commons.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-up and log-in forms rest on these checks. */
@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {
    @Test
    public void phoneNeedsTenDigitsFromFiveToNineWithOptionalPrefix() {
        assertTrue(ValidationUtils.isValidPhone("9876543210"));
        // The 91 prefix before ten digits is accepted; a first digit of 4 and an empty string are
        // not.
        assertTrue(ValidationUtils.isValidPhone("919876543210"));
        assertFalse(ValidationUtils.isValidPhone("4876543210"));
        assertFalse(ValidationUtils.isValidPhone(""));
    }

    @Test
    public void emailAndIntegerRules() {
        assertTrue(ValidationUtils.isValidEmail("a.b@school.example.in"));
        assertTrue(ValidationUtils.isValidEmail("head@school.academy"));
        // A domain with no dot after its name is refused; longer endings such as academy pass.
        assertFalse(ValidationUtils.isValidEmail("a.b@school"));
        assertTrue(ValidationUtils.isInteger("-12"));
        // A lone sign or a trailing letter fails, while a leading minus is allowed.
        assertFalse(ValidationUtils.isInteger("-"));
        assertFalse(ValidationUtils.isInteger("1a"));
    }
}
