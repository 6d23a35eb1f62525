/*
 * Splits UTF-8 text into rows of cells, one row per line, with a small state machine that restarts
 * on each line: a quote flips quoted mode, a doubled quote inside quotes yields one quote, and a
 * comma outside quotes ends a cell, so a quoted cell cannot span lines.
 */
package com.dalvino.live2d.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a UTF-8 CSV text into rows of cells. A cell may be quoted ("a, b" or "say ""hi"""); an
 * empty line gives an empty row.
 */
public final class CsvReader {

    public static List<List<String>> read(InputStream inputStream) throws IOException {
        List<List<String>> rows = new ArrayList<List<String>>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            List<String> row = new ArrayList<String>();
            StringBuilder cell = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                // Inside quotes, a doubled quote adds one literal quote and skips the second, e.g.
                // "say ""hi""" gives say "hi".
                if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append(c);
                    i++;
                } else if (c == '"') {
                    // A lone quote only flips the mode and is dropped, so a"b"c gives abc.
                    quoted = !quoted;
                } else if (c == ',' && !quoted) {
                    row.add(cell.toString());
                    cell.setLength(0);
                } else {
                    cell.append(c);
                }
            }
            // The last cell is added only for a non-empty line, so an empty line gives an empty
            // row while a, gives the two cells a and an empty string.
            if (line.length() > 0) row.add(cell.toString());
            rows.add(row);
        }
        reader.close();
        return rows;
    }
}
