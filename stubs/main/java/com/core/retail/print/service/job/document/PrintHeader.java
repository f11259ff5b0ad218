// Part of the print service stand-in: who printed and when.
package com.core.retail.print.service.job.document;

public class PrintHeader {
    private String date;
    private String username;

    public void setDate(String date) {
        this.date = date;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String toText() {
        return "Printed " + date + " by " + username + "\n";
    }
}
