/*
 * Wraps the anjlab billing client so that its start-up result is checked. The public constructor
 * puts the caller's handler inside a StoreCheckHandler, gives that to the library, and then hands
 * the wrapper this processor. When the library reports a finished start, the wrapper asks the
 * processor whether it is initialized and turns a failed bind into onBillingError with the
 * bind-failure code, while purchase and error events pass straight through.
 */
package com.melvorio.cafeteria.Tools;

import android.content.Context;

import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * The app's billing processor: the anjlab in-app billing client, except that a store connection
 * that brings no billing service counts as a failed start. Without a store nothing is reported
 * as bought, and the handler gets onBillingError instead of onBillingInitialized.
 */
public class BillingProcessor extends com.anjlab.android.iab.v3.BillingProcessor {

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        // The call goes through the private constructor so the wrapper is a typed value that can
        // be given this processor once super returns.
        this(context, licenseKey, merchantId, new StoreCheckHandler(handler));
    }

    private BillingProcessor(Context context, String licenseKey, String merchantId, StoreCheckHandler handler) {
        super(context, licenseKey, merchantId, handler);
        // The connection is reported later on the main thread, after this is set.
        handler.processor = this;
    }

    /**
     * Passes every event on, but the start ones only when the billing service is really bound.
     */
    private static class StoreCheckHandler implements IBillingHandler {
        private final IBillingHandler handler;
        private BillingProcessor processor;

        StoreCheckHandler(IBillingHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            handler.onProductPurchased(productId, details);
        }

        @Override
        public void onPurchaseHistoryRestored() {
            // A restore reported without a bound service is dropped rather than turned into an
            // error.
            if (processor.isInitialized()) {
                handler.onPurchaseHistoryRestored();
            }
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
            handler.onBillingError(errorCode, error);
        }

        @Override
        public void onBillingInitialized() {
            if (processor.isInitialized()) {
                handler.onBillingInitialized();
            } else {
                // The Throwable is null, so the error code alone tells the caller that the store
                // could not be bound.
                handler.onBillingError(Constants.BILLING_ERROR_BIND_PLAY_STORE_FAILED, null);
            }
        }
    }
}
