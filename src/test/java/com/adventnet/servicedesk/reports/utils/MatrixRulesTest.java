/*
 * Builds each report through both builders with the matrix and advanced helpers and requires the
 * same lines from each. A rule that holds for only one of them fails with that builder named in
 * the message. The checks cover summary types, non-numeric measures, and the display of time,
 * memory and double values. They also cover text-area headers without HTML, PDF fonts per
 * language, and blank date formats with a null address.
 */
package com.adventnet.servicedesk.reports.utils;

import static com.adventnet.servicedesk.reports.utils.Reports.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.design.JasperDesign;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules that both builders rest on, each checked through a matrix and an advanced matrix.
 */
class MatrixRulesTest {

    /**
     * As the expected lines show, the values 1 and 2 land in Ann's Open cell, 4 in Bob's Open cell
     * and 8 in Ann's Closed cell.
     */
    private static final List<Map<String, ?>> LONGS = rows(1L, 2L, 4L, 8L);

    @BeforeEach
    void nameUser() {
        ServiceDeskUtil.getInstance().setUserId(1L);
    }

    /**
     * The message names the builder and the summary, so a failure tells which builder differed.
     */
    private static void assertBoth(List<String> expected, String valueType, String summary, List<Map<String, ?>> rows) throws Exception {
        assertEquals(expected, matrix(valueType, summary, rows), "matrix " + summary);
        assertEquals(expected, advanced(valueType, summary, rows), "advanced matrix " + summary);
    }

    @Test
    void summaryTypesAndTheirTotalLabels() throws Exception {
        assertBoth(List.of("Closed|Open|Total", "Ann|8|3|11", "Bob|0|4|4", "Total|8|7|15"), LONG, "Sum", LONGS);
        // Avg averages the values themselves, not the cells. Ann's total is (1 + 2 + 8) / 3 = 3.67
        // and the Open column's is (1 + 2 + 4) / 3 = 2.33. Bob's empty Closed cell shows 0.0.
        assertBoth(List.of("Closed|Open|Avg", "Ann|8.0|1.5|3.67", "Bob|0.0|4.0|4.0", "Avg|8.0|2.33|3.75"), LONG, "Avg", LONGS);
        // For Min and Max an empty cell shows nothing, so Bob's line has only two values. The
        // total label names the summary.
        assertBoth(List.of("Closed|Open|Min", "Ann|8|1|1", "Bob|4|4", "Min|8|1|1"), LONG, "Min", LONGS);
        assertBoth(List.of("Closed|Open|Max", "Ann|8|2|8", "Bob|4|4", "Max|8|4|8"), LONG, "Max", LONGS);
        assertBoth(List.of("Closed|Open|Count", "Ann|1|2|3", "Bob|0|1|1", "Count|1|3|4"), LONG, "Count", LONGS);
        // Percentage is each cell's share of the rows, not of the values. Ann's one Closed row is
        // 1 of 4, or 25.0, whatever its value, so the long and the integer data give the same
        // lines.
        List<String> shareOfRows = List.of("Closed|Open|Percentage", "Ann|25.0|50.0|75.0", "Bob|0.0|25.0|25.0", "Percentage|25.0|75.0|100.0");
        assertBoth(shareOfRows, LONG, "Percentage", LONGS);
        assertBoth(shareOfRows, INTEGER, "Percentage", ROWS);
    }

    @Test
    void stringAndDateMeasuresAreCountedUnderTheGivenLabel() throws Exception {
        // A string measure is counted rather than summed, yet the total label keeps the given
        // summary name.
        assertBoth(List.of("Closed|Open|Total", "Ann|1|2|3", "Bob|0|1|1", "Total|1|3|4"), STRING, "Sum", rows("a", "b", "c", "d"));
        assertBoth(List.of("Closed|Open|Max", "Ann|1|2|3", "Bob|0|1|1", "Max|1|3|4"), DATE, "Max",
                rows(JAN_1_2026, JAN_1_2026 + DAY, JAN_1_2026, JAN_1_2026));
    }

    @Test
    void timeMemoryAndDoubleValuesAreShownAsTheirKind() throws Exception {
        // Durations add as milliseconds and the hours run past 24: Ann's 25 + 3 hours gives
        // 28:00:00.
        assertBoth(List.of("Closed|Open|Total", "Ann|25:00:00|03:00:00|28:00:00", "Bob|00:00:00|04:00:00|04:00:00",
                "Total|25:00:00|07:00:00|32:00:00"), TIME, "Sum", rows(HOUR, 2 * HOUR, 4 * HOUR, 25 * HOUR));
        // Bytes are summed first and then converted. Ann's Open cell is 1024 + 1536 = 2560 bytes,
        // shown as 2.5 KB. Her total of 3,148,288 bytes is about 3.0024 MB, which two decimals
        // show as 3 MB. Bob's 512 bytes stays in b.
        assertBoth(List.of("Closed|Open|Total", "Ann|3 MB|2.5 KB|3 MB", "Bob|0 b|512 b|512 b", "Total|3 MB|3 KB|3 MB"),
                MEMORY, "Sum", rows(1024L, 1536L, 512L, 3L * 1024 * 1024));
        // Each cell is rounded half up to two places. Ann's Open cell is 1.005 + 2.001 = 3.006,
        // shown as 3.01. The grand total is 15.839, shown as 15.84.
        assertBoth(List.of("Closed|Open|Total", "Ann|8.33|3.01|11.34", "Bob|0.0|4.5|4.5", "Total|8.33|7.51|15.84"),
                DOUBLE, "Sum", rows(1.005, 2.001, 4.5, 8.333));
    }

    @Test
    void textAreaHeadersAreShownWithoutHtml() throws Exception {
        // The expected headers lose their tags and turn &amp; into &, in the matrix's column group
        // and in the advanced matrix's row group.
        List<Map<String, ?>> rows = List.of(
                row("Description", "<p>Printer &amp; scanner</p>", "Resolution", "<b>Fixed</b>", "Tech", "Ann", "Value", 1),
                row("Description", "Open", "Resolution", "Done", "Tech", "Bob", "Value", 2));
        JasperDesign matrix = new SetupMatrixReportPage().getJasperDesign(column("Description", STRING), column("Resolution", STRING),
                column("Value", INTEGER), "Sum", null, Locale.ENGLISH, true);
        assertEquals(List.of("Printer & scanner|Open|Total", "Fixed|1|0|1", "Done|0|2|2", "Total|1|2|3"), fill(matrix, rows));

        JasperDesign advanced = new SetupAdvancedMatrixReportPage().getJasperDesign(
                hash(column("Description", STRING), column("Tech", STRING), column("Value", INTEGER), "Sum"), null, Locale.ENGLISH, true);
        assertEquals(List.of("Ann|Bob|Total", "Printer & scanner|1|0|1", "Open|0|2|2", "Total|1|2|3"), fill(advanced, rows));
    }

    @Test
    void pdfFontFollowsTheLanguage() throws Exception {
        // Each entry gives a language, then its PDF font, encoding and embedding. French falls to
        // the Helvetica, Cp1252, not-embedded setup of applyOtherLanguageStyle.
        String[][] fonts = {{"ja", "HeiseiKakuGo-W5", "UniJIS-UCS2-H", "true"}, {"zh", "STSong-Light", "UniGB-UCS2-H", "true"},
                {"ko", "HYGoThic-Medium", "UniKS-UCS2-H", "false"}, {"pl", "Helvetica-Oblique", "Cp1250", "false"},
                {"tr", "Helvetica-Oblique", "Cp1254", "false"}, {"fr", "Helvetica", "Cp1252", "false"}};
        for (String[] font : fonts) {
            Locale locale = new Locale(font[0]);
            for (JasperDesign design : List.of(new SetupMatrixReportPage().getJasperDesign(column("Status", STRING), column("Tech", STRING),
                    column("Value", INTEGER), "Sum", null, locale, true), new SetupAdvancedMatrixReportPage().getJasperDesign(
                    hash(column("Tech", STRING), column("Status", STRING), column("Value", INTEGER), "Sum"), null, locale, true))) {
                // Both builders must give each of their four styles the language's PDF settings.
                assertEquals(4, design.getStyles().length);
                for (JRStyle style : design.getStyles()) {
                    assertEquals(List.of(font[1], font[2], Boolean.valueOf(font[3])),
                            List.of(style.getPdfFontName(), style.getPdfEncoding(), style.isPdfEmbedded()), font[0]);
                }
            }
        }
    }

    @Test
    void blankFormatsKeepTheCurrentOnesAndANullAddressIsEmpty() throws Exception {
        List<Map<String, ?>> rows = List.of(row("Status", "Open", "Created", JAN_1_2026 + HOUR, "Value", 1));
        SetupMatrixReportPage matrix = new SetupMatrixReportPage();
        // Blank or null date formats must still leave a dated created-on line and the 01-01-2026
        // day bucket. A null address must leave no address line, so the title starts with
        // Requests.
        matrix.setDateFormat(" ");
        matrix.setGroupDateFormat("");
        matrix.addOrganization(null, "admin");
        List<String> matrixLines = fill(matrix.getJasperDesign(column("Status", STRING), column("Created", DATE), column("Value", INTEGER),
                "Sum", null, Locale.ENGLISH, false), rows);

        SetupAdvancedMatrixReportPage advanced = new SetupAdvancedMatrixReportPage();
        advanced.setDateFormat(null);
        advanced.setGroupDateFormat(" ");
        advanced.addOrganization(null, "admin");
        List<String> advancedLines = fill(advanced.getJasperDesign(
                hash(column("Created", DATE), column("Status", STRING), column("Value", INTEGER), "Sum"), null, Locale.ENGLISH, false), rows);

        for (List<String> lines : List.of(matrixLines, advancedLines)) {
            assertEquals("Requests", lines.get(0));
            assertTrue(lines.get(1).matches("admin Created on : ?\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"), lines.get(1));
            assertTrue(lines.contains("01-01-2026|1|1"), lines.toString());
        }
    }
}
