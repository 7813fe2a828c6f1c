/*
 * Tests CompareCSV by writing small CSV files into a JUnit temporary folder, then running its main
 * entry point or its loader. Each test checks either the HTML report written to results.html in
 * the working directory or the text printed to standard output. The csv helper creates input
 * files, and capture swaps System.out to record what is printed.
 */
package com.gs.headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompareCSVTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a new file in the temporary folder and returns its path.
     */
    private String csv(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    private String capture(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            // Restoring the stream in finally keeps later output going to the real console even if
            // run throws.
            run.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void compareWritesOrderedColouredTable() throws Exception {
        String actual = csv("actual.csv", "ID,Name\nT10,x\nT2, b \nT1,c\nT3,d\n");
        String expected = csv("expected.csv", "ID,Name\nT10,y\nT2,b\nT3\n");
        File results = new File("results.html");
        // CompareCSV.html is a shared static buffer, so clearing it keeps earlier output out of
        // this report.
        CompareCSV.html.setLength(0);
        CompareCSV.main(new String[] { actual, expected });
        String html = new String(Files.readAllBytes(results.toPath()), "UTF-8");
        results.delete();

        // Rows come out as T1, T2, T3, T10, ordered by number rather than as strings. " b "
        // matching "b" shows that values are trimmed, and a cell is red when actual differs from
        // expected or expected has no value.
        assertEquals("<html><body><table border='1'><thead><tr><th >TID</th>"
                + "<th colspan='2'>Name</th></tr></thead>"
                + "<tbody><tr><td></td><td>Actual</td><td>Expected</td></tr>"
                + "<tr><td>T1</td>"
                + "<tr><td>T2</td><td>b</td><td>b</td></tr>"
                + "<tr><td>T3</td><td bgcolor='#FF0000'>d</td><td></td></tr>"
                + "<tr><td>T10</td><td bgcolor='#FF0000'>x</td><td>y</td></tr>"
                + "</table></body></html>", html);

        String missing = new File(folder.getRoot(), "missing.csv").getPath();
        assertEquals("A data file couldn't be loaded",
                capture(() -> CompareCSV.main(new String[] { actual, missing })).trim());
        // results.html was deleted earlier, so its absence shows the failed load wrote no report.
        assertFalse(results.exists());
    }

    @Test
    public void wrongArgumentCountPrintsUsageAndWritesNothing() {
        String usage = "Need to pass file names <actual data csv file> <expected data csv file>";
        assertEquals(usage, capture(() -> CompareCSV.main(new String[0])).trim());
        assertEquals(usage, capture(() -> CompareCSV.main(new String[] { "a", "b", "c" })).trim());
        assertFalse(new File("results.html").exists());
    }

    @Test
    public void loadKeysRowsByFirstColumn() throws Exception {
        HashMap<String, HashMap<String, String>> rows = CompareCSV
                .addDataLocation(csv("data.csv", "ID,Name,Score\nT1,a,1\nT1,b,2\n"));
        // Both data rows share key T1, so the later row replaces the earlier one.
        assertEquals(1, rows.size());
        assertEquals("b", rows.get("T1").get("Name"));
        assertEquals("2", rows.get("T1").get("Score"));
        // The key column is used only as the outer key and is not stored in the row map.
        assertFalse(rows.get("T1").containsKey("ID"));

        String missing = new File(folder.getRoot(), "missing.csv").getPath();
        // A missing file makes the loader print the message and return null.
        assertEquals("A data file couldn't be loaded",
                capture(() -> assertNull(CompareCSV.addDataLocation(missing))).trim());
    }
}
