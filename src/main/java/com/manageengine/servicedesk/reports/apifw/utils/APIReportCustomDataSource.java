package com.manageengine.servicedesk.reports.apifw.utils;

import java.util.Collection;
import java.util.Map;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

/**
 * The rows of a report that has no query, handed in through the CUSTOM_DATA_SOURCE parameter:
 * each row maps field names (the columns' display names) to values.
 */
public class APIReportCustomDataSource extends JRMapCollectionDataSource {

    public APIReportCustomDataSource(Collection<Map<String, ?>> rows) {
        super(rows);
    }
}
