package com.pelsavio.directpass.model;

import com.pelsavio.directpass.utils.Iab.Purchase;

/**
 * Request body of a licence update after a store purchase: the purchase's product, order and
 * token, which the licence server checks with the store.
 */
public class UpdateLicenseByIAPSubPayload {
    private final String productId;
    private final String orderId;
    private final String purchaseToken;

    public UpdateLicenseByIAPSubPayload(Purchase purchase) {
        productId = purchase.getSku();
        orderId = purchase.getOrderId();
        purchaseToken = purchase.getToken();
    }
}
