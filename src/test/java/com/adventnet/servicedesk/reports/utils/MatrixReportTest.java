/*
 * Checks the plain matrix builder in four cases. The first report's rows come from an SQL query on
 * an in-memory H2 database, filtered between the fromdate and todate parameters. The second is fed
 * through the custom data source, with dates bucketed by day. The other two cover the widget form
 * and the two no-data messages. Each test names user 1, and the query test switches to user 2 so
 * that the title's times show in that user's zone.
 */
package com.adventnet.servicedesk.reports.utils;

import static com.adventnet.servicedesk.reports.utils.Reports.*;
import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.design.JasperDesign;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MatrixReportTest {

    @BeforeEach
    void nameUser() {
        ServiceDeskUtil.getInstance().setUserId(1L);
    }

    @Test
    void reportFromQueryFiltersByDateAndShowsTitle() throws Exception {
        ServiceDeskUtil.getInstance().setUserId(2L); // Asia/Kolkata in the settings
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:matrix")) {
            Statement statement = connection.createStatement();
            statement.execute("create table requests(status varchar(10), tech varchar(10), hours int, created bigint)");
            // Bob's Closed row is created at 9000, past todate1 of 5000, so the query drops it and
            // Bob's Closed cell reads 0.
            statement.execute("insert into requests values ('Open','Ann',3,1000), ('Open','Bob',4,2000), ('Closed','Ann',5,3000), ('Closed','Bob',6,9000)");
            SetupMatrixReportPage page = new SetupMatrixReportPage();
            page.addOrganization("ACME Inc", "admin");
            page.setDateFilterColumn(column("Created", DATE));
            // The display names are upper case because H2 folds unquoted identifiers to upper
            // case, and the query's column labels become the field names.
            JasperDesign design = page.getJasperDesign(column("STATUS", STRING), column("TECH", STRING), column("HOURS", INTEGER), "Sum",
                    "select status, tech, hours from requests where created >= $P{fromdate} and created <= $P{todate}", Locale.ENGLISH, false);
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("title", "Hours");
            parameters.put("fromdate1", 0L);
            parameters.put("todate1", 5000L);
            parameters.put("Details", new HashMap<>(Map.of(JRParameter.REPORT_CONNECTION, connection)));

            List<String> lines = lines(JasperFillManager.fillReport(JasperCompileManager.compileReport(design), parameters, connection));

            assertEquals(List.of("ACME Inc", "Hours"), lines.subList(0, 2));
            // The created-on line carries the current time, so only its shape is checked.
            assertTrue(lines.get(2).matches("admin Created on : \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"), lines.get(2));
            // The instants 0 and 5000 ms both show as 05:30 in user 2's zone, because the minute
            // format hides the five-second gap. Ann's total of 5 + 3 = 8 leaves out the dropped
            // row.
            assertEquals(List.of("Created : From 01-01-1970 05:30 To 01-01-1970 05:30",
                    "Closed|Open|Total", "Ann|5|3|8", "Bob|0|4|4", "Total|5|7|12"), lines.subList(3, lines.size()));
        }
    }

    @Test
    void reportFromCustomDataSourceBucketsDatesByDayAndNullKeys() throws Exception {
        JasperDesign design = new SetupMatrixReportPage().getJasperDesign(column("Status", STRING), column("Created", DATE),
                column("Value", INTEGER), "Sum", null, Locale.ENGLISH, false);

        // Created is the row group bucketed by day, so the 9-hour and 17-hour rows share one day
        // and sum to 3. The null Status becomes an NA column, sorted between Closed and Open.
        List<String> lines = fill(design, List.of(
                row("Status", "Open", "Created", JAN_1_2026 + 9 * HOUR, "Value", 1),
                row("Status", "Open", "Created", JAN_1_2026 + 17 * HOUR, "Value", 2),
                row("Status", null, "Created", JAN_1_2026 + DAY, "Value", 4),
                row("Status", "Closed", "Created", JAN_1_2026 + DAY, "Value", 8)));

        assertEquals("Requests", lines.get(0));
        assertEquals(List.of("Closed|NA|Open|Total", "01-01-2026|0|0|3|3", "01-02-2026|8|4|0|12", "Total|8|4|3|15"),
                lines.subList(lines.size() - 4, lines.size()));
    }

    @Test
    void widgetHoldsTheCrosstabAlone() throws Exception {
        JasperDesign design = new SetupMatrixReportPage().getJasperDesign(column("Status", STRING), column("Tech", STRING),
                column("Value", INTEGER), "Sum", null, Locale.ENGLISH, true);

        assertNull(design.getTitle());
        // A widget has neither a title band nor a no-data band.
        assertNull(design.getNoData());
        assertEquals(List.of("Closed|Open|Total", "Ann|8|3|11", "Bob|0|4|4", "Total|8|7|15"), fill(design, ROWS));
    }

    @Test
    void noDataShowsTheMessages() throws Exception {
        SetupMatrixReportPage page = new SetupMatrixReportPage();
        JasperDesign design = page.getJasperDesign(column("Status", STRING), column("Tech", STRING), column("Value", INTEGER), "Sum",
                null, Locale.ENGLISH, false);

        // With no main records, the report's own no-data text shows. With an empty row list, the
        // last line is the crosstab's message from getNoDataMessage(false).
        List<String> lines = fill(design, parameters(List.of()), new JREmptyDataSource(0));
        assertEquals("Requests", lines.get(0));
        assertEquals("No data available to generate the report...", lines.get(lines.size() - 1));

        lines = fill(design, List.of());
        assertEquals(ReportUtil.getInstance().getNoDataMessage(false), lines.get(lines.size() - 1));
    }
}
