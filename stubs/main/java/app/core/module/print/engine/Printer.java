// Stand-in for the print engine's printer (a device): each request is written as text, one line
// per field of its parts and one per item, after what was printed before.
package app.core.module.print.engine;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.core.module.print.engine.request.PrintRequest;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class Printer {
    private final File output;

    Printer(File output) {
        this.output = output;
    }

    /** Where the printed text goes. */
    public File getOutput() {
        return output;
    }

    public void print(Activity activity, PrintRequest request) {
        StringBuilder text = new StringBuilder();
        Gson gson = new Gson();
        for (Object part : new Object[]{request.getHeader(), request.getCompany(), request.getData(), request.getItems()}) {
            if (part != null) {
                write(gson.toJsonTree(part), "", text);
            }
        }
        try (FileWriter writer = new FileWriter(output, true)) {
            writer.write(text.append("----\n").toString());
        } catch (IOException e) {
            throw new IllegalStateException("The printer could not print", e);
        }
    }

    /** A field per line as "name: value"; each object of a list, such as an item, on one line. */
    private static void write(JsonElement element, String name, StringBuilder text) {
        if (element.isJsonObject() && name.isEmpty()) {
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                write(field.getValue(), field.getKey(), text);
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                text.append(name.isEmpty() ? "item" : name).append(": ").append(line(item)).append('\n');
            }
        } else {
            text.append(name).append(": ").append(line(element)).append('\n');
        }
    }

    private static String line(JsonElement element) {
        if (!element.isJsonObject()) {
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : ((JsonObject) element).entrySet()) {
            line.append(line.length() == 0 ? "" : ", ").append(field.getKey()).append('=').append(line(field.getValue()));
        }
        return line.toString();
    }
}
