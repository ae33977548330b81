/*
 * Reads an .xlsx cut loading plan whose second sheet must be named "Cut loading plan". finalOutput
 * scans that sheet for marker rows: "Module no" in column C, and "Loading eff%" and "Total
 * Summary" in column B. It uses their row numbers as bounds for four team sections, and
 * readCuttingData and readCuttingTable1–4 read each part by reopening the file. Each section joins
 * two header tables by row number through mergeTables. Format problems are appended to the shared
 * errorList rather than thrown, so callers must inspect errorList after finalOutput returns.
 */
package com.solrizo.blz.services.nirmaana;

import com.solrizo.common.table.Table;
import com.solrizo.common.table.TableConf;
import com.solrizo.common.table.TableConfigFactory;
import com.solrizo.common.table.TableReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.simple.JSONObject;

public class CutLoadingPlanSheetReader  {
	

    /**
     * Entries are either a one-element list holding a JSONObject with type, description and column
     * keys, or whatever Table.getErrors returns; the list grows across calls and nothing here
     * clears it.
     */
    public ArrayList errorList = new ArrayList();
	/**
	 * Exclusive upper bound on rows scanned for markers; a marker at row 600 or below is not found
	 * and its index stays 0.
	 */
	public int finalrow = 600;

	/**
	 * Null, blank and error cells give "", booleans a Boolean, and strings their text. Formula
	 * cells give their cached raw value rather than the formula.
	 */
	public static Object getValue(XSSFCell cell) {
		Object result = "";

		if (cell != null) {

			int cellType = cell.getCellType();
			switch (cellType) {
			case HSSFCell.CELL_TYPE_BOOLEAN:
				result = cell.getBooleanCellValue();
				break;
			case HSSFCell.CELL_TYPE_NUMERIC:
				// Excel stores dates as numbers, so without this check a date cell would come out
				// as its serial number instead of e.g. 2024/03/15.
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					Date date = cell.getDateCellValue();
					DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
					result = df.format(date);
				} else {
					// DataFormatter renders the number with the cell's own display format, so the
					// result is a String, not a Double.
					result = new DataFormatter().formatCellValue(cell);
				}

				break;
			case HSSFCell.CELL_TYPE_STRING:
				result = cell.getStringCellValue();
				break;
			case HSSFCell.CELL_TYPE_BLANK:
			case HSSFCell.CELL_TYPE_ERROR:
				break;
			case HSSFCell.CELL_TYPE_FORMULA:
				result = cell.getRawValue();
				break;
			default:
				throw new RuntimeException(
						"Cell Type miss match" );
			}
		}

		return result;
	}
		

	/**
	 * Returns the combined map of all sections; on failure it returns whatever was added before
	 * the error, possibly an empty map, with the reason in errorList.
	 */
	public HashMap finalOutput(File file) throws IOException {	
		HashMap<String, Object> sheets = new HashMap<String, Object>();
		try (InputStream fs = new FileInputStream(file)) {
			XSSFWorkbook wb = new XSSFWorkbook(fs);

			// Index 1 is the second sheet; a workbook with only one sheet throws here and is
			// reported by the outer catch as a file type mismatch.
			if (wb.getSheetName(1).toString().trim().equals("Cut loading plan")) {
				XSSFSheet sheet = wb.getSheetAt(1);
	
				try {

					int index1 = 0;
					// Arrays sized 5 and 1 cap the markers: a sixth "Module no" or "Loading eff%"
					// row throws ArrayIndexOutOfBoundsException, which the catch below reports as
					// a format mismatch. Only the first four of each are used.
					int[] moduleno_result = new int[5];
					int index2 = 0;
					int[] loadingeff_result = new int[5];
					int index3 = 0;
					int[] totalsummar_result = new int[1];

					// Rows are 0-based as in POI; the loop stops at the first "Total Summary", so
					// markers after it are never seen.
					for (int j = 0; j < finalrow; j++) {

						try {
							if (getValue(sheet.getRow(j).getCell(2)).toString().trim().equals("Module no")) {
								moduleno_result[index1] = j;
								index1++;
							}
							if (getValue(sheet.getRow(j).getCell(1)).toString().trim().equals("Loading eff%")) {
								loadingeff_result[index2] = j;
								index2++;
							}
							if (getValue(sheet.getRow(j).getCell(1)).toString().trim().equals("Total Summary")) {
								totalsummar_result[index3] = j;
								break;
							}
						} catch (NullPointerException e) {
							// missing rows are skipped
						}

					}
					// Unfound markers leave slots at 0, e.g. with only three "Module no" rows
					// moduleno_index4 is 0 and the fourth section is read from the top of the
					// sheet.
					int moduleno_index1 = moduleno_result[0];
					int moduleno_index2 = moduleno_result[1];
					int moduleno_index3 = moduleno_result[2];
					int moduleno_index4 = moduleno_result[3];

					int loadingeff_index1 = loadingeff_result[0];
					int loadingeff_index2 = loadingeff_result[1];
					int loadingeff_index3 = loadingeff_result[2];
					int loadingeff_index4 = loadingeff_result[3];

					int total_summary = totalsummar_result[0];
					// Each later putAll overwrites equal keys. Every section writes "team", and
					// usually the same marker label key, so the final map keeps those values from
					// the fourth section only.
					sheets.putAll(readCuttingData(file));
					// put values to haspmap
					sheets.putAll(readCuttingTable1(file, loadingeff_index1, loadingeff_index2, moduleno_index1));
					sheets.putAll(readCuttingTable2(file, loadingeff_index2, loadingeff_index3, moduleno_index2));
					sheets.putAll(readCuttingTable3(file, loadingeff_index3, loadingeff_index4, moduleno_index3));
					sheets.putAll(readCuttingTable4(file, loadingeff_index4, total_summary, moduleno_index4));
					return sheets;


				} catch (Exception e) {
					HashMap error = new HashMap();
					error.put("type", "File Does not match The Standard Format ");
					error.put("description", "Please Upload a Valid Cutting Plan ");
					error.put("column", "-");
					JSONObject json = new JSONObject();
					json.putAll(error);
					
					ArrayList newArr = new ArrayList<>();
					newArr.add(json);
					this.errorList.add(newArr);
					e.printStackTrace();
				}
	
			} else {
				HashMap error = new HashMap();
				error.put("type", "Sheet -> Cutloading Plan is Not Sheet 2");
				error.put("description", "Please Make Cutloading Plan as 2nd Sheet in Excel");
				error.put("column", "-");
				JSONObject json = new JSONObject();
				json.putAll(error);
				
				ArrayList newArr = new ArrayList<>();
				newArr.add(json);
				this.errorList.add(newArr);
			}

		} catch (Exception e) {
			HashMap error = new HashMap();
			error.put("type", "File Type Mismatch");
			error.put("description", "Please Upload a Valid Cutting Plan ");
			error.put("column", "-");
			JSONObject json = new JSONObject();
			json.putAll(error);
			
			ArrayList newArr = new ArrayList<>();
			newArr.add(json);
			this.errorList.add(newArr);
			e.printStackTrace();
		}

		
		// Empty when the sheet name check failed or the workbook could not be read.
		return sheets;
		
		
	}

	/**
	 * Reads the plan date from cell B2 as a string and the plan quantity from L2 with its getValue
	 * type; a missing row 2 throws NullPointerException into finalOutput's catch.
	 */
	public HashMap readCuttingData(File file) throws IOException {

		XSSFWorkbook wb;
		TableReader tab;
		// The XSSFWorkbook constructor reads the whole stream, so the sheet stays usable after the
		// stream closes here.
		try (InputStream fs = new FileInputStream(file)) {
			tab = new TableReader(file);
			wb = new XSSFWorkbook(fs);
		}
		XSSFSheet sheet = wb.getSheetAt(1);
		HashMap hashout = new HashMap();

		hashout.put("date", getValue(sheet.getRow(1).getCell(1)).toString());
		hashout.put("planqty", getValue(sheet.getRow(1).getCell(11)));

		return hashout;
	}

	/**
	 * Reads the first team section: loadingeff_index1 is this section's marker row,
	 * loadingeff_index2 the next marker, and moduleno_index1 the header row of its table.
	 */
	public HashMap readCuttingTable1(File file, int loadingeff_index1, int loadingeff_index2, int moduleno_index1)
			throws IOException {

		XSSFWorkbook wb;
		TableReader tableReader;
		try (InputStream fs = new FileInputStream(file)) {
			tableReader = new TableReader(file);
			wb = new XSSFWorkbook(fs);
		}
		XSSFSheet sheet = wb.getSheetAt(1);
		HashMap hashout = new HashMap();
		HashMap finalhashout = new HashMap();

		// The marker cell text becomes the key and column B one row down the value, e.g. "Loading
		// eff%" at row 40 and the figure in B42's 0-based row 41.
		finalhashout.put(getValue(sheet.getRow(loadingeff_index1).getCell(1)).toString(),
				getValue(sheet.getRow(loadingeff_index1 + 1).getCell(1)));
		// The team name comes from column D of the same marker row.
		finalhashout.put("team", getValue(sheet.getRow(loadingeff_index1).getCell(3)));

	      
        String[][] rowheaderArray1 = new String[][] { { "Module no" }, { "Style" }, { "S/O" }, { "Plies" }, {
                "Length" }, {
        		"Panel" }, { "Quantity" }, { "Total yards" }, { "Docket No" }, { "End time" }, { "Ratio Check" } };

        // For "Module no" at row 10 and the next marker at row 40, this passes 10, 12 and 39.
        TableConf tableConf1 = TableConfigFactory.getTableConfig("col",rowheaderArray1, moduleno_index1, moduleno_index1+2, loadingeff_index2-1);
        Table table1 = tableReader.getData(tableConf1, 1);
        if (table1.isSuccess()) {
        	hashout.put("team01_part1", table1.getData());
        }else {
        	if (table1.isError()) {
        		// Errors are recorded but processing continues, so the merge below still runs on
        		// whatever getData returns.
        		errorList.add(table1.getErrors());
        	}
        }
        
        String[][] rowheaderArray2 = new String[][] { { "Yard" }, { "Inch" }, { "Laying SMV" }, { "Cutting SMV" } };
        // The perimeter headers sit one row below "Module no" and share its data range, e.g. 11,
        // 12 and 39 for the example above.
        TableConf tableConf2 = TableConfigFactory.getTableConfig("col",rowheaderArray2, moduleno_index1+1, moduleno_index1+2, loadingeff_index2-1);
        Table table2= tableReader.getData(tableConf2, 1);
        if (table2.isSuccess()) {
            hashout.put("team01_Perimeter", table2.getData());
        }else {
        	if (table2.isError()) {
        		errorList.add(table2.getErrors());
        	}
        }

        
        // mergeTables throws when either table has no rows, which skips every later section in
        // finalOutput.
        ArrayList result = mergeTables( table1.getData(), table2.getData());
		finalhashout.put("team 01", result);
		

		return finalhashout;
	}

	/**
	 * Same steps as readCuttingTable1 for the second section, bounded by loadingeff_index3 and
	 * stored under "team 02".
	 */
	public HashMap readCuttingTable2(File file, int loadingeff_index2, int loadingeff_index3, int moduleno_index2)
			throws IOException {
		
		XSSFWorkbook wb;
		TableReader tableReader;
		try (InputStream fs = new FileInputStream(file)) {
			tableReader = new TableReader(file);
			wb = new XSSFWorkbook(fs);
		}
		XSSFSheet sheet = wb.getSheetAt(1);
		HashMap hashout = new HashMap();
		HashMap finalhashout = new HashMap();

		finalhashout.put(getValue(sheet.getRow(loadingeff_index2).getCell(1)).toString(),
				getValue(sheet.getRow(loadingeff_index2 + 1).getCell(1)));
		finalhashout.put("team", getValue(sheet.getRow(loadingeff_index2).getCell(3)));

	      
        String[][] rowheaderArray1 = new String[][] { { "Module no" }, { "Style" }, { "S/O" }, { "Plies" }, {
                "Length" }, {
        		"Panel" }, { "Quantity" }, { "Total yards" }, { "Docket No" }, { "End time" }, { "Ratio Check" } };

        TableConf tableConf1 = TableConfigFactory.getTableConfig("col",rowheaderArray1, moduleno_index2, moduleno_index2+2, loadingeff_index3-1);
        Table table1 = tableReader.getData(tableConf1, 1);
        if (table1.isSuccess()) {
        	hashout.put("team02_part1", table1.getData());
        }else {
        	if (table1.isError()) {
        		errorList.add(table1.getErrors());
        	}
        }
        
        String[][] rowheaderArray2 = new String[][] { { "Yard" }, { "Inch" }, { "Laying SMV" }, { "Cutting SMV" } };
        TableConf tableConf2 = TableConfigFactory.getTableConfig("col",rowheaderArray2, moduleno_index2+1, moduleno_index2+2, loadingeff_index3-1);
        Table table2= tableReader.getData(tableConf2, 1);
        if (table2.isSuccess()) {
            hashout.put("team02_Perimeter", table2.getData());
        }else {
        	if (table2.isError()) {
        		errorList.add(table2.getErrors());
        	}
        }

        
        ArrayList result = mergeTables( table1.getData(), table2.getData());
		finalhashout.put("team 02", result);
		return finalhashout;
	}

	/**
	 * Same steps for the third section, bounded by loadingeff_index4 and stored under "team 03".
	 */
	public HashMap readCuttingTable3(File file, int loadingeff_index3, int loadingeff_index4, int moduleno_index3)
            throws IOException {
        XSSFWorkbook wb;
        TableReader tableReader;
        try (InputStream fs = new FileInputStream(file)) {
            tableReader = new TableReader(file);
            wb = new XSSFWorkbook(fs);
        }
		XSSFSheet sheet = wb.getSheetAt(1);
		HashMap hashout = new HashMap();
		HashMap finalhashout = new HashMap();

		finalhashout.put(getValue(sheet.getRow(loadingeff_index3).getCell(1)).toString(),
				getValue(sheet.getRow(loadingeff_index3 + 1).getCell(1)));
		finalhashout.put("team", getValue(sheet.getRow(loadingeff_index3).getCell(3)));
		
        String[][] rowheaderArray1 = new String[][] { { "Module no" }, { "Style" }, { "S/O" }, { "Plies" }, {
                "Length" }, {
        		"Panel" }, { "Quantity" }, { "Total yards" }, { "Docket No" }, { "End time" }, { "Ratio Check" } };

        TableConf tableConf1 = TableConfigFactory.getTableConfig("col",rowheaderArray1, moduleno_index3, moduleno_index3+2, loadingeff_index4-1);
        Table table1 = tableReader.getData(tableConf1, 1);
        if (table1.isSuccess()) {
        	hashout.put("team03_part1", table1.getData());
        }else {
        	if (table1.isError()) {
        		errorList.add(table1.getErrors());
        	}
        }
        
        String[][] rowheaderArray2 = new String[][] { { "Yard" }, { "Inch" }, { "Laying SMV" }, { "Cutting SMV" } };
        TableConf tableConf2 = TableConfigFactory.getTableConfig("col",rowheaderArray2, moduleno_index3+1, moduleno_index3+2, loadingeff_index4-1);
        Table table2= tableReader.getData(tableConf2, 1);
        if (table2.isSuccess()) {
            hashout.put("team03_Perimeter", table2.getData());
        }else {
        	if (table2.isError()) {
        		errorList.add(table2.getErrors());
        	}
        }

        
        ArrayList result = mergeTables( table1.getData(), table2.getData());
		finalhashout.put("team 03", result);
		return finalhashout;
	}

	/**
	 * Here totalSummaryRow is the "Total Summary" row index passed in.
	 */
	public HashMap readCuttingTable4(File file, int loadingeff_index4, int totalSummaryRow, int moduleno_index4)
            throws IOException {
        XSSFWorkbook wb;
        TableReader tableReader;
        try (InputStream fs = new FileInputStream(file)) {
            tableReader = new TableReader(file);
            wb = new XSSFWorkbook(fs);
        }
		XSSFSheet sheet = wb.getSheetAt(1);
		HashMap hashout = new HashMap();
		HashMap finalhashout = new HashMap();

		finalhashout.put(getValue(sheet.getRow(loadingeff_index4).getCell(1)).toString(),
				getValue(sheet.getRow(loadingeff_index4 + 1).getCell(1)));
		finalhashout.put("team", getValue(sheet.getRow(loadingeff_index4).getCell(3)));

	      
        String[][] rowheaderArray1 = new String[][] { { "Module no" }, { "Style" }, { "S/O" }, { "Plies" }, {
                "Length" }, {
        		"Panel" }, { "Quantity" }, { "Total yards" }, { "Docket No" }, { "End time" }, { "Ratio Check" } };

        // Unlike the other sections the end bound is the "Total Summary" row itself, not the row
        // above the next marker.
        TableConf tableConf1 = TableConfigFactory.getTableConfig("col",rowheaderArray1, moduleno_index4, moduleno_index4+2, totalSummaryRow);
        Table table1 = tableReader.getData(tableConf1, 1);
        if (table1.isSuccess()) {
        	hashout.put("team04_part1", table1.getData());
        }else {
        	if (table1.isError()) {
        		errorList.add(table1.getErrors());
        	}
        }
        
        String[][] rowheaderArray2 = new String[][] { { "Yard" }, { "Inch" }, { "Laying SMV" }, { "Cutting SMV" } };
        TableConf tableConf2 = TableConfigFactory.getTableConfig("col",rowheaderArray2, moduleno_index4+1, moduleno_index4+2, totalSummaryRow);
        Table table2= tableReader.getData(tableConf2, 1);
        if (table2.isSuccess()) {
            hashout.put("team04_Perimeter", table2.getData());
        }else {
        	if (table2.isError()) {
        		errorList.add(table2.getErrors());
        	}
        }

        
        ArrayList result = mergeTables( table1.getData(), table2.getData());
		finalhashout.put("team 04", result);
		return finalhashout;
	}
	
	/**
	 * For each perimeter row, copies in every part1 row with the same row_number, so part1 values
	 * win on shared keys. The result keeps the perimeter order, and the perimeter row maps are
	 * changed in place. Example: perimeter row 12 {Yard, Inch, …} plus part1 row 12 {Module no,
	 * Docket No, …} becomes one map.
	 */
	public static ArrayList mergeTables(ArrayList teampart1, ArrayList teamperimeter){	
	    ArrayList resultArray = new ArrayList();
	    ArrayList finalresultArray = new ArrayList();
		
		// Either list being empty throws, even if the other has rows; a missing or non-Integer
		// row_number fails below with NullPointerException or ClassCastException.
		if(teampart1.size()>0 && teamperimeter.size()>0) {
			for (int i = 0;i<teamperimeter.size();i++) {
				
				HashMap perimeterRow = (HashMap) teamperimeter.get(i);
				Integer perimeterRowNumber =(Integer) ((HashMap)teamperimeter.get(i)).get("row_number");
					
				
				for (int j=0;j < teampart1.size(); j++) {
				    
                    
						Integer part1RowNumber = (Integer) ((HashMap)teampart1.get(j)).get("row_number");
						
						if (perimeterRowNumber.intValue() == part1RowNumber.intValue()) {
							HashMap part1Row = (HashMap) teampart1.get(j);
							perimeterRow.putAll(part1Row);
						}			
					
				}
				// Perimeter rows with no matching part1 row are still added here, but lacking
				// "Docket No" they are filtered out below.
				resultArray.add(perimeterRow);
			}
		}else {
			throw new RuntimeException("table merging error");
		}
		
		for (int i = 0; i < resultArray.size(); i++) {
		    HashMap outerHashMap = (HashMap) resultArray.get(i);
		    // Rows are kept only if they have a "Docket No" key. docketNo != "" compares references,
		    // not text, so a blank docket only drops out if it is the same interned "" object.
		    String docketNo = (String) outerHashMap.get("Docket No");
		    String value2 = (String) outerHashMap.get("Plies");
		    String value3 = (String) outerHashMap.get("S/O");
		    if (docketNo != "" && outerHashMap.containsKey("Docket No")) {
		        finalresultArray.add(outerHashMap);
		    }
		}
		return finalresultArray;
	}




}
