package ir.evvavo.PIQOlibrary.product;

/**
 * A product item as the payment server describes it.
 */
public class ProductItem {

    private String name;
    private String code;
    private String description;
    private String purchaseType;
    private int price;
    private String partnerName;
    private String productName;

    /**
     * Built from the product information in the order Name, Code, Description, PurchaseType,
     * Price, PartnerName and ProductName.
     */
    public ProductItem(String name, String code, String description, String purchaseType, int price, String partnerName, String productName) {
        this.name = name;
        this.code = code;
        this.description = description;
        this.purchaseType = purchaseType;
        this.price = price;
        this.partnerName = partnerName;
        this.productName = productName;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public int getPrice() {
        return price;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getProductName() {
        return productName;
    }
}
