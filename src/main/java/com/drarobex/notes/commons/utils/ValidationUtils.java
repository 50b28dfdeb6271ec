/*
 * Checks typed emails, digit strings and phone numbers, using regular expressions or a character
 * scan, and returns a plain boolean for each.
 */
package com.drarobex.notes.commons.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {

    public static boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(EMAIL_PATTERN,
                Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Accepts an optional leading minus followed by at least one digit; null, "" and "-" give
     * false. '/' and ':' are the characters just outside '0' to '9'. Only characters are checked,
     * not magnitude, so "-42" and a 20-digit string pass while "4.2" fails.
     */
    public static boolean isInteger(String phone) {
        boolean onlyDigits = false;
        if (phone != null) {
            int len = phone.length();
            if (len != 0) {
                int i = 0;
                if (phone.charAt(0) == '-') {
                    if (len == 1) {
                        return onlyDigits;
                    }
                    i = 1;
                }
                for (; i < len; i++) {
                    char c = phone.charAt(i);
                    if (c <= '/' || c >= ':') {
                        return onlyDigits;
                    }
                }
                onlyDigits = true;
            }
        }
        return onlyDigits;
    }

    public static boolean isValidPhone(String phone) {
        // find() with both anchors still needs the whole string to fit: an optional 1 to 5 digit
        // prefix, then 10 digits starting with 5 to 9. "919876543210" splits as "91" plus
        // "9876543210" and passes; "+919876543210" fails on the plus sign.
        String regExp = "^([0]|[0-9]{1,5})?([5-9][0-9]{9})$";
        Pattern pattern;
        Matcher matcher;
        if (!TextUtils.isEmpty(phone)) {
            pattern = Pattern.compile(regExp);
            matcher = pattern.matcher(phone);
            return matcher.find();
        }
        return false;
    }

    /**
     * An Indian mobile number as typed after "+91": 10 digits, the first 6 to 9.
     */
    public static boolean isValidIndianMobile(String mobile) {
        // matches() needs the whole text to fit the pattern, so text that still includes "+91" or
        // spaces fails.
        return mobile != null && mobile.matches("[6-9][0-9]{9}");
    }

    /**
     * A Qatari mobile number as typed after "+974": 8 digits, the first 3, 5, 6 or 7.
     */
    public static boolean isValidQatarMobile(String mobile) {
        return mobile != null && mobile.matches("[3567][0-9]{7}");
    }
}
