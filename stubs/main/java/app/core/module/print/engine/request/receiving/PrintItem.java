// Stand-in for the print engine's receiving request (see PrintManager): one item line of a receiving printout.
package app.core.module.print.engine.request.receiving;

public class PrintItem {
    private String sku;
    private String description;
    private String unitCode;
    private String unitName;
    private String barcode;
    private int typeCode;
    private double unitSize;
    private String lotNo;
    private Double cost;
    private double total;
    private String note;
    private Long expiry;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setUnitSize(double unitSize) {
        this.unitSize = unitSize;
    }

    public void setLotNo(String lotNo) {
        this.lotNo = lotNo;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExpiry(Long expiry) {
        this.expiry = expiry;
    }
}
