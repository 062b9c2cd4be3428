package com.garvevo.mobilesdk.commons.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number to string converter.
 */
public class NumberConverter {
    /**
     * Locale.US fixes '.' as the decimal separator. The pattern keeps one or two fraction digits:
     * 3 gives "3.0", 3.14159 gives "3.14", 0.5 gives "0.5".
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#0.0#", new DecimalFormatSymbols(
            Locale.US));

    /**
     * Converts double value to string.
     * @param value value.
     * @return string representation of a number.
     */
    public static synchronized String convert(final double value) {
        // DecimalFormat is not thread-safe, and this instance is shared. The synchronized method
        // serializes access to it.
        return DECIMAL_FORMATTER.format(value);
    }
}
