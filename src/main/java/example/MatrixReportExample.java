/*
 * Runs both report builders end to end the way a caller would. main names the user, gives each
 * builder an organization line and a date filter column, asks it for a design, and passes the
 * design to write. write fits the title elements to a landscape page and fills the compiled design
 * from four in-memory rows passed through the CUSTOM_DATA_SOURCE parameter. It then exports the
 * filled report as a PDF. ServiceDeskUtil expects the user to be named before any design is built.
 */
package example;

import com.adventnet.servicedesk.reports.utils.ColumnData;
import com.adventnet.servicedesk.reports.utils.SetupAdvancedMatrixReportPage;
import com.adventnet.servicedesk.reports.utils.SetupMatrixReportPage;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.manageengine.servicedesk.reports.apifw.utils.APIReportCustomDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRDesignElement;
import net.sf.jasperreports.engine.design.JasperDesign;

/**
 * The caller's part: builds a matrix and an advanced matrix report from a few rows, compiles and
 * fills them, and writes each as a PDF into the folder named on the command line.
 */
public class MatrixReportExample {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long FROM = 1764547200000L; // 2025-12-01 00:00 UTC

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "reports");
        folder.mkdirs();
        // Must come before both getJasperDesign calls, because getUserId throws an
        // IllegalStateException while no user is named.
        ServiceDeskUtil.getInstance().setUserId(1L);

        SetupMatrixReportPage matrix = new SetupMatrixReportPage();
        matrix.addOrganization("Example Corp, 1 Main Street", "Created by admin");
        matrix.setDateFilterColumn(column("Created Time", "java.util.Date"));
        // The tests read output as the first argument's values across the columns and the second's
        // down the rows, so statuses head the columns and technicians the rows. Time Spent is
        // marked java.sql.Time, so its Sum shows as hours:minutes:seconds. Ann's two Closed rows
        // give 3 + 26 = 29 hours, shown as 29:00:00. The null query leaves the rows to
        // CUSTOM_DATA_SOURCE, and false asks for a full report rather than a widget.
        JasperDesign design = matrix.getJasperDesign(column("Status", "java.lang.String"), column("Technician", "java.lang.String"),
                column("Time Spent", "java.sql.Time"), "Sum", null, Locale.ENGLISH, false);
        write(design, "Time spent by technician and status", new File(folder, "matrix.pdf"));

        SetupAdvancedMatrixReportPage advanced = new SetupAdvancedMatrixReportPage();
        advanced.addOrganization("Example Corp, 1 Main Street", "Created by admin");
        advanced.setDateFilterColumn(column("Created Time", "java.util.Date"));
        // The advanced builder takes its layout as keyed entries. Numbered group-n and
        // column-group-n entries are the row and column groups. column_groupby-n is the bucketing
        // of a date column group. count_column and summary_type give the measure.
        Hashtable<String, Object> hash = new Hashtable<>();
        hash.put("group-1", column("Technician", "java.lang.String"));
        hash.put("column-group-1", column("Created Time", "java.util.Date"));
        // The rows fall 1, 3, 40 and 45 days after FROM, so Month gives two buckets. With Count,
        // Ann gets 1 in the first month and 2 in the second, and Bob gets 1 in the first.
        hash.put("column_groupby-1", "Month");
        hash.put("count_column", column("Status", "java.lang.String"));
        hash.put("summary_type", "Count");
        design = advanced.getJasperDesign(hash, null, Locale.ENGLISH, false);
        write(design, "Requests by technician and month", new File(folder, "advanced-matrix.pdf"));
    }

    /**
     * COLUMN_NAME and SMID stay null, and isTextAreaColumn returns false for a null column name.
     */
    private static ColumnData column(String name, String type) {
        ColumnData column = new ColumnData();
        column.DISPLAY_NAME = name;
        column.DATA_TYPE = type;
        return column;
    }

    /**
     * The keys must equal the columns' display names, which serve as the field names. Time Spent
     * turns hours into milliseconds, so 26 hours becomes 93,600,000.
     */
    private static Map<String, ?> row(String status, String technician, long created, long hoursSpent) {
        Map<String, Object> row = new HashMap<>();
        row.put("Status", status);
        row.put("Technician", technician);
        row.put("Created Time", created);
        row.put("Time Spent", hoursSpent * 60 * 60 * 1000);
        return row;
    }

    /**
     * The title's address and rules are wider than any page; they are fitted to a landscape A4
     * page, so that the address shows at its right.
     */
    private static void write(JasperDesign design, String title, File pdf) throws Exception {
        design.setPageWidth(842);
        design.setPageHeight(595);
        int width = design.getPageWidth() - design.getLeftMargin() - design.getRightMargin();
        for (JRElement element : design.getTitle().getElements()) {
            ((JRDesignElement) element).setWidth(Math.min(element.getWidth(), width - element.getX()));
        }
        List<Map<String, ?>> rows = new ArrayList<>();
        rows.add(row("Open", "Ann", FROM + DAY, 2));
        rows.add(row("Open", "Bob", FROM + 3 * DAY, 5));
        rows.add(row("Closed", "Ann", FROM + 40 * DAY, 3));
        rows.add(row("Closed", "Ann", FROM + 45 * DAY, 26));
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("title", title);
        parameters.put("fromdate1", FROM);
        parameters.put("todate1", FROM + 60 * DAY);
        parameters.put("Details", new HashMap<String, Object>());
        parameters.put("CUSTOM_DATA_SOURCE", new APIReportCustomDataSource(rows));
        // The main source holds one empty record, so the report body runs once while the crosstab
        // reads CUSTOM_DATA_SOURCE. With zero records the no-data text shows instead, as
        // MatrixReportTest checks.
        JasperPrint print = JasperFillManager.fillReport(JasperCompileManager.compileReport(design), parameters, new JREmptyDataSource(1));
        JasperExportManager.exportReportToPdfFile(print, pdf.getPath());
        System.out.println("Wrote " + pdf);
    }
}
