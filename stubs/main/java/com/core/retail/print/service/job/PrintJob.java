// Part of the print service stand-in: a document with its header, as text.
package com.core.retail.print.service.job;

import com.core.retail.print.service.job.document.PrintDocument;
import com.core.retail.print.service.job.document.PrintHeader;

public class PrintJob {
    private final PrintDocument document;
    private final Object footer;
    private final PrintHeader header;

    public PrintJob(PrintDocument document, Object footer, PrintHeader header) {
        this.document = document;
        this.footer = footer;
        this.header = header;
    }

    public String toText() {
        return header.toText() + document.toText() + (footer == null ? "" : footer + "\n");
    }
}
