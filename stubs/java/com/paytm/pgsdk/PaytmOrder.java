// Stand-in for the Paytm payment SDK (not rebuilt here): the order parameters handed to the gateway.
package com.paytm.pgsdk;

import java.util.HashMap;

public class PaytmOrder {

    final HashMap<String, String> params;

    public PaytmOrder(HashMap<String, String> params) {
        this.params = params;
    }
}
