package app.inventory.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stock-take envelope: one stock take with the ids of the segments loaded into it going out,
 * one stock take or a list coming back.
 */
public class StockTakeRequest {
    @SerializedName("stockTake")
    private ProductModel stockTake;
    @SerializedName("productIds")
    private List<Long> productIds;
    @SerializedName("stockTakes")
    private List<ProductModel> stockTakes;

    public ProductModel getStockTakeResult() {
        return stockTake;
    }

    public void setStockTake(ProductModel stockTake) {
        this.stockTake = stockTake;
    }

    public void setProductIds(List<Long> productIds) {
        this.productIds = productIds;
    }

    public List<ProductModel> getStockTakes() {
        return stockTakes;
    }
}
