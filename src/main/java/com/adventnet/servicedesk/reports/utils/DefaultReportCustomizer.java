package com.adventnet.servicedesk.reports.utils;

/**
 * Expression text shared by the matrix report builders.
 */
public class DefaultReportCustomizer {

    /**
     * Expression text of a java.lang.Double: the number that expression gives, rounded half up to
     * two decimal places, or null when it gives null.
     */
    public static String formatDoubleCell(String expression) {
        return "((" + expression + ") == null ? null : Double.valueOf(java.math.BigDecimal.valueOf((" + expression
                + ").doubleValue()).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue()))";
    }
}
