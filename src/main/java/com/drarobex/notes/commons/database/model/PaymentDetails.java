/*
 * ORMLite row for paymentdetails recording one payment: status code, payer, amount, currency,
 * links, ids and fee fields. Amounts and fees are kept as strings, so any arithmetic on them needs
 * parsing first.
 */
package com.drarobex.notes.commons.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "paymentdetails")
public class PaymentDetails {
    /**
     * Generated on insert; the primitive long reads 0 before that.
     */
    @DatabaseField(generatedId = true)
    public long id;
    @DatabaseField
    public int statusCode;
    @DatabaseField
    public String user_id;
    @DatabaseField
    public String amount;
    @DatabaseField
    public String discount_code;
    @DatabaseField
    public String buyer_phone;
    @DatabaseField
    public String currency;
    @DatabaseField
    public String childId;
    @DatabaseField
    public Date created_at;
    @DatabaseField
    public String success_state;
    @DatabaseField
    public String payment_link;
    @DatabaseField
    public String instamojo_payment_id;
    @DatabaseField
    public String transaction_id;
    @DatabaseField
    public String feeAmount;
    @DatabaseField
    public String emailid;
    @DatabaseField
    public String comments;
    @DatabaseField
    public String feeTax;
    @DatabaseField
    public String paid_for_child;
    @DatabaseField
    public String schoolName;
}
