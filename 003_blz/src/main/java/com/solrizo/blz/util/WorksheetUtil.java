/*
 * Turns a 1-based column number into its spreadsheet letters: 1 is "A", 26 is "Z" and 27 is "AA".
 */
package com.solrizo.blz.util;

/**
 * Worksheet Utility Class
 * */
public class WorksheetUtil {

	/**
	 * Converts Excel Column Number to String.
	 * */
	public static String getExcelColumnName(int columnNumber) {
		
		StringBuilder columnName = new StringBuilder();
	    int dividend = columnNumber;
	    int modulo;
	    int charCode;

	    while (dividend > 0) {
	    	
	        // Subtracting 1 first makes the digits run 0 to 25 with no zero letter; for 28, (27 %
	        // 26) is 1, so "B", then 27 / 26 is 1, which gives "A".
	        modulo = (dividend - 1) % 26;
	        charCode = modulo + 65;
	        columnName.append((char) charCode);
	        dividend = (dividend - 1) / 26;
	    }

	    // Letters are appended least significant first, so the result is reversed; zero or a
	    // negative number gives "".
	    return columnName.reverse().toString();
		
	}

}
