/*
 * Reads cells of Excel workbooks as plain values and classifies a job-card workbook by the sheets
 * it holds. getValue turns one cell into a Boolean or text, giving "" for null, blank and error
 * cells. checkVersionOfJC opens the file and tags the workbook old, new or wrong by sheet names.
 */
package com.solrizo.blz.services.nirmaana;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class JobCardReader {
    HashMap FinalMap=new HashMap();
    HashMap finalmap= new HashMap();

    /**
     * Any cell type not handled below throws a RuntimeException rather than returning a value.
     */
    public  static Object getValue(XSSFCell cell){
        Object result = "";
        if (cell != null) {
            int cellType = cell.getCellType();
            switch (cellType)
            {
                case HSSFCell.CELL_TYPE_ERROR:
                    break;
                case HSSFCell.CELL_TYPE_BOOLEAN:
                    result= cell.getBooleanCellValue();
                    break;
                case HSSFCell.CELL_TYPE_FORMULA:
                    // Takes the result stored in the file from the last calculation, not the
                    // formula text; a formula totalling 12.5 gives "12.5" unformatted.
                    result =cell.getRawValue();
                    break;
                case HSSFCell.CELL_TYPE_STRING:
                    result = cell.getStringCellValue();
                    break;
                case HSSFCell.CELL_TYPE_BLANK:
                    break;
                case HSSFCell.CELL_TYPE_NUMERIC:
                    // Dates are numeric cells told apart only by their number format; a date of 5
                    // Jan 2024 comes back as "2024/01/05".
                    if (HSSFDateUtil.isCellDateFormatted(cell))
                    {
                        java.util.Date date = cell.getDateCellValue();
                        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                        result = df.format(date);
                        break;
                    }
                    // DataFormatter applies the cell's display format, so 0.25 formatted as a
                    // percentage gives "25%".
                    DataFormatter dataFormatter = new DataFormatter();
                    result = dataFormatter.formatCellValue(cell);
                    break;
                default:
                    throw new RuntimeException("Cell Type miss match");
            }
        }
        return result;
    }

    public HashMap read(File file) throws IOException {


        return null;
    }

    /**
     * Old-layout sheets are tested first, so a workbook holding both sets counts as old. The new
     * layout's "Fabric " keeps its trailing space. If the file cannot be read, the map comes back
     * without "jc_version".
     */
    public HashMap checkVersionOfJC(File file) throws IOException {

        HashMap hashNewOld = new HashMap();
        try (FileInputStream fs = new FileInputStream(file)) {

            XSSFWorkbook wb = new XSSFWorkbook(fs);

            if(wb.getSheetIndex("RM Chart - Merch") >= 0 && wb.getSheetIndex("Fabric Sto & Cutting - Print") >= 0 && wb.getSheetIndex("Sewing-QC - Print") >=0 && wb.getSheetIndex("Trim Stores & EMB - Print") >= 0){
                hashNewOld.put("jc_version","old_version");
            }else if(wb.getSheetIndex("RM Chart - Merch") >= 0 && wb.getSheetIndex("Fabric ") >= 0 && wb.getSheetIndex("Trims") >= 0){
                hashNewOld.put("jc_version","new_version");
            }else{
                hashNewOld.put("jc_version","wrong_version");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return  hashNewOld;

    }
}
