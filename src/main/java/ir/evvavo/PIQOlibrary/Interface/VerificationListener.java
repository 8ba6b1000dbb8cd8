package ir.evvavo.PIQOlibrary.Interface;

import ir.evvavo.PIQOlibrary.product.Product;

/**
 * <h1>Verification callback listener</h1>
 * Listen to the call back message received from verification request.
 */
 public  interface  VerificationListener{
    /**
     * Success delivers a Product object rather than a string.
     */
    void onSuccessRequest(Product product);
    void onFailedRequest(String message);
}
