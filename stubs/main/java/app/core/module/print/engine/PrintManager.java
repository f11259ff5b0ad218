// Stand-in for the print engine, which drives a receipt printer (a device): the printer here
// writes each request it is given as text to printer.txt in the app's files.
package app.core.module.print.engine;

import android.content.Context;

import java.io.File;

public class PrintManager {
    private static PrintManager instance;

    private final Printer printer;

    private PrintManager(Context context) {
        printer = new Printer(new File(context.getFilesDir(), "printer.txt"));
    }

    public static synchronized void init(Context context) {
        instance = new PrintManager(context);
    }

    public static synchronized PrintManager getInstance() {
        return instance;
    }

    public Printer getPrinter() {
        return printer;
    }
}
