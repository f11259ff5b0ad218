// Stand-in for the print engine's receiving request (see PrintManager): when and by whom a receiving printout was printed.
package app.core.module.print.engine.request.receiving;

public class PrintHeader {
    private String printDate;
    private String printedBy;

    public void setPrintDate(String printDate) {
        this.printDate = printDate;
    }

    public void setPrintedBy(String printedBy) {
        this.printedBy = printedBy;
    }
}
