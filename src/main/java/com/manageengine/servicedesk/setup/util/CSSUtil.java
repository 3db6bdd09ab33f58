package com.manageengine.servicedesk.setup.util;

/**
 * The look of the reports.
 */
public class CSSUtil {

    private static final CSSUtil INSTANCE = new CSSUtil();

    public static CSSUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A logical family that every JVM has, since JasperReports refuses a font the JVM lacks.
     */
    public String getFontFamily() {
        return "SansSerif";
    }
}
