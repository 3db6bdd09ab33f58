package com.adventnet.servicedesk.reports.utils;

/**
 * One column of a matrix report. DISPLAY_NAME is also the name of the field that the data
 * supplies. DATA_TYPE is a Java class name, or one of the markers java.sql.Time (a duration in
 * milliseconds), javax.lang.Memory (a size in bytes) and javax.lang.Text. COLUMN_NAME and SMID
 * (the sub-module) decide whether the column is a text area.
 */
public class ColumnData {
    public String DISPLAY_NAME = null;
    public String DATA_TYPE = null;
    public String COLUMN_NAME = null;
    public String SMID = null;
}
