package ir.evvavo.PIQOlibrary.product;

/**
 * A product item as the payment server describes it.
 */
public class ProductItem {

    private String name;
    private String code;
    private String description;
    private String id;
    private int price;
    private String category;
    private String imageUrl;

    /**
     * Built from the product information in the order Name, Code, Description, PurchaseType,
     * Price, PartnerName and ProductName.
     */
    public ProductItem(String name, String code, String description, String id, int price, String category, String imageUrl) {
        this.name = name;
        this.code = code;
        this.description = description;
        this.id = id;
        this.price = price;
        this.category = category;
        this.imageUrl = imageUrl;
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

    /** The purchase type. */
    public String getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    /** The partner name. */
    public String getCategory() {
        return category;
    }

    /** The product name. */
    public String getImageUrl() {
        return imageUrl;
    }
}
