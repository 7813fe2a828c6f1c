/*
 * Loads an actual-results CSV and an expected-results CSV into maps keyed by each row's first
 * column. It then builds an HTML comparison table in the shared static buffer and writes that
 * buffer to results.html. The page is built in a fixed order: printStart, printHeaders, one row
 * per test id sorted numerically, and printEnd. Each actual cell is compared with the expected
 * cell that has the same id and column, and mismatches are shaded red.
 */
package com.gs.headless;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Compares executed data against expected data and runs simple output
 * 
 *
 */
public class CompareCSV {
    /**
     * Holds the whole page as it is built; every print method and generateHTML append here, and
     * the buffer is only written out at the end of generateHTML.
     */
    static StringBuffer html = new StringBuffer();

    /**
     * Reads a CSV file into a map keyed by the first column; each row maps
     * the header names to the cell values.
     *
     * @param fileLocation path of the CSV file
     */
    public static HashMap<String, HashMap<String, String>> addDataLocation(
            String fileLocation) {
        HashMap<String, HashMap<String, String>> hm = new HashMap<String, HashMap<String, String>>();
        try {
            CSVReader csvReader = new CSVReader(new FileReader(fileLocation));
            String[] headings = csvReader.readNext();
            String[] nextLine = null;
            while ((nextLine = csvReader.readNext()) != null) {
                HashMap<String, String> row = new HashMap<String, String>();
                // The first column is the map key and is left out of the row map, so cell i is
                // stored under heading i; for headings "TID,a,b" and row "T1,x,y" the map is T1 ->
                // {a=x, b=y}.
                String tid = nextLine[0];
                for (int i = 1; i < nextLine.length; i++) {
                    row.put(headings[i], nextLine[i]);
                }
                // A repeated id replaces the earlier row with the later one.
                hm.put(tid, row);
            }
            csvReader.close();
        } catch (IOException ie) {
            // On a read error no rows are returned, so no report is made from partial data.
            System.out.println("A data file couldn't be loaded");
            return null;
        }
        return hm;
    }

    public static void printStart() {
        html.append("<html><body><table border='1'>");
    }

    public static void printEnd() {
        html.append("</table></body></html>");
    }

    public static void printHeaders(HashMap<String, String> headers) {
        html.append("<thead>");
        html.append("<tr><th >TID</th>");
        // This second header row opens the tbody, giving each field an Actual and an Expected
        // sub-column under its two-column heading.
        String nextRow = "<tbody><tr><td></td>";
        for (String field : headers.keySet()) {
            html.append("<th colspan='2'>" + field + "</th>");
            nextRow += "<td>Actual</td><td>Expected</td>";
        }
        html.append("</tr>");
        html.append("</thead>");

        html.append(nextRow);
        html.append("</tr>");
    }

    public static void main(String[] args) {
        // Exactly two arguments are required: the actual-data file comes first and the
        // expected-data file second.
        if (args.length != 2) {
            System.out
                    .println("Need to pass file names <actual data csv file> <expected data csv file>");
        } else {
            generateHTML(args[0],args[1]);
        }
    }

    private static void generateHTML(final String file1, String file2) {
        HashMap<String, HashMap<String, String>> actual = addDataLocation(file1);
        HashMap<String, HashMap<String, String>> expected = addDataLocation(file2);
        if (actual == null || expected == null) {
            return;
        }

        printStart();
        // The column headings come from whichever row the key iterator returns first.
        printHeaders(actual.get(actual.keySet().iterator().next()));

        List<String> keys = new ArrayList<String>(actual.keySet());
        // order test ids by the number following the "T"
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                // For example, "T12" becomes "12" and then 12, so T2 sorts before T10 rather than
                // after it as in string order; without a "T", indexOf gives -1 and the whole id is
                // parsed.
                Integer a = Integer.parseInt(x.substring(x.indexOf("T") + 1)
                        .trim());
                Integer b = Integer.parseInt(y.substring(y.indexOf("T") + 1)
                        .trim());
                return a.compareTo(b);
            }
        });
        for (String tid : keys) {
            HashMap<String, String> actuals = actual.get(tid);
            HashMap<String, String> expects = expected.get(tid);
            html.append("<tr><td>" + tid + "</td>");
            if (expects != null) {
                for (String field : actuals.keySet()) {
                    String aData = actuals.get(field);
                    String eData = expects.get(field);

                    if (eData != null) {
                        // Both values are trimmed before comparing, so " 5" matches "5"; only the
                        // actual cell of a mismatched pair gets the red background.
                        if (aData.trim().equals(eData.trim())) {

                            html.append("<td>" + aData.trim() + "</td>"
                                    + "<td>" + eData.trim() + "</td>");
                        } else {
                            html.append("<td bgcolor='#FF0000'>"
                                    + aData.trim() + "</td>" + "<td>"
                                    + eData.trim() + "</td>");
                        }
                    } else {
                        // When the expected row has no such column, the actual value is shown in
                        // red beside an empty expected cell.
                        html.append("<td bgcolor='#FF0000'>" + aData.trim()
                                + "</td>");
                        html.append("<td></td>");
                    }
                }
                html.append("</tr>");
            }
        }
        printEnd();

        try {
            // The file is written to results.html in the working directory; any failure is printed
            // and is not thrown on to the caller.
            BufferedWriter bwr = new BufferedWriter(new FileWriter(new File(
                    "results.html")));
            bwr.write(html.toString());
            bwr.flush();
            bwr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
