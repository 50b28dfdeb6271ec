/*
 * Holds the values entered on the signup form, checks them in a fixed order, and turns accepted
 * data into a JSON request body. validate() checks the name first, then the phone format, then
 * contact length and digits, then the email, then the password against its confirmation. It stops
 * at the first failure and returns that field's label with a status code. The presenter maps these
 * codes to messages: -1 missing, -2 invalid, -3 too short, 3 and 50 for the name length bounds,
 * and 51 for a phone number the phone validator rejects.
 */
package com.drarobex.notes.commons.login.ui.login.signup;

import android.text.TextUtils;
import android.util.Pair;

import com.drarobex.notes.commons.utils.UoloLogger;
import com.drarobex.notes.commons.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores signup data
 */


public class SignUpData {
    private String email;
    private String password;
    private String name;
    private String contact;
    private String confirmPassword;
    private int roleId;
    /**
     * Set from the class spinner position, so 0 means the "SELECT CLASS" prompt is still selected.
     */
    private int classOrder=0;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    /**
     * Returns the label of the first failing field with its code, or an empty label with 0 when
     * every check passes. For example, a name of "Al" passes the empty check but has length 2, so
     * the result is ("Name", 3). A missing name gives ("Name", -1).
     */
    public Pair<String, Integer> validate() {
        //Status codes
        //-1: No input
        //-2: Invalid input
        //0: Valid input

        String field;
        int fieldStatus = 0;

        int nameStatus = checkNotEmpty(name);
        // Computed before the name checks but only consulted once the name is acceptable. An empty
        // contact yields -1 here, which is not acted on; validateContact reports it instead.
        int phoneStatus=checkPhone(contact);
        field = "Name";
        int length=name == null ? 0 : name.length();
        if (nameStatus != 0) {
            fieldStatus = nameStatus;
        }
        else if(length<3){
            field = "Name";
            fieldStatus = 3;

        }
        else if(length>50){
            field = "Name";
            fieldStatus = 50;
        }


      else if(phoneStatus==51){
            field="Mobile Number";
            fieldStatus=phoneStatus;
        }

        else {
            nameStatus = validateContact();
            if (nameStatus != 0) {
                field = "Mobile Number";
                fieldStatus = nameStatus;
            } else {
                nameStatus = validateEmail();
                if (nameStatus != 0) {
                    field = "Email";
                    fieldStatus = nameStatus;
                } else {
                    nameStatus = validatePassword();
                    if (nameStatus != 0) {
                        field = "Password";
                        fieldStatus = nameStatus;
                    } else {
                        // An empty label is how callers recognise success; the presenter checks
                        // both the label and the code.
                        field = "";
                    }
                }
            }
        }

        return new Pair<String, Integer>(field, fieldStatus);
    }
    /**
     * Email is optional. Null or empty gives 0, and only a non-empty value that fails the
     * validator gives -2.
     */
    public int validateEmail() {
        int fieldValidationStatus = 0;
        // An empty email is allowed; only a given one must be valid
        if (email != null && !email.isEmpty() && !ValidationUtils.isValidEmail(email)) {
            fieldValidationStatus = -2;
        }

        return fieldValidationStatus;
    }
    public int validatePassword() {
        // Starts at -2, so a non-empty confirmation that differs from the password keeps -2. For
        // example, "secret1" with confirmation "secret2" yields -2, which the presenter reports as
        // an incorrect confirmation.
        int passwordValidationStatus = -2;

        if (password == null || password.isEmpty()) {
            passwordValidationStatus = -1;
        } else if (password.length() < 6) {
            passwordValidationStatus = -3;
        } else {
            if (confirmPassword == null || confirmPassword.isEmpty()) {
                passwordValidationStatus = -2;
            } else {
                if (password.equals(confirmPassword)) {
                    passwordValidationStatus = 0;
                }
            }
        }


        return passwordValidationStatus;
    }
    public int validateContact() {
        int contactValidationStatus = -2;

        if (contact == null || contact.isEmpty()) {
            contactValidationStatus = -1;
        } else if (contact.length() == 10) {
            try {
                Double.parseDouble(contact);
                contactValidationStatus = 0;
            } catch (NumberFormatException nfe) {
                contactValidationStatus = -2;
            }
        } else {
            contactValidationStatus = -3;
        }


        return contactValidationStatus;
    }
    public int checkNotEmpty(String field){
        int i=0;
        if (field == null || field.isEmpty()) {
            i=-1;
        }

        return i;
    }

    public int checkPhone(String contact) {

       // TextUtils.isEmpty covers both null and "", giving -1. A value the phone validator rejects
       // gives 51, anything else gives 0.
       return  TextUtils.isEmpty(contact)?-1:(!ValidationUtils.isValidPhone(contact)?51:0);

    }
    public JSONObject toJson() {
        JSONObject profileJson = new JSONObject();
        try {
            profileJson.put("email", getEmail());
            profileJson.put("pwd", getPassword());
            // getName() must be non-null here. A null name throws from trim() rather than taking
            // the JSONException path below.
            profileJson.put("fname", getName().trim());
            profileJson.put("lname", "");
            // Teachers (role 7) have no class order
            if(this.roleId!=7)
           profileJson.put("corder",classOrder);
            profileJson.put("cell", getContact());
            profileJson.put("roleid", getRoleId());

        } catch (JSONException e) {
            // On a JSON failure the method returns null, so callers must check the result before
            // using it.
            profileJson = null;
            UoloLogger.logException("SignUpData", "JSONException", e);
        }


        return profileJson;
    }


    public void setClassOrder(int selectedItemPosition) {
        this.classOrder=selectedItemPosition;
    }
}
