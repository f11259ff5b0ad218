// Stand-in for the print engine's receiving request (see PrintManager): the receiving a printout shows.
package app.core.module.print.engine.request.receiving;

import java.util.List;

public class PrintData {
    private String no;
    private String status;
    private String location;
    private Long date;
    private String receiveBy;
    private String userName;
    private double invoiceAmount;
    private Long invoiceDate;
    private String invoiceNo;
    private String vendorCode;
    private String vendorName;
    private long printedAt;
    private boolean showCost;
    private String refId;
    private String poNumbers;
    private List<PrintItem> items;

    public void setNo(String no) {
        this.no = no;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setReceiveBy(String receiveBy) {
        this.receiveBy = receiveBy;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setInvoiceAmount(double invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public void setInvoiceDate(Long invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setPrintedAt(long printedAt) {
        this.printedAt = printedAt;
    }

    public void setShowCost(boolean showCost) {
        this.showCost = showCost;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setPoNumbers(String poNumbers) {
        this.poNumbers = poNumbers;
    }

    public void setItems(List<PrintItem> items) {
        this.items = items;
    }
}
