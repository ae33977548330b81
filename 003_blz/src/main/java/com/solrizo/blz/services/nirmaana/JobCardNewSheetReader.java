/*
 * Checks an uploaded job-card workbook and reads its tables into nested HashMaps. finalOutput runs
 * structural checks on the "RM Chart - Merch" sheet (sheet count, version text, sheet names, label
 * cells) and stops with an empty map at the first failure. It then records missing mandatory
 * fields without stopping and merges the maps of four read methods. Each read method opens the
 * file again on its own, with table extraction done by TableReader and a TableConf. Problems found
 * go to the public errorList, which callers read after finalOutput returns.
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
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.simple.JSONObject;

public class JobCardNewSheetReader {
	/**
	 * Entries come in mixed shapes. hardCodeValidator adds a bare HashMap, most checks add a
	 * one-element list holding a JSONObject with type, description and column, and table reads add
	 * whatever getErrors returns. Nothing here clears the list, so one instance reused for several
	 * files collects errors from all of them.
	 */
	public ArrayList errorList = new ArrayList();

	/**
	 * Returns "" for a null, blank or error cell, so callers can call toString and trim without a
	 * null check. Booleans come back as Boolean; every other value comes back as a String.
	 */
	public static Object getValue(XSSFCell xssfCell) {
		Object value = "";
		if (xssfCell != null) {
			int type = xssfCell.getCellType();
			switch (type) {
			case HSSFCell.CELL_TYPE_BOOLEAN:
				value = xssfCell.getBooleanCellValue();
				break;
			case HSSFCell.CELL_TYPE_STRING:
				value = xssfCell.getStringCellValue();
				break;
			case HSSFCell.CELL_TYPE_BLANK:
				break;
			case HSSFCell.CELL_TYPE_ERROR:
				break;
			// CELL_TYPE_FORMULA will be handle based on the cached calculated
			// value
			case HSSFCell.CELL_TYPE_FORMULA:
				// The raw stored value is returned without formatting or re-evaluation, so a
				// formula gives its cached result as stored in the file.
				value = xssfCell.getRawValue();
				break;
			case HSSFCell.CELL_TYPE_NUMERIC:
				// Date-formatted numbers become yyyy/MM/dd text. Other numbers are rendered by
				// DataFormatter the way the cell's own number format shows them; a two-decimal
				// format holding 3 gives "3.00".
				if (HSSFDateUtil.isCellDateFormatted(xssfCell)) {
					Date date = xssfCell.getDateCellValue();
					DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
					value = df.format(date);
				} else {
					value = new DataFormatter().formatCellValue(xssfCell);
				}
				break;
			default:
				// Any other type code throws. Inside finalOutput, that exception is caught and
				// reported as a File Type Mismatch.
				throw new RuntimeException("Cell Type miss match");
			}
		}
		return value;
	}

 /**
  * Each row of hardCode is {row index, column index, expected text}, zero-based, and the cell's
  * trimmed text must equal the expected text exactly; {45, 1, "Basic Fabric Details"} checks
  * column B of the 46th row. A mismatch adds a plain HashMap to errorList and does not stop the
  * read. The row must exist, since getRow's result is used directly.
  */
 public void hardCodeValidator (XSSFSheet sheet,Object[][] hardCode){
		
		for(int m = 0; m < hardCode.length; m++){
			int rowIndex = (int) hardCode[m][0];
			int columnIndex = (int) hardCode[m][1];
			XSSFRow row = sheet.getRow(rowIndex);
			XSSFCell cell = row.getCell(columnIndex);
			if (!this.getValue(cell).toString().trim().equals(hardCode[m][2])){
				HashMap newHash = new HashMap();
				newHash.put("type","hard code validator miss match");
				newHash.put("description","Excel Data in row "+rowIndex+" and column "+columnIndex+" is mismatch in sheet 0");
				newHash.put("column",columnIndex+" "+rowIndex);
				 this.errorList.add(newHash);
		   }
		}
	
			}
		
		/**
		 * For each label in hc, scans the given column downward from the given row and stores the
		 * first row index whose trimmed text equals the label, so the result runs parallel to hc.
		 * The scan stops before getLastRowNum, so the sheet's last row is not checked. A label
		 * that is not found leaves its slot at 0 and adds a wrapped error naming the field. Every
		 * scanned row must exist.
		 */
		public int[] rowHeaderValidator(XSSFSheet sheet, int row, int column, String[] hc) {
			 int c [] = new int[hc.length];
			for (int i = 0; i < hc.length; i++) {
				String values = hc[i];
		           boolean status = false;
					for (int j = row; j < sheet.getLastRowNum(); j++) {
						XSSFRow row1 = sheet.getRow(j);
						XSSFCell cell1 = row1.getCell(column);
						String res_rc = "";
						if (this.getValue(cell1).toString() == null) {
							res_rc = "";
						} else {
							res_rc = this.getValue(cell1).toString();
						}
						res_rc = res_rc.toString().trim();
						if (res_rc.equals(values)) {
							c[i] = j;
							status = true;
							break;
						} 	
					}
					if(status == false){
						Map error = new HashMap<>();
	      				error.put("type", "Hard code validator miss match");
	      				error.put("description", hc[i]+" Row is mismatch with Excel Rows");
	      				error.put("column", "Field ->"+hc[i]+" Sheet -> RM Chart Merch");
	      				JSONObject error1 = new JSONObject();
	      				error1.putAll(error);
	      				ArrayList newArr = new ArrayList();
	         			newArr.add(error1);
	      				errorList.add(newArr);
					}
			}
		return c;
		}
	/**
	 * Check order matters. Sheet count, version cell, required sheet names and the five column-B
	 * labels each return the still-empty allsheet map on failure, while the mandatory-field checks
	 * only record errors. Any exception raised inside, including in the four read methods, is
	 * caught at the end and reported as File Type Mismatch with an empty map.
	 */
	public HashMap finalOutput(File file) throws IOException {
		
		HashMap allsheet = new HashMap();
		try (FileInputStream fs = new FileInputStream(file)) {
		XSSFWorkbook wb = new XSSFWorkbook(fs);			
		// If no sheet has this exact name, getSheetIndex gives -1 and getSheetAt throws. The catch
		// at the end turns that into a File Type Mismatch before any other check runs.
		int s0_no = wb.getSheetIndex("RM Chart - Merch");
		XSSFSheet s0 = wb.getSheetAt(s0_no); 
		
		//Check the given File is JobCard or not by the number of sheet.
		if (wb.getNumberOfSheets() < 3){
			Map error = new HashMap<>();
			error.put("type", "Uploaded File is Not a Job Card ");
			error.put("description", "Please Upload a Valid Job Card");
			error.put("column", "-");
			JSONObject error1 = new JSONObject();
			error1.putAll(error);
			ArrayList newArr = new ArrayList();
			newArr.add(error1);
		    errorList.add(newArr);
			return allsheet;
		}
		// Check the Job Card Version if the Version not match, it returns empty map
				int Sheet_for_version_no = wb.getSheetIndex("RM Chart - Merch");
				XSSFSheet Sheet_for_version = wb.getSheetAt(Sheet_for_version_no);
				Object versionSame = this.getValue(Sheet_for_version.getRow(0).getCell(12));
				if (!versionSame.toString().trim().equals("Version 1.7.7.1")) {
					Map error = new HashMap<>();
					error.put("type", "Job Card version is InValid.");
					error.put("description", "Please Upload a Job Card in version 1.7.7.1");
					error.put("column", "Page -> RM Chart - Merch, Field ->Version  ");
					JSONObject error1 = new JSONObject();
					error1.putAll(error);
					ArrayList newArr = new ArrayList();
					newArr.add(error1);
					errorList.add(newArr);
				   return allsheet;
					}
				if (!versionSame.toString().trim().equals("Version 1.7.7.1")) {
					return allsheet;
   				}
		
		//Check the Job Card contains the required sheets
		 if(wb.getSheetIndex("RM Chart - Merch") < 0 || wb.getSheetIndex( "Fabric ") < 0 || wb.getSheetIndex("Trims") < 0 ){
			 	// Reached when "RM Chart - Merch", "Fabric " or "Trims" is absent. Names are
			 	// matched exactly, so the Fabric sheet must keep its trailing space.
			 	Map error = new HashMap<>();
				error.put("type", "Job Card Sheets Mismatch");
				error.put("description", "");
				error.put("column", "");
				JSONObject error1 = new JSONObject();
				error1.putAll(error);
				ArrayList newArr = new ArrayList();
				newArr.add(error1);
			    errorList.add(newArr);
				return allsheet;
			}
		 
		 //checks whether the given jobcard in the required template version 1.7.7.1
		 if(! (this.getValue(s0.getRow(0).getCell(1)).toString().trim().equals("Business Division"))
						|| !(this.getValue(s0.getRow(1).getCell(1)).toString().trim().equals("Style No"))
						|| !(this.getValue(s0.getRow(2).getCell(1)).toString().trim().equals("Season"))
						|| !(this.getValue(s0.getRow(3).getCell(1)).toString().trim().equals("Style Name"))
						|| !(this.getValue(s0.getRow(4).getCell(1)).toString().trim().equals("Silhouette"))
						){
			 // Reached when B1 to B5 on the merch sheet do not read Business Division, Style No,
			 // Season, Style Name and Silhouette in that order. These labels also become profile
			 // keys in readTable1Sheet1.
			 Map error = new HashMap<>();
		   	 error.put("type", "Job Card Version is Incorrect");
		   	 error.put("description", "Please Upload a Valid Job Card in Version 1.7.7.1");
		   	 error.put("column", "Page -> RM Chart -Merch -Print ");
		   	 JSONObject error1 = new JSONObject();
		   	 error1.putAll(error);
		   	 ArrayList newArr = new ArrayList();
	       	 newArr.add(error1);
		     errorList.add(newArr);
		   	 return allsheet;
		  
		}
		 // check the given sheet value is empty or not,  require field missing if it is empty;
		 // Check the Mandatory field status
         //mandatory field missing style No
         if( getValue(s0.getRow(1).getCell(3)) ==  null || getValue(s0.getRow(1).getCell(3)).equals("")){
        	        // Style No is read from D2 (row 1, column 3). getValue gives "" for a blank or
        	        // absent cell, so an empty field lands here. Unlike the checks above, this one
        	        // records the error and lets the read go on, so the caller may get data and
        	        // errors together.
        	        Map error = new HashMap<>();
     				error.put("type", "Mandatory Field Missing (Field -> Style No)");
     				error.put("description", "Please Add Style No and Upload again ");
     				error.put("column", "Page -> RM Chart -Merch, Field -> Style No  ");
     				JSONObject error1 = new JSONObject();
     				error1.putAll(error);
     				ArrayList newArr = new ArrayList();
     				newArr.add(error1);
     			    errorList.add(newArr);
         }
      //mandatory field missing season
         if( getValue(s0.getRow(2).getCell(3)) ==  null || getValue(s0.getRow(2).getCell(3)).equals("")){
        	        // The Season value sits in D3 (row 2, column 3).
        	        Map error = new HashMap<>();
     				error.put("type", "Mandatory Field Missing (Field -> Season)");
     				error.put("description", "Please Add Season and Upload again ");
     				error.put("column", "Page -> RM Chart -Merch, Field -> Season ");
     				JSONObject error1 = new JSONObject();
     				error1.putAll(error);
     				ArrayList newArr = new ArrayList();
     				newArr.add(error1);
     			    errorList.add(newArr);
         }
            //mandatory field missing Sample Type
         if( getValue(s0.getRow(1).getCell(7)) ==  null ||  getValue(s0.getRow(1).getCell(7)).equals("")){
        	        // The Sample Type value sits in H2 (row 1, column 7).
        	        Map error = new HashMap<>();
     				error.put("type", "Mandatory Field Missing (Field -> Sample type)");
     				error.put("description", "Please Add Sample Type and Upload again ");
     				error.put("column", "Page -> RM Chart -Merch, Field -> Sample Type ");
     				JSONObject error1 = new JSONObject();
     				error1.putAll(error);
     				ArrayList newArr = new ArrayList();
     				newArr.add(error1);
     			    errorList.add(newArr);
         }
         //mandatory field missing Customer name / Category
         if(getValue(s0.getRow(0).getCell(7)) ==  null || getValue(s0.getRow(0).getCell(7)).equals("")){
        	        // The customer name or category value sits in H1 (row 0, column 7);
        	        // readTable1Sheet1 also stores it as category.
        	        Map error = new HashMap<>();
     				error.put("type", "Mandatory Field Missing (Field -> Customer name/category)");
     				error.put("description", "Please Add Customer name/category and Upload again ");
     				error.put("column", "Page-> RM Chart -Merch,  Field -> Customer name/category");
     				JSONObject error1 = new JSONObject();
     				error1.putAll(error);
     				ArrayList newArr = new ArrayList();
     				newArr.add(error1);
     			    errorList.add(newArr);
         }
		
		
		// Create HashMap and Table to store the all table and sheet data
		HashMap sheets = new HashMap();
		// The two markers go in first and the four maps are merged after them. Their top-level
		// keys do not overlap: profile, task_profile, task_users, emb_details and
		// size_matrix_main; hasEmbellishment, countEmbellishment and sheets_pro;
		// report_details_emb; report_details_trims and fr_tab1_data.
		sheets.put("file_type", "jobcard");
		sheets.put("jc_type", "new_version");
		sheets.putAll(this.readTable1Sheet1(file));
		sheets.putAll(this.readTable2Sheet1(file));
		sheets.putAll(this.readTable1Sheet2(file));
		sheets.putAll(this.readTable1Sheet3(file));
		
		return sheets;
		}catch(Exception e){
			Map error = new HashMap<>();
			error.put("type", "File Type Mismatch");
			error.put("description", "Please Upload a Valid Job Card");
			error.put("column", "-");
			JSONObject error1 = new JSONObject();
			error1.putAll(error);
			ArrayList newArr = new ArrayList();
			newArr.add(error1);
		    errorList.add(newArr);
			return allsheet;
		}
	}

	/**
	 * Reads the header block and size matrix of the "RM Chart - Merch" sheet into the nested shape
	 * the report and mapper code look up, such as size_matrix_main.s_matrix_main and
	 * emb_details.embellishment_type.1st. The workbook is loaded from a stream closed right after,
	 * while TableReader is given the File itself.
	 */
	public HashMap readTable1Sheet1(File file) throws IOException {
		InputStream newfile = new FileInputStream(file);
		TableReader tableReader = new TableReader(file);
		XSSFWorkbook wb = new XSSFWorkbook(newfile);
		newfile.close();
		int sheet0_no = wb.getSheetIndex("RM Chart - Merch");
		XSSFSheet sheet0 = wb.getSheetAt(sheet0_no);

		// table1part1 keys come from the column-B labels lowercased with spaces turned into
		// underscores, and values come from column D trimmed; "Style Name" becomes style_name.
		HashMap table1part1 = new HashMap();
		HashMap table1partusers = new HashMap();
		HashMap table1partemb = new HashMap();
		HashMap hashout = new HashMap();
		HashMap sizeMatrix = new HashMap();
		
		//for Sheet1 Table1 Part1
		table1part1.put((this.getValue(sheet0.getRow(0).getCell(1)).toString().toLowerCase()).replace(" ", "_"),
				this.getValue(sheet0.getRow(0).getCell(3)).toString().trim());
		table1part1.put((this.getValue(sheet0.getRow(1).getCell(1)).toString().toLowerCase()).replace(" ", "_"),
				this.getValue(sheet0.getRow(1).getCell(3)).toString().trim());
		table1part1.put((this.getValue(sheet0.getRow(2).getCell(1)).toString().toLowerCase()).replace(" ", "_"),
				this.getValue(sheet0.getRow(2).getCell(3)).toString().trim());
		table1part1.put((this.getValue(sheet0.getRow(3).getCell(1)).toString().toLowerCase()).replace(" ", "_"),
				this.getValue(sheet0.getRow(3).getCell(3)).toString().trim());
		table1part1.put((this.getValue(sheet0.getRow(4).getCell(1)).toString().toLowerCase()).replace(" ", "_"),
				this.getValue(sheet0.getRow(4).getCell(3)).toString().trim());

		// category has a fixed key and comes from H1. The next entry takes its key from the label
		// in F2 and its value from H2.
		table1part1.put("category",this.getValue(sheet0.getRow(0).getCell(7)).toString().trim());
		table1part1.put((this.getValue(sheet0.getRow(1).getCell(5)).toString().toLowerCase()).replace(" ", "_"),
				this.getValue(sheet0.getRow(1).getCell(7)).toString().trim());
		
		//for Sheet1 Table1 Part1
		hashout.put("task_profile", table1part1);
		// The same map object is stored as both task_profile and profile, so a change made through
		// one key shows under the other.
		hashout.put("profile", table1part1);
		
		//for Sheet1 Table1 Part2
		table1partusers.put("merchant_name", this.getValue(sheet0.getRow(3).getCell(7)));
		// User and embellishment values are stored as getValue returns them, untrimmed and keeping
		// Boolean where the cell is boolean.
		table1partusers.put("garment_tech_name", this.getValue(sheet0.getRow(4).getCell(7)));
		
		hashout.put("task_users", table1partusers);
		
		//for Sheet1 Table1 Part4 
		table1partemb.put("kit_received_date", this.getValue(sheet0.getRow(0).getCell(11)));
		// The embellishment values come from column L (index 11), rows 1 to 5: kit date, three
		// embellishment types, then requested date.
		HashMap tempemb = new HashMap();
		tempemb.put("1st", this.getValue(sheet0.getRow(1).getCell(11)));
		tempemb.put("2nd", this.getValue(sheet0.getRow(2).getCell(11)));
		tempemb.put("3rd", this.getValue(sheet0.getRow(3).getCell(11)));
		table1partemb.put("embellishment_type", tempemb);
		table1partemb.put("customer_requested_date", this.getValue(sheet0.getRow(4).getCell(11)));

		hashout.put("emb_details", table1partemb);
		
		
		//for Sheet1 Table1 Part4 
		String[][] sizeMatrixMainColumns = { { "2XS"}, { "XS" }, { "S" }, { "M" }, { "L" }, { "XL" }, { "2XL" }, { "3XL" } };

		String[][] sizeMatrixMainRows = { { "Size" }, { "Customer Required QTY" }, { "Factory Sample QTY" },
				{ "Cut Panel requirement" } };

		TableConf tableConf3 = TableConfigFactory.getTableConfig("row", sizeMatrixMainRows, 5, 1, 3, 10);
		// On success the rows become s_matrix_main, the list GenerateExcelReportService writes to
		// Sheet-1. On error that key is left out, and the first data entry, which must be a
		// HashMap, gets its row or column label prefixed with its location; "Size" becomes "Field
		// -> Size , In Page -> RM Chart - Merch  , Table-> Size Matrix (Main)". getErrors is then
		// appended.
		Table table3 = tableReader.getData(tableConf3, sheet0_no);
		if (table3.isSuccess()) {
			sizeMatrix.put("s_matrix_main", (Object) table3.getData());
		} else if (table3.isError()) {
			if (((HashMap) table3.getData().get(0)).containsKey("row")) {
				String originalVal = (String) ((HashMap) table3.getData().get(0)).get("row");
				String modifiedVal = "Field -> " + originalVal
						+ " , In Page -> RM Chart - Merch  , Table-> Size Matrix (Main)";
				((HashMap) table3.getData().get(0)).put("row", modifiedVal);

			} else if (((HashMap) table3.getData().get(0)).containsKey("column")) {
				String originalVal = (String) ((HashMap) table3.getData().get(0)).get("column");
				String modifiedVal = "Field -> " + originalVal
						+ " , In Page -> RM Chart - Merch  , Table-> Size Matrix (Main)";
				((HashMap) table3.getData().get(0)).put("column", modifiedVal);
			}
			this.errorList.add((Object)table3.getErrors());
		}
		// Totals come from L7, M7 and O7 to O9 whatever the table outcome. The key aditional_qty
		// must keep the spelling JobCardMapper's path expects.
		sizeMatrix.put("total", this.getValue(sheet0.getRow(6).getCell(11)));
		sizeMatrix.put("test_cut_requirement", this.getValue(sheet0.getRow(6).getCell(12)));
		HashMap qtytoplan = new HashMap();
		qtytoplan.put("required_qty", this.getValue(sheet0.getRow(6).getCell(14)));
		qtytoplan.put("aditional_qty", this.getValue(sheet0.getRow(7).getCell(14)));
		qtytoplan.put("total_qty", this.getValue(sheet0.getRow(8).getCell(14)));
		sizeMatrix.put("qty_to_plan", qtytoplan);
		hashout.put("size_matrix_main", sizeMatrix);
		return hashout;

	}

	/**
	 * Reads the Basic Fabric Details table of the merch sheet after checking its fixed title
	 * cells. It returns the table under sheets_pro beside the fixed hasEmbellishment and
	 * countEmbellishment values.
	 */
	public HashMap readTable2Sheet1(File file) throws IOException {
		InputStream newfile = new FileInputStream(file);
		TableReader tableReader = new TableReader(file);
		XSSFWorkbook wb = new XSSFWorkbook(newfile);
		newfile.close();
		int sheet0_no = wb.getSheetIndex("RM Chart - Merch");
		XSSFSheet sheet0 = wb.getSheetAt(sheet0_no);

		// embellistment Table
		HashMap embellisment_Sheet1 = new HashMap();

		embellisment_Sheet1.put("hasEmbellishment", "false");
		embellisment_Sheet1.put("countEmbellishment", 8);

		// Expects "Basic Fabric Details" in B46 and "Sl" in B47; a mismatch is only recorded.
		this.hardCodeValidator(sheet0, new Object[][] { { 45, 1, "Basic Fabric Details" }, { 46, 1, "Sl" } });
		// Finds the header rows by label, searching column B from row 40 down. hc[0] (row of "Sl")
		// and hc[6] (row of "Total BOM value($)") are then passed to the table configuration
		// instead of fixed numbers, so a label that is not found passes 0.
		int hc[] = this.rowHeaderValidator(sheet0, 40, 1,
				new String[] { "Sl", "Part Description", "Part Name", "Fabric Description", "Fit allowance",
						"Consumption /piece", "Total BOM value($)" });

		String columnsFabric[][] = { { "A" }, { "Sl" }, { "B" }, { "Part Description" }, { "C" }, { "Part Name" },
				{ "Fabric Description" }, { "E" }, { "Size Set" }, { "F" }, { "Fit allowance" }, { "G" },
				{ "Consumption /piece" }, { "H" }, { "Rate" }, { "I" }, { "BOM value($)" }, { "J" }, { "Supplier" } };

		TableConf tableConf2 = TableConfigFactory.getTableConfig("row", columnsFabric, hc[0], 1, 9, hc[6]);
		Table table2 = tableReader.getData(tableConf2, sheet0_no);
		if (table2.isSuccess()) {
			// sheets_pro is set only on success. On error the key is absent, and the first data
			// entry's label is rewritten with this table's location before getErrors is appended.
			embellisment_Sheet1.put("sheets_pro", table2.getData());
			Logger.getLogger(JobCardNewSheetReader.class).info("============================>sheets_pro success");

		} else if (table2.isError()) {
			Logger.getLogger(JobCardNewSheetReader.class).info("============================>sheets_pro error");

			if (((HashMap) table2.getData().get(0)).containsKey("row")) {
				String originalVal = (String) ((HashMap) table2.getData().get(0)).get("row");
				String modifiedVal = "Field -> " + originalVal
						+ " , In Page -> RM Chart - Merch  ,  Table-> Basic Fabric Details(Sheet 1)";
				((HashMap) table2.getData().get(0)).put("row", modifiedVal);
			} else if (((HashMap) table2.getData().get(0)).containsKey("column")) {
				String originalVal = (String) ((HashMap) table2.getData().get(0)).get("column");
				String modifiedVal = "Field -> " + originalVal
						+ " , In Page -> RM Chart - Merch  ,  Table-> Basic Fabric Details(Sheet 1)";
				((HashMap) table2.getData().get(0)).put("column", modifiedVal);
			}
			this.errorList.add((Object)table2.getErrors());
			Logger.getLogger(JobCardNewSheetReader.class).info("============================>sheets_pro not a empty");
		}
		return embellisment_Sheet1;

	}
	/**
	 * Reads the Fabrics table from the sheet at position 1, chosen by index rather than name, so
	 * the workbook's sheet order matters.
	 */
	public HashMap readTable1Sheet2(File file) throws IOException {
		TableReader tableReader = new TableReader(file);

		// Sheet 2 Table 1
		HashMap output_sheet2 = new HashMap();
		HashMap embellisment_Sheet2_1 = new HashMap();

		embellisment_Sheet2_1.put("hasEmbellishment", "false");
		embellisment_Sheet2_1.put("countEmbellishment", 8);
		// The inner map is placed in the output before the table is read. sheets_pro added to it
		// afterwards still appears, because the output holds the same object.
		output_sheet2.put("report_details_emb", embellisment_Sheet2_1);

		String columnsFabric_s2[][] = { { "A" }, { "Item no." }, { "B" }, { "Part & Description" }, { "C" },
				{ "M/C/Oth" }, { "D" }, { "NT" }, { "E" }, { "Gauge" }, { "F" }, { "GSM" }, { "G" },
				{ "Consumption/ pc" }, { "H" }, { "Basic Quote Rate" }, { "I" }, { "Dev Quote Rate" }, { "J" },
				{ "Total Cost / Piece" }, { "K" }, { "Total Value ($)" } };

		TableConf tableConf3 = TableConfigFactory.getTableConfig("row", columnsFabric_s2, 8, 1, 8, 55);
		Table table3 = tableReader.getData(tableConf3, 1);
		if (table3.isSuccess()) {
			embellisment_Sheet2_1.put("sheets_pro", (Object) table3.getData());
		} else if (table3.isError()) {

			if (((HashMap) table3.getData().get(0)).containsKey("row")) {
				String originalVal = (String) ((HashMap) table3.getData().get(0)).get("row");
				String modifiedVal = "Field -> " + originalVal
						+ " , In Page -> RM Chart - Garm   , Table-> Fabrics (Sheet 2)";
				((HashMap) table3.getData().get(0)).put("row", modifiedVal);
			} else if (((HashMap) table3.getData().get(0)).containsKey("column")) {
				String originalVal = (String) ((HashMap) table3.getData().get(0)).get("column");
				String modifiedVal = "Field -> " + originalVal
						+ " , In Page -> RM Chart - Garm   , Table-> Fabrics (Sheet 2)";
				((HashMap) table3.getData().get(0)).put("column", modifiedVal);
			}
			this.errorList.add((Object)table3.getErrors());
		}
		return output_sheet2;

	}

	/**
	 * Reads the Trims and Accessories table from the sheet at position 2. fr_tab1_data holds
	 * getData in either outcome, with status details under report_details_trims.
	 */
	public HashMap readTable1Sheet3(File file) throws IOException {
		TableReader tableReader = new TableReader(file);

		// Sheet 3 Table 1
		HashMap sheet_trims = new HashMap();
		HashMap trims1Infos = new HashMap();

		String columnsFabric_s3[][] = { { "A" }, { "ITEM" }, { "B" }, { "Part_Description" }, { "C" }, { "Part_Name" },
				{ "D" }, { "Garment_Colour" }, { "E" }, { "Size_Set" }, { "F" }, { "Consumption" }, { "G" }, { "Rate" },
				{ "H" }, { "BOM_value" }, { "I" }, { "Genuine_or_Flocking" } };

		TableConf tableConf4 = TableConfigFactory.getTableConfig("row", columnsFabric_s3, 8, 1, 8, 25);
		Table table4 = tableReader.getData(tableConf4, 2);
		// status is the string "true" or "false", and on error the entry also carries getError.
		if (table4.isSuccess()) {
			trims1Infos.put("status", "true");
			trims1Infos.put("count", 1);
			trims1Infos.put("auto_numbers", "false");
		} else if (table4.isError()) {
			if (((HashMap) table4.getData().get(0)).containsKey("row")) {
				String originalVal = (String) ((HashMap) table4.getData().get(0)).get("row");
				String modifiedVal = "Field -> " + originalVal
						+ " , In Page -> RM Chart - Garm  , Table-> Trims and Accessories (Sheet 3)";
				((HashMap) table4.getData().get(0)).put("row", modifiedVal);
			} else if (((HashMap) table4.getData().get(0)).containsKey("column")) {
				String originalVal = (String) ((HashMap) table4.getData().get(0)).get("column");
				String modifiedVal = "Field -> " + originalVal
						+ " , In Page -> RM Chart - Garm  , Table-> Trims and Accessories (Sheet 3)";
				((HashMap) table4.getData().get(0)).put("column", modifiedVal);
			}
			this.errorList.add((Object)table4.getErrors());
			trims1Infos.put("status", "false");
			trims1Infos.put("count", 0);
			trims1Infos.put("error", table4.getError());
		}
		trims1Infos.put("count", 1);
		trims1Infos.put("auto_numbers", "false");
		sheet_trims.put("report_details_trims", trims1Infos);
		sheet_trims.put("fr_tab1_data", table4.getData());
		return sheet_trims;
	}

}
