/*
 * Reads all twelve month blocks of one calendar workbook through CalendarMonthReader. It gathers
 * them into a single map keyed by lowercase English month name and writes that map as JSON to the
 * given writer, which the caller keeps open and owns.
 */
package com.solrizo.blz.services.nirmaana;

import com.solrizo.common.table.JsonWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CalenderYearReader {
    void read(XSSFWorkbook workBook, FileWriter fileWriter) throws IOException {
        HashMap year = new HashMap();
        // The coordinate sets form a four-by-three grid: the first and third numbers rise by 8
        // from one quarter to the next, and the second and fourth rise by 9 from one month to the
        // next within a quarter.
        HashMap january = new CalendarMonthReader().read(workBook, 2, 1, 7, 8);
        HashMap february = new CalendarMonthReader().read(workBook, 2, 10, 7, 17);
        HashMap march = new CalendarMonthReader().read(workBook, 2, 19, 7, 26);
        HashMap april = new CalendarMonthReader().read(workBook, 10, 1, 15, 8);
        HashMap may = new CalendarMonthReader().read(workBook, 10, 10, 15, 17);
        HashMap june = new CalendarMonthReader().read(workBook, 10, 19, 15, 26);
        HashMap july = new CalendarMonthReader().read(workBook, 18, 1, 23, 8);
        HashMap august = new CalendarMonthReader().read(workBook, 18, 10, 23, 17);
        HashMap september = new CalendarMonthReader().read(workBook, 18, 19, 23, 26);
        HashMap october = new CalendarMonthReader().read(workBook, 26, 1, 31, 8);
        HashMap november = new CalendarMonthReader().read(workBook, 26, 10, 31, 17);
        HashMap december = new CalendarMonthReader().read(workBook, 26, 19, 31, 26);

        year.put("january", january);
        year.put("february", february);
        year.put("march", march);
        year.put("april", april);
        year.put("may", may);
        year.put("june", june);
        year.put("july", july);
        year.put("august", august);
        year.put("september", september);
        year.put("october", october);
        year.put("november", november);
        year.put("december", december);

        // The map is serialised only after all twelve reads succeed; an IOException from any read
        // leaves the writer untouched.
        new JsonWriter().write(year, fileWriter);
    }
}
