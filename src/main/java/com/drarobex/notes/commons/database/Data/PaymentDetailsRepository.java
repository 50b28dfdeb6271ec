/*
 * Handles create, update, delete and lookup of payment records through an ORMLite DAO from the
 * shared helper. Errors are printed with printStackTrace and mapped to 0 or null. Lookups by the
 * id or transaction_id column return the first match. getAllPayments returns rows newest first by
 * created_at.
 */
package com.drarobex.notes.commons.database.Data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drarobex.notes.commons.database.model.PaymentDetails;

import java.sql.SQLException;
import java.util.List;

public class PaymentDetailsRepository {


    private Dao<PaymentDetails, Integer> paymentDao;
    private DatabaseHelper databaseHelper;
    private DatabaseManager databaseManager;



    /**
     * If getPaymentDetailsDao throws, paymentDao stays null and the error is only printed.
     */
    public PaymentDetailsRepository(Context context) {
        try {
            databaseManager = new DatabaseManager();
            databaseHelper = databaseManager.getHelper(context);
            paymentDao = databaseHelper.getPaymentDetailsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int insertPayment(PaymentDetails payment) {
        int result = 0;

        try {
            // Returns 1 when the row is inserted and 0 if an SQLException is thrown.
            result = paymentDao.create(payment);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public int updatePayment(PaymentDetails payment) {
        int result = 0;
        try {
            // ORMLite's update finds the row by the object's id field and writes all of its
            // columns; the count of changed rows is returned.
            result = paymentDao.update(payment);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public int deletePayment(PaymentDetails payment) {
        int result = 0;
        try {
            // Deletes by the object's id field and returns the number of rows removed, which is 0
            // when no row has that id.
            result = paymentDao.delete(payment);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<PaymentDetails> getAllPayments() {
        List<PaymentDetails> list = null;
        try {
            QueryBuilder<PaymentDetails, Integer> qb = paymentDao.queryBuilder();
            // The false argument sorts descending, so the row with the latest created_at comes
            // first.
            qb.orderBy("created_at",false);
            PreparedQuery<PaymentDetails> query = qb.prepare();
            list = paymentDao.query(query);
            // An empty table and a failed query both return null.
            if (!list.isEmpty()) {
                return list;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean clearTable() {
        boolean cleared = databaseHelper.clearTable(PaymentDetails.class);
        if (cleared) {
            databaseManager.clearDatabase();
        }
        return cleared;
    }

    public PaymentDetails getPaymentById(String paymentId) {
        List<PaymentDetails> list = null;
        try {
            // queryForEq returns every row whose id column equals the argument; only the first is
            // returned, and null when there is none.
            list = paymentDao.queryForEq("id", paymentId);
            if (!list.isEmpty()) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PaymentDetails getPaymentByTransactionId(String transactionId) {
        List<PaymentDetails> list = null;
        try {
            // No ordering is applied, so if several rows share a transaction id, the one returned
            // depends on the database's row order.
            list = paymentDao.queryForEq("transaction_id", transactionId);
            if (!list.isEmpty()) {
                return list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
