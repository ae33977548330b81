/*
 * Reads one month of calendar data from the first sheet of a workbook into a map. The row at
 * rowStartIndex supplies column headers. Each cell in the rows and columns after the start
 * indices, up to the end indices, becomes a key mapped to a list that starts with its column's
 * header text, followed by a day type when the cell is classified. The total working days come
 * from the cell one row below the block in the last column and are stored under working_days.
 */
package com.solrizo.blz.services.nirmaana;

import com.solrizo.common.table.ValueExtractor;
import com.solrizo.common.table.ValueExtractorImpl;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * extract calendar month
 */
public class CalendarMonthReader {
    private ValueExtractor valueExtractor;
    public CalendarMonthReader() {
        ValueExtractor valueExtractor = new ValueExtractorImpl();
        this.valueExtractor = valueExtractor;
    }
    public HashMap read(XSSFWorkbook workBook, int rowStartIndex, int columnStartIndex, int rowEndIndex, int columnEndIndex)
    {

        HashMap month = new HashMap();
        XSSFSheet workSheet = workBook.getSheetAt(0);
        XSSFRow headerRow = workSheet.getRow(rowStartIndex);

        // Rows and columns at the start indices are skipped as headers, and both end indices are
        // inclusive, so a header at row 1 with end 6 reads rows 2 to 6. The header row and every
        // row in range must exist, because getRow returns null for a missing row and the next
        // access throws.
        for (int rowIndex = rowStartIndex + 1; rowIndex <= rowEndIndex; rowIndex++)
        {
            XSSFRow dataRow = workSheet.getRow(rowIndex);
            HashMap week = new HashMap();
            for (int columnIndex = columnStartIndex + 1; columnIndex <= columnEndIndex; columnIndex++)
            {
                ArrayList innerArrayList = new ArrayList();
                XSSFCell headerCell = headerRow.getCell(columnIndex);
                XSSFCell dataCell = dataRow.getCell(columnIndex);
                innerArrayList.add(valueExtractor.getValue(headerCell).toString());
                // Any NullPointerException in this block is swallowed, leaving the list with only
                // the header text, so a missing data cell does not stop the read.
                try{
                    byte[] backgroundColor = dataCell.getCellStyle().getFillForegroundXSSFColor().getRGB();
                    // Statutory Holiday
                    byte[] statutoryHoliday = new byte[] {-1, 0, 0};
                    // Poya Holiday
                    byte[] poyaHoliday = new byte[] {48, -16, 48};
                    // Covering Day
                    byte[] coveringDay = new byte[] {-1, 0, -1};
                    // Company Holiday
                    byte[] companyHoliday = new byte[] {-1, -1, 0};
                    // Special event
                    byte[] specialEvent = new byte[] {0, 0, 0};

                    String dayType = null;
                    // The first byte pattern that matches decides the day type; if none matches,
                    // null is added as the second list element.
                    if (compareByteArrays(statutoryHoliday, backgroundColor)) {
                        dayType = "Statutory Holiday";
                    } else if (compareByteArrays(poyaHoliday, backgroundColor)) {
                        dayType = "Poya Holiday";
                    } else if (compareByteArrays(coveringDay, backgroundColor)) {
                        dayType = "covering Day";
                    } else if (compareByteArrays(companyHoliday, backgroundColor)) {
                        dayType = "Northwind Holiday";
                    } else if (compareByteArrays(specialEvent, backgroundColor)) {
                        dayType = "Special event";
                    }
                    innerArrayList.add(dayType);
                } catch(NullPointerException e){
                }

                // Keys are cell values, so a repeated value later in the month replaces the
                // earlier entry. Putting each week and then removing the empty-string key drops
                // blank cells.
                week.put(valueExtractor.getValue(dataCell),innerArrayList);

            }
            month.putAll(week);
            month.remove("");
        }
        //Getting total number of working days in a certain month
        XSSFRow lastRow = workSheet.getRow(rowEndIndex + 1);
        XSSFCell workingDaysCell = lastRow.getCell(columnEndIndex);
        String workingDays =  valueExtractor.getValue(workingDaysCell).toString();
        month.put("working_days",workingDays);

        return month;
    }



    /**
     * True only when both arrays have the same length and every position matches; the loop checks
     * all positions even after a mismatch.
     */
    static boolean compareByteArrays(byte[] newByteArray, byte[] oldByteArray) {
        if (newByteArray.length==oldByteArray.length) {
            boolean status = true;
            for (int i = 0; i < newByteArray.length; i++) {
                if (newByteArray[i] != oldByteArray[i]) {
                    status = false;
                }
            }
            return status;
        }
        return false;
    }
}
