package app.ui;

import android.net.Uri;

import au.com.dradetro.android.espresso.App;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads a CSV file whose first line names the form's fields, in the fields' order. Quoted values
 * may hold the separator and doubled quotes.
 */
public final class CsvReader {
    /** Set once validateHeader has read the first line. */
    public boolean headerRead;
    /** Whether the header names every field of the form, in order. */
    public boolean valid;
    /** The line number of the last line read, the header being line 1. */
    int lineNumber;

    private final List<FormField> columns;
    private final String separator;
    private BufferedReader reader;
    private String headerMessage;

    /** Reads the document at a content or file Uri. */
    public CsvReader(Uri uri, List<FormField> columns, String separator) {
        this.columns = sorted(columns);
        this.separator = separator;
        try {
            open(App.context.getContentResolver().openInputStream(uri));
        } catch (IOException | RuntimeException e) {
            headerMessage = "The file could not be opened: " + e.getMessage();
        }
    }

    /** Reads the file at a path. */
    public CsvReader(String path, List<FormField> columns, String separator) {
        this.columns = sorted(columns);
        this.separator = separator;
        try {
            open(new FileInputStream(path));
        } catch (IOException | RuntimeException e) {
            headerMessage = "The file could not be opened: " + e.getMessage();
        }
    }

    private static List<FormField> sorted(List<FormField> columns) {
        List<FormField> copy = new ArrayList<>(columns);
        Collections.sort(copy);
        return copy;
    }

    private void open(InputStream in) throws IOException {
        reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    }

    /**
     * Reads the header line the first time; returns "" when it names every field in order, else
     * what is wrong with it. Sets valid.
     */
    public String validateHeader() {
        if (!headerRead && headerMessage == null) {
            headerMessage = checkHeader();
        }
        headerRead = true;
        valid = headerMessage.length() == 0;
        return headerMessage;
    }

    private String checkHeader() {
        String[] header;
        try {
            header = readRecord();
        } catch (IOException e) {
            return "The file could not be read: " + e.getMessage();
        }
        if (header == null) {
            return "The file is empty, required " + columns.size() + " fields";
        }
        if (header.length != columns.size()) {
            return "The header has " + header.length + " fields, required " + columns.size() + " fields";
        }
        for (int index = 0; index < header.length; index++) {
            FormField field = columns.get(index);
            if (!header[index].trim().equalsIgnoreCase(field.name)) {
                return "Field " + field.index + " is \"" + header[index].trim() + "\", expected \"" + field.name + "\"";
            }
        }
        return "";
    }

    /** The values of the next non-blank line, or null at the end of the file. */
    String[] readRecord() throws IOException {
        String line;
        do {
            line = reader.readLine();
            if (line == null) {
                return null;
            }
            lineNumber++;
        } while (line.trim().length() == 0);
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int index = 0; index < line.length(); index++) {
            char c = line.charAt(index);
            if (quoted) {
                if (c == '"' && index + 1 < line.length() && line.charAt(index + 1) == '"') {
                    value.append('"');
                    index++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    value.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (line.startsWith(separator, index)) {
                values.add(value.toString());
                value.setLength(0);
                index += separator.length() - 1;
            } else {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values.toArray(new String[0]);
    }

    /** "" when the record holds every field the form requires, in its type and pattern, else what is wrong. */
    String validateRecord(String[] record) {
        if (record.length != columns.size()) {
            return record.length + " fields, required " + columns.size() + " fields";
        }
        for (int index = 0; index < record.length; index++) {
            FormField field = columns.get(index);
            String value = record[index].trim();
            if (value.length() == 0) {
                if (!field.optional) {
                    return field.name + " is required";
                }
                continue;
            }
            if (field.type == FieldType.NUMBER) {
                try {
                    new BigDecimal(value);
                } catch (NumberFormatException e) {
                    return field.name + " is not a number: " + value;
                }
            }
            if (field.regex != null && !value.matches(field.regex)) {
                return field.name + " must be " + field.regex + ": " + value;
            }
        }
        return "";
    }

    void close() {
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            // nothing more to read
        }
    }

    /** One CSV line of the values, quoted where they hold the separator, a quote or a line break. */
    static String join(String[] values, String separator) {
        StringBuilder line = new StringBuilder();
        for (int index = 0; index < values.length; index++) {
            if (index > 0) {
                line.append(separator);
            }
            String value = values[index];
            if (value.contains(separator) || value.contains("\"") || value.contains("\n")) {
                value = "\"" + value.replace("\"", "\"\"") + "\"";
            }
            line.append(value);
        }
        return line.append('\n').toString();
    }
}
