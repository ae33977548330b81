/*
 * Sorts an uploaded workbook into a job card, a trim card or an invalid file, going only by which
 * sheet names are present. Failures do not throw. They are added to a shared error list that is
 * always returned under "errorArray", so a caller checks that list, or whether "fileType" is
 * absent, to tell if classification failed.
 */
package com.solrizo.blz.services.nirmaana;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.simple.JSONObject;

public class CheckJobCardType {
    /**
     * Lives as long as the instance, so one object used for several files keeps adding errors from
     * earlier calls.
     */
    public ArrayList errorList=new ArrayList();

    public HashMap checkJCType(File file) throws IOException {
       throw new Error("Unresolved compilation problems: \n\tLogger cannot be resolved\n\tLogger cannot be resolved\n" +
                       "");
    }

    /**
     * The first failure stage is opening the stream or parsing it as XLSX; that gives "File Type
     * Mismatch". A failure while the sheets are inspected gives "File Mismatch". A readable
     * workbook that matches no known layout gives "Wrong File". In each case one single-element
     * list holding a JSON error object is appended.
     */
    public HashMap getJCType(File file) throws IOException {
        HashMap<String,Object> map=new HashMap<String,Object>();
        try (FileInputStream fis= new FileInputStream(file)) {
            XSSFWorkbook workBook = new XSSFWorkbook(fis);
            try {
                if (workBook.getSheetIndex("RM Chart - Merch") >= 0 &&
                        workBook.getSheetIndex("Fabric Sto & Cutting - Print") >= 0 &&
                        workBook.getSheetIndex("Sewing-QC - Print") >= 0 &&
                        workBook.getSheetIndex("Trim Stores & EMB - Print") >= 0) {

                    map.put("fileType","Job Card");

                } else if (workBook.getSheetIndex("RM Chart - Merch") >= 0 &&
                        workBook.getSheetIndex("Fabric ") >= 0 &&
                        workBook.getSheetIndex("Trims") >= 0) {
                    map.put("fileType","Job Card");
                } else if (workBook.getSheetIndex("Cover Page") >= 0) {
                    map.put("fileType","Trim Card");
                } else {
                    HashMap errors = new HashMap();
                    errors.put("type", "Wrong File");
                    errors.put("description", "Please Upload a Valid File");
                    errors.put("column", "-");
                    JSONObject errorJsonObject = new JSONObject();
                    errorJsonObject.putAll(errors);
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(errorJsonObject);
                    errorList.add(arrayList);
                }
            }catch (Exception e){
                HashMap errors = new HashMap();
                errors.put("type", "File Mismatch");
                errors.put("description", "Please Upload a Valid File");
                errors.put("column", "-");
                JSONObject errorJsonObject = new JSONObject();
                errorJsonObject.putAll(errors);
                ArrayList arrayList = new ArrayList();
                arrayList.add(errorJsonObject);
                errorList.add(arrayList);
            }
        }catch (Exception exception){
            HashMap errors = new HashMap();
            errors.put("type", "File Type Mismatch");
            errors.put("description", "Please Upload a Valid File");
            errors.put("column", "-");
            JSONObject errorJsonObject = new JSONObject();
            errorJsonObject.putAll(errors);
            ArrayList arrayList = new ArrayList();
            arrayList.add(errorJsonObject);
            errorList.add(arrayList);
        }
        map.put("errorArray",errorList);
        return map;
    }
}
