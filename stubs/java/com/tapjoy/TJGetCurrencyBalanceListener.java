/* Stand-in for Tapjoy's currency-balance listener (com.tapjoy). */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currency, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
