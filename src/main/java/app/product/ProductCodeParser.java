package app.product;

import app.model.Order;

/**
 * Turns a product code into the product it names. A code is "WXH", then "AI" for the product with
 * the AI assistant, then the monthly fee in yuan: "WXH5" is the plain product at 5 yuan a month,
 * "WXHAI10" the AI product at 10.
 */
public class ProductCodeParser {

    public static Order parseProductCode(String productCode) {
        boolean withAi = productCode.startsWith("WXHAI");
        String fee = productCode.replaceAll("\\D", "");
        return new Order(productCode, withAi ? "智能小号套餐" : "小号套餐", fee + "元/月",
                withAi ? "含智能助理，" + fee + "元/月" : fee + "元/月");
    }
}
