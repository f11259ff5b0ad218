// Stand-in for the maker's print service (a printer device). Its printer writes each job it is
// given as text, appended to printer.txt in the app's files, the printer the print engine writes to.
package com.core.retail.print.service;

import android.content.Context;

import com.core.retail.print.service.job.PrintJob;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class PrintHelper {
    private static PrintHelper instance;
    private final Printer printer;

    private PrintHelper(Context context) {
        printer = new Printer(new File(context.getFilesDir(), "printer.txt"));
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PrintHelper(context.getApplicationContext());
        }
    }

    public static synchronized PrintHelper getInstance() {
        return instance;
    }

    public Printer getPrinter() {
        return printer;
    }

    /** Writes a job's text to the printer's file. */
    public static final class Printer {
        private final File output;

        Printer(File output) {
            this.output = output;
        }

        public void print(Context context, PrintJob job) {
            try (FileWriter writer = new FileWriter(output, true)) {
                writer.write(job.toText());
            } catch (IOException e) {
                throw new IllegalStateException("printer unavailable", e);
            }
        }
    }
}
