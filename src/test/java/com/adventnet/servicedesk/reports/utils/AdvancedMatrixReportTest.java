/*
 * Checks the advanced matrix builder by filling its designs from in-memory rows and comparing the
 * text lines of the result. In the expected lines each crosstab header or row is one line, with
 * its cells joined by bars. The tests cover two row groups and two column groups with subtotals,
 * the bucketing levels of a date column group, and the widget form. They also cover how a date row
 * group treats rows dated 0 or -1. Each test names user 1 before any design is built.
 */
package com.adventnet.servicedesk.reports.utils;

import static com.adventnet.servicedesk.reports.utils.Reports.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.design.JasperDesign;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdvancedMatrixReportTest {

    @BeforeEach
    void nameUser() {
        ServiceDeskUtil.getInstance().setUserId(1L);
    }

    /**
     * Builds a Tech by Created widget that sums Value, with Created bucketed at the given
     * comma-separated levels. Ann's two rows are two hours apart on one day, and Bob has one row
     * 33 days later. Bob's row dated 0 lands under NA.
     */
    private static List<String> fillByMonth(String levels) throws Exception {
        Hashtable<String, Object> hash = hash(column("Tech", STRING), column("Created", DATE), column("Value", INTEGER), "Sum");
        hash.put("column_groupby-1", levels);
        long jan4 = JAN_1_2026 + 3 * DAY;
        return fill(new SetupAdvancedMatrixReportPage().getJasperDesign(hash, null, Locale.ENGLISH, true), List.of(
                row("Tech", "Ann", "Created", jan4, "Value", 1),
                row("Tech", "Ann", "Created", jan4 + 2 * HOUR, "Value", 2),
                row("Tech", "Bob", "Created", jan4 + 33 * DAY, "Value", 4),
                row("Tech", "Bob", "Created", 0L, "Value", 8)));
    }

    @Test
    void twoRowGroupsAndTwoColumnGroupsWithTotals() throws Exception {
        Hashtable<String, Object> hash = new Hashtable<>();
        hash.put("group-1", column("Site", STRING));
        hash.put("group-2", column("Tech", STRING));
        hash.put("column-group-1", column("Status", STRING));
        hash.put("column-group-2", column("Priority", INTEGER));
        hash.put("count_column", column("Value", INTEGER));
        hash.put("summary_type", "Sum");
        SetupAdvancedMatrixReportPage page = new SetupAdvancedMatrixReportPage();
        page.setCellWidth(60);

        List<String> lines = fill(page.getJasperDesign(hash, null, Locale.ENGLISH, false), List.of(
                row("Site", "A", "Tech", "Ann", "Status", "Open", "Priority", 1, "Value", 1),
                row("Site", "A", "Tech", "Bob", "Status", "Open", "Priority", 2, "Value", 2),
                row("Site", "B", "Tech", "Ann", "Status", "Closed", "Priority", 1, "Value", 4),
                row("Site", "A", "Tech", "Ann", "Status", "Closed", "Priority", 2, "Value", 8)));

        assertEquals("Requests", lines.get(0));
        // Each site is followed by its own Total subtotal line, and each status has its own Total
        // over priorities. For site A, Ann has 8 under Closed priority 2 and 1 under Open priority
        // 1, which gives 9. The grand total is 1 + 2 + 4 + 8 = 15.
        assertEquals(List.of("Closed|Open|Total", "1|2|Total|1|2|Total",
                "A|Ann|0|8|8|1|0|1|9", "Bob|0|0|0|0|2|2|2", "Total|0|8|8|1|2|3|11",
                "B|Ann|4|0|4|0|0|0|4", "Total|4|0|4|0|0|0|4", "Total|4|8|12|1|2|3|15"), lines.subList(lines.size() - 8, lines.size()));
    }

    @Test
    void dateColumnGroupsByLevelWithNoDateUnderTheNullValue() throws Exception {
        // Under Month, Ann's two rows share a bucket and sum to 3, Bob's later row gives 4, and
        // his row dated 0 gives 8 under NA. With Year,Month the NA bucket spans both levels.
        assertEquals(List.of("Jan 2026|Feb 2026|NA|Total", "Ann|3|0|0|3", "Bob|0|4|8|12", "Total|3|4|8|15"), fillByMonth("Month"));
        assertEquals(List.of("2026|NA|Total", "Jan|Feb|Total|NA|Total", "Ann|3|0|3|0|0|3", "Bob|0|4|4|8|8|12", "Total|3|4|7|8|8|15"),
                fillByMonth("Year,Month"));
        // The expected output comes in two blocks of lines. The first block splits each day by
        // time, so Ann's rows two hours apart show as 1 and 2. The second block holds the NA and
        // grand total columns.
        assertEquals(List.of("04|06", "12:00 AM|02:00 AM|Total|12:00 AM|Total", "Ann|1|2|3|0|0", "Bob|0|0|0|4|4", "Total|1|2|3|4|4",
                "NA|Total", "NA|Total", "Ann|0|0|3", "Bob|8|8|12", "Total|8|8|15"), fillByMonth("Day,Time"));
        // Weeks are numbered within their month: Ann falls in Week-2 of the first month and Bob in
        // Week-1 of the next.
        assertEquals(List.of("Jan|Feb|NA", "Week-2|Total|Week-1|Total|NA|Total", "Ann|3|3|0|0|0|0", "Bob|0|0|4|4|8|8", "Total|3|3|4|4|8|8",
                "Total", "Ann|3", "Bob|12", "Total|15"), fillByMonth("Month,Week"));
    }

    @Test
    void widgetHoldsTheCrosstabAlone() throws Exception {
        JasperDesign design = new SetupAdvancedMatrixReportPage().getJasperDesign(
                hash(column("Tech", STRING), column("Status", STRING), column("Value", INTEGER), "Sum"), null, Locale.ENGLISH, true);

        assertNull(design.getTitle());
        assertEquals(List.of("Closed|Open|Total", "Ann|8|3|11", "Bob|0|4|4", "Total|8|7|15"), fill(design, ROWS));
    }

    @Test
    void dateRowGroupPutsRowsDatedZeroAndMinusOneUnderNoDate() throws Exception {
        List<String> lines = fill(new SetupAdvancedMatrixReportPage().getJasperDesign(
                hash(column("Created", DATE), column("Tech", STRING), column("Value", INTEGER), "Sum"), null, Locale.ENGLISH, true), List.of(
                row("Tech", "Ann", "Created", JAN_1_2026, "Value", 1),
                row("Tech", "Bob", "Created", 0L, "Value", 2),
                row("Tech", "Ann", "Created", -1L, "Value", 4)));

        // Rows dated 0 and -1 both go under NA: Ann's 4 plus Bob's 2 gives 6. The real date shows
        // in the day format.
        assertEquals(List.of("Ann|Bob|Total", "01-01-2026|1|0|1", "NA|4|2|6", "Total|5|2|7"), lines);
    }
}
