package com.pelsavio.directpass.utils.Iab;

/**
 * A store purchase as the app passes it around in JSON: "subs" (subscription) or "inapp" item,
 * its product id, order id and purchase token. newPurchaseObj is the billing library's own
 * purchase object; it does not survive JSON, so a purchase read back from JSON has none.
 */
public class Purchase {
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String ITEM_TYPE_INAPP = "inapp";

    private String itemType;
    private String sku;
    private String orderId;
    private String purchaseToken;
    public transient Object newPurchaseObj;

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return purchaseToken;
    }
}
