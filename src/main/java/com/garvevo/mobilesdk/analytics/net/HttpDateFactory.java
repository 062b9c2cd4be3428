/*
 * Turns a Retry-After style value into a future Date or null. It first tries an HTTP date format,
 * then reads the text as a number of seconds added to currentTime, and drops any result that is
 * not after the present moment.
 */
package com.garvevo.mobilesdk.analytics.net;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.text.DateFormat;
import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class HttpDateFactory {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(HttpDateFactory.class);

	public static Date createDate(String dateAsString, long currentTime) {
		Date date = null;
		LOGGER.v("Received string: " + dateAsString);
		try {
			LOGGER.v("Trying to parse as date...");
			date = parseDate(dateAsString);
			if (date == null) {
				LOGGER.v("Trying to parse as timestamp...");
				// For example, "120" with currentTime 1000 gives 1000 + 120000 = 121000 ms.
				// Non-numeric text throws and ends as null in the catch.
				date = new Date(currentTime + Long.parseLong(dateAsString) *1000L);
			}

			// Compares with the wall clock, not with currentTime.
			if (date.before(new Date())) {
				LOGGER.v("Obtained date " + DateFormat.getInstance().format(date) + " is before current date.");
				date = null;
			} else {
				LOGGER.v("Obtained date" + DateFormat.getInstance().format(date));
			}

		} catch (Exception e) {
			LOGGER.v("Error parsing " + dateAsString);
			date = null;
		}

		return date;
	}

	private static Date parseDate(String dateAsString) {
		Date date = null;
		try {
			date = DateUtils.parseDate(dateAsString);
		} catch (DateParseException e) {
		}
		return date;
	}
}
