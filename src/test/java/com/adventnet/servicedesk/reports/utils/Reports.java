package com.adventnet.servicedesk.reports.utils;

import com.manageengine.servicedesk.reports.apifw.utils.APIReportCustomDataSource;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

/**
 * Does the caller's part for the tests: builds, compiles and fills a design, and reads the filled
 * report back as the lines of its CSV export, each line its non-blank cells joined by "|".
 */
final class Reports {

    static final String STRING = "java.lang.String";
    static final String INTEGER = "java.lang.Integer";
    static final String LONG = "java.lang.Long";
    static final String DOUBLE = "java.lang.Double";
    static final String DATE = "java.util.Date";
    static final String TIME = "java.sql.Time";
    static final String MEMORY = "javax.lang.Memory";

    static final long HOUR = 60 * 60 * 1000L;
    static final long DAY = 24 * HOUR;
    static final long JAN_1_2026 = 1767225600000L;

    static final List<Map<String, ?>> ROWS = rows(1, 2, 4, 8);

    private Reports() {
    }

    /** A column of sub-module 1, whose DESCRIPTION column is a text area in the settings. */
    static ColumnData column(String name, String type) {
        ColumnData column = new ColumnData();
        column.DISPLAY_NAME = name;
        column.DATA_TYPE = type;
        column.COLUMN_NAME = name.toUpperCase();
        column.SMID = "1";
        return column;
    }

    static Map<String, ?> row(Object... namesAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    /** Ann has the first two values Open and the last Closed, Bob the third Open. */
    static List<Map<String, ?>> rows(Object annOpen, Object annOpenToo, Object bobOpen, Object annClosed) {
        return List.of(
                row("Tech", "Ann", "Status", "Open", "Value", annOpen),
                row("Tech", "Ann", "Status", "Open", "Value", annOpenToo),
                row("Tech", "Bob", "Status", "Open", "Value", bobOpen),
                row("Tech", "Ann", "Status", "Closed", "Value", annClosed));
    }

    /** Tech down, Status across, Value summarised, in a matrix widget. */
    static List<String> matrix(String valueType, String summary, List<Map<String, ?>> rows) throws Exception {
        return fill(new SetupMatrixReportPage().getJasperDesign(column("Status", STRING), column("Tech", STRING),
                column("Value", valueType), summary, null, Locale.ENGLISH, true), rows);
    }

    /** Tech down, Status across, Value summarised, in an advanced matrix widget. */
    static List<String> advanced(String valueType, String summary, List<Map<String, ?>> rows) throws Exception {
        return fill(new SetupAdvancedMatrixReportPage().getJasperDesign(hash(column("Tech", STRING), column("Status", STRING),
                column("Value", valueType), summary), null, Locale.ENGLISH, true), rows);
    }

    /** An advanced matrix with one row group and one column group. */
    static Hashtable<String, Object> hash(ColumnData rowGroup, ColumnData columnGroup, ColumnData measure, String summary) {
        Hashtable<String, Object> hash = new Hashtable<>();
        hash.put("group-1", rowGroup);
        hash.put("column-group-1", columnGroup);
        hash.put("count_column", measure);
        hash.put("summary_type", summary);
        return hash;
    }

    /** Fills the design with rows through CUSTOM_DATA_SOURCE and a one-row main data source. */
    static List<String> fill(JasperDesign design, List<Map<String, ?>> rows) throws Exception {
        return fill(design, parameters(rows), new JREmptyDataSource(1));
    }

    static Map<String, Object> parameters(List<Map<String, ?>> rows) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("title", "Requests");
        parameters.put("fromdate1", JAN_1_2026);
        parameters.put("todate1", JAN_1_2026 + DAY);
        parameters.put("Details", new HashMap<String, Object>());
        parameters.put("CUSTOM_DATA_SOURCE", new APIReportCustomDataSource(new ArrayList<>(rows)));
        return parameters;
    }

    static List<String> fill(JasperDesign design, Map<String, Object> parameters, JRDataSource main) throws Exception {
        return lines(JasperFillManager.fillReport(JasperCompileManager.compileReport(design), parameters, main));
    }

    static List<String> lines(JasperPrint print) throws Exception {
        JRCsvExporter exporter = new JRCsvExporter();
        exporter.setExporterInput(new SimpleExporterInput(print));
        StringWriter csv = new StringWriter();
        exporter.setExporterOutput(new SimpleWriterExporterOutput(csv));
        exporter.exportReport();
        return Arrays.stream(csv.toString().split("\n"))
                .map(line -> Arrays.stream(line.split(",")).map(String::trim).filter(cell -> !cell.isEmpty()).collect(Collectors.joining("|")))
                .filter(line -> !line.isEmpty())
                .collect(Collectors.toList());
    }
}
