package com.adventnet.servicedesk.utils;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The report texts of one locale, from the ServiceDeskResources bundle.
 */
public class SDResourceBundle {

    private final ResourceBundle bundle;

    public SDResourceBundle(Locale locale) {
        bundle = ResourceBundle.getBundle("ServiceDeskResources", locale);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
