package ir.evvavo.PIQOlibrary.product;

/**
 * What a purchase asks for, kept from the login call that started it.
 */
public class ProductInfo {

    private String msisdn;
    private String productCode;
    private String productItemCode;
    private String id;

    public ProductInfo(String msisdn, String productCode, String productItemCode, String id) {
        this.msisdn = msisdn;
        this.productCode = productCode;
        this.productItemCode = productItemCode;
        this.id = id;
    }

    public String getMsisdn() {
        return msisdn;
    }

    /** The same value as getMsisdn: the key or token the caller passed first. */
    public String getApiKey() {
        return msisdn;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductItemCode() {
        return productItemCode;
    }

    public String getId() {
        return id;
    }

    /** The same value as getId. */
    public String getUsername() {
        return id;
    }
}
