package com.drarobex.notes.paymentgateway.paymentdetail;

import com.drarobex.notes.commons.database.model.GenerateOrderRequestModel;
import com.drarobex.notes.commons.database.model.PaymentStatusRequestModel;

/**
 * The interface Payment detail presenter.
 */
public interface PaymentDetailPresenter {

    /**
     * Send payment status.
     *
     * @param requestModel the request model
     */
    void sendPaymentStatus(PaymentStatusRequestModel requestModel);

    /**
     * Gets payment details.
     *
     * @param loginId   the login id
     * @param token     the token
     * @param studentId the student id
     */
    void getPaymentDetails(String loginId, String token, String studentId);

    /**
     * Generate order.
     *
     * @param requestModel the request model
     */
    void generateOrder(GenerateOrderRequestModel requestModel);

    /**
     * Download invoice.
     *
     * @param orderId the order id
     */
    void downloadInvoice(String orderId);
}
