package app.model;

/**
 * The product (套餐) chosen for a pending sub number: its code, name, price and description.
 */
public class Order {

    private String productCode;
    private String name;
    private String price;
    private String description;

    public Order(String productCode, String name, String price, String description) {
        this.productCode = productCode;
        this.name = name;
        this.price = price;
        this.description = description;
    }

    public String getProductCode() {
        return this.productCode;
    }

    public String getName() {
        return this.name;
    }

    public String getPrice() {
        return this.price;
    }

    public String getDescription() {
        return this.description;
    }
}
