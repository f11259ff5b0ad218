// Stand-in for the print engine's request (see PrintManager): the parts of one printout.
package app.core.module.print.engine.request;

import java.util.List;

public class PrintRequest {
    private final Object company;
    private final Object data;
    private final List<?> items;
    private final Object header;

    public PrintRequest(Object company, Object data, List<?> items, Object header) {
        this.company = company;
        this.data = data;
        this.items = items;
        this.header = header;
    }

    public Object getCompany() {
        return company;
    }

    public Object getData() {
        return data;
    }

    public List<?> getItems() {
        return items;
    }

    public Object getHeader() {
        return header;
    }
}
