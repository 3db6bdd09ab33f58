package com.adventnet.servicedesk.reports.utils;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.util.JRStringUtil;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Helpers for the matrix report builders, some of them called from the expression text of the
 * designs they build. The settings come from servicedesk-reports.properties on the class path.
 */
public class ReportUtil {

    public static final String pdf_FontName = "pdf_FontName";
    public static final String pdf_FontEncoding = "pdf_FontEncoding";
    public static final String pdf_FontEmbedded = "pdf_FontEmbedded";

    private static final String SETTINGS = "/servicedesk-reports.properties";
    /** A field, variable or parameter reference in expression text, such as $V{Group1}. */
    private static final Pattern REFERENCE = Pattern.compile("\\$[FVP]\\{[^}]*\\}");
    private static final String[] SIZE_UNITS = {"KB", "MB", "GB"};

    private static final ReportUtil INSTANCE = new ReportUtil();

    private final Properties settings = new Properties();

    private ReportUtil() {
        try (InputStream in = ReportUtil.class.getResourceAsStream(SETTINGS)) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ReportUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The value of one key of the settings file, or null.
     */
    public String getSetting(String key) {
        return settings.getProperty(key);
    }

    /**
     * The PDF font, encoding and embedding of the languages that have no setup of their own: the
     * standard Helvetica font in the Windows Latin-1 code page, not embedded.
     */
    public HashMap applyOtherLanguageStyle(String language) {
        HashMap<String, Object> fontStyle = new HashMap<>();
        fontStyle.put(pdf_FontName, "Helvetica");
        fontStyle.put(pdf_FontEncoding, "Cp1252");
        fontStyle.put(pdf_FontEmbedded, Boolean.FALSE);
        return fontStyle;
    }

    /**
     * Makes text safe between double quotes in expression text. Text without a backslash, a
     * double quote or a control character comes back unchanged.
     */
    public String escapeSpecialCharacters(String text) {
        return text == null ? null : JRStringUtil.escapeJavaStringLiteral(text);
    }

    public static String escapeBackslash(String text) {
        return text.replace("\\", "\\\\");
    }

    /**
     * Turns HTML character entities, such as &amp;amp; or &amp;#39;, back into characters.
     */
    public String revertSpecialCharacters(String text) {
        return StringEscapeUtils.unescapeHtml4(text);
    }

    public boolean isTextAreaColumn(String columnName, String submoduleID) {
        String columns = getSetting("textarea." + submoduleID);
        if (columns == null || columnName == null) {
            return false;
        }
        return Arrays.stream(columns.split(",")).anyMatch(column -> column.trim().equalsIgnoreCase(columnName));
    }

    public boolean isReportAverageAsDoubleDisabled() {
        return Boolean.parseBoolean(getSetting("report.average.as.double.disabled"));
    }

    public String getNoDataMessage(boolean isWidget) {
        return isWidget ? "No data available" : "No data available for the selected criteria";
    }

    /**
     * A readable size: "512 b" below one KB, then KB, MB or GB with up to two decimals.
     */
    public static String convert(long bytes) {
        if (bytes < 1024) {
            return bytes + " b";
        }
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size = size / 1024;
            unit++;
        }
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(size) + " " + SIZE_UNITS[unit];
    }

    /**
     * Expression text for a date header whose value expression gives epoch milliseconds.
     */
    public String getExpressionTextTimeZoneBased(String valueExpression, String nullValue, String dateFormat) {
        return getExpressionTextTimeZoneBased(valueExpression, nullValue, dateFormat, false);
    }

    /**
     * Expression text for a date header: nullValue when a reference in valueExpression is null,
     * else the date as the current user's time zone shows it in dateFormat. valueExpression gives a
     * java.util.Date when isDate is true, else epoch milliseconds.
     */
    public String getExpressionTextTimeZoneBased(String valueExpression, String nullValue, String dateFormat, boolean isDate) {
        StringBuilder noDate = new StringBuilder();
        Matcher reference = REFERENCE.matcher(valueExpression);
        while (reference.find()) {
            noDate.append(reference.group()).append(" == null || ");
        }
        String millis = "(" + valueExpression + (isDate ? ").getTime()" : ").longValue()");
        String format = escapeSpecialCharacters(dateFormat);
        return "(" + noDate + "false) ? (Object) \"" + nullValue + "\" : new java.text.SimpleDateFormat(\"" + format + "\").parse("
                + "com.adventnet.servicedesk.util.TimeZoneUtil.getDatePersonalized(" + millis + ", \"" + format + "\", Long.valueOf("
                + ServiceDeskUtil.getInstance().getUserId() + "L)))";
    }
}
