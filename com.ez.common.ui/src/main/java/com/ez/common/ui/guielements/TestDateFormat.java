/*
 * A console program that prints date-pattern details for six locales. For each locale it shows the
 * medium and short localized patterns, the localized and plain forms of a fixed pattern, and the
 * locale's localized pattern letters. It then prints a year/month/day pattern built from those
 * letters, followed by a date formatter for the JVM's default locale.
 */
package com.ez.common.ui.guielements;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TestDateFormat {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of ExampleSoft\n5737-B16\n© Copyright ExampleSoft 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with ExampleSoft.\n\n";

	public static void main(String[] args) {
		// In SimpleDateFormat, Y means week year and D means day in year, not calendar year and
		// day of month.
		String DATE_FORMAT = "YYYY/MM/DD";

		Locale locale = Locale.ENGLISH;

		printData(DATE_FORMAT, locale);
		System.out.println("------------");

		locale = Locale.GERMAN;
		printData(DATE_FORMAT, locale);
		System.out.println("------------");

		locale = Locale.FRENCH;
		printData(DATE_FORMAT, locale);
		System.out.println("------------");

		locale = Locale.ITALIAN;
		printData(DATE_FORMAT, locale);
		System.out.println("------------");

		locale = Locale.SIMPLIFIED_CHINESE;
		printData(DATE_FORMAT, locale);
		System.out.println("------------");

		locale = Locale.JAPANESE;
		printData(DATE_FORMAT, locale);
		System.out.println("------------");

	}

	private static void printData(String DATE_FORMAT, Locale locale) {
		System.out.println(locale);
		
		// toLocalizedPattern writes the pattern with the locale's own pattern letters.
		System.out.println("default: "+((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toLocalizedPattern());
		System.out.println("short: "+((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT, locale)).toLocalizedPattern());
		
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, locale);

		String sdfLocPattern = sdf.toLocalizedPattern();
		System.out.println("sdfLocalizedPattern=" + sdfLocPattern);

		System.out.println("sdfPattern=" + sdf.toPattern());

		// Prints the same letter string that is read again from a fresh DateFormatSymbols below.
		System.out.println(sdf.getDateFormatSymbols().getLocalPatternChars());
		DateFormatSymbols dfs = new DateFormatSymbols(locale);

		String locpatterns = dfs.getLocalPatternChars();
		System.out.println("localPatternChars=" + locpatterns);

		String y, m, d;
		// In the standard letter order "GyMdk...", indexes 1, 2 and 3 hold year, month and day.
		// For English this gives y, M and d, uppercased to Y, M and D.
		y = locpatterns.substring(1, 2).toUpperCase();
		m = locpatterns.substring(2, 3).toUpperCase();
		d = locpatterns.substring(3, 4).toUpperCase();
		StringBuilder sb = new StringBuilder();
		//4Y 2M 2D

		for (int i = 0; i < 4; i++) {
			sb.append(y);
		}
		sb.append("/");
		for (int i = 0; i < 2; i++) {
			sb.append(m);
		}
		sb.append("/");
		for (int i = 0; i < 2; i++) {
			sb.append(d);
		}

		// Only the parameter is reassigned, so each locale in main starts again from the original
		// pattern.
		DATE_FORMAT = sb.toString();
		System.out.println("format=" + DATE_FORMAT);
		
		
		
		System.out.println("!!!!!!!!!!!!!!!!!!!!!!!");
		// Prints the formatter object itself, not its pattern, for the default locale rather than
		// the locale passed in.
		System.out.println(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()));
	}

}
