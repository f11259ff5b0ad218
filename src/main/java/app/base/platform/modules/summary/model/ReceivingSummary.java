package app.base.platform.modules.summary.model;

import java.util.Date;
import java.util.List;

/**
 * A receiving the server holds for the outlet, as the receiving list shows it.
 */
public class ReceivingSummary {

    private Long id;
    private Long date;
    private String documentType;
    private String status;
    private List<SummaryLine> lines;

    public Long getId() {
        return id;
    }

    public Date getDate() {
        return date == null ? null : new Date(date);
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getStatus() {
        return status;
    }

    public List<SummaryLine> getLines() {
        return lines;
    }
}
