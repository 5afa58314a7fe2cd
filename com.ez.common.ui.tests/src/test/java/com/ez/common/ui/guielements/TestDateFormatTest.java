/*
 * Runs the main method with standard output captured in UTF-8 and checks what it prints. There
 * must be six blocks, split by a dashed line, starting with English in the year/month/day format
 * and ending with Japanese.
 */
package com.ez.common.ui.guielements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class TestDateFormatTest {

    @Test
    public void mainPrintsSixLocalesAndTheEnglishFormat() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            TestDateFormat.main(new String[0]);
        } finally {
            // System.out is process-wide, so it is restored even if main throws.
            System.setOut(out);
        }
        String text = buffer.toString(StandardCharsets.UTF_8);
        String[] blocks = text.split("------------\\R");
        assertEquals(6, blocks.length);
        // The \R in the split and the two accepted endings allow either line separator.
        assertTrue(blocks[0].startsWith("en\n") || blocks[0].startsWith("en\r\n"), blocks[0]);
        assertTrue(blocks[0].contains("format=YYYY/MM/DD"), blocks[0]);
        assertTrue(blocks[5].startsWith("ja"), blocks[5]);
    }
}
