/*
 * Fills fixed cells on the first sheet of an existing .xlsx file with values from a job-card JSON
 * tree, then writes the workbook back over the same file. The constructor builds two tables that
 * map dotted JSON paths to zero-based row numbers. mapData applies the first table starting at
 * column 0, with row 26 for array and object values, and the second at column 48, with row 28.
 * Every target row must already exist in the template, because rows are fetched and never created.
 */
package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class JobCardMapper {
	File file;
	JsonNode dataJson;
	/**
	 * The outer key names a table, and only the inner path-to-row maps are used, so the outer
	 * names affect nothing but iteration order.
	 */
	private Map<String, Map<String, Integer>> dataMapping1;
	private Map<String, Map<String, Integer>> dataMapping2;

	public JobCardMapper(JsonNode dataJson, File file) {
		this.file = file;
		this.dataJson = dataJson;
		
		dataMapping1 = new HashMap<>();
		Map<String, Integer> table1Sheet1Mapping = new HashMap<>();
		// Row numbers are zero-based as in POI, so 25 is the sheet's 26th row. Paths follow key
		// names JobCardNewSheetReader builds, such as size_matrix_main.qty_to_plan.aditional_qty,
		// and must keep the same spelling to resolve.
		table1Sheet1Mapping.put("profile.business_division", 25);
		table1Sheet1Mapping.put("profile.season", 26);
		table1Sheet1Mapping.put("profile.style_name", 27);
		table1Sheet1Mapping.put("profile.customer", 28);
		table1Sheet1Mapping.put("profile.product_type", 29);
		table1Sheet1Mapping.put("profile.silhouette", 30);
		table1Sheet1Mapping.put("task_users.team_leader_name", 31);
		table1Sheet1Mapping.put("emb_details.kit_received_date", 32);
		table1Sheet1Mapping.put("emb_details.embellishment_type.1st", 33);
		table1Sheet1Mapping.put("emb_details.embellishment_type.2nd", 34);
		table1Sheet1Mapping.put("emb_details.embellishment_type.3rd", 35);
		table1Sheet1Mapping.put("emb_details.customer_requested_date", 36);
		table1Sheet1Mapping.put("size_matrix_main.total", 37);
		table1Sheet1Mapping.put("size_matrix_main.test_cut_requirement", 38);
		table1Sheet1Mapping.put("size_matrix_main.qty_to_plan.required_qty", 39);
		table1Sheet1Mapping.put("size_matrix_main.qty_to_plan.aditional_qty", 40);
		table1Sheet1Mapping.put("size_matrix_main.qty_to_plan.total_qty", 41);
		dataMapping1.put("table1Sheet1", table1Sheet1Mapping);

		dataMapping2 = new HashMap<>();
		Map<String, Integer> table2Sheet1Mapping = new HashMap<>();
		table2Sheet1Mapping.put("task_users.merchant_name", 107);
		table2Sheet1Mapping.put("task_users.garment_tech_name", 108);
		table2Sheet1Mapping.put("task_profile.sample_type", 109);
		table2Sheet1Mapping.put("task_profile.category", 110);
		table2Sheet1Mapping.put("rm_chart.total_bom_value", 111);
		dataMapping2.put("table2Sheet1", table2Sheet1Mapping);
	}

	public File mapData() throws IOException {
		FileInputStream fs = new FileInputStream(this.file);
		XSSFWorkbook wb = new XSSFWorkbook(fs);
		// The input stream is closed once the workbook is in memory, which lets the same file be
		// reopened for writing below.
		fs.close();
		mapASheet(wb.getSheetAt(0), dataMapping1, 0, 26);
		// Both tables write to sheet 0 and are kept apart by their starting columns (0 and 48) and
		// their header rows (26 and 28).
		mapASheet(wb.getSheetAt(0), dataMapping2, 48, 28);

		FileOutputStream fileOut = new FileOutputStream(this.file);
		wb.write(fileOut);
		fileOut.close();
		wb.close();

		return this.file;
	}

	/**
	 * A scalar goes to its mapped row at columnIndex. An array fills the headerIndex row: three
	 * items at column 0 fill columns 0–2, then the column moves to 3 and the row moves down one.
	 * From an object, only the field named like the last path segment is written. These shifts
	 * carry over to later arrays and objects, whose order is the HashMap's; a scalar always goes to
	 * the starting column.
	 */
	public void mapASheet(XSSFSheet sheet, Map<String, Map<String, Integer>> dataMapping, int columnIndex,
			int headerIndex) {
		// Kept apart from columnIndex, which array and object values advance, so scalars stay in
		// the starting column.
		int scalarColumn = columnIndex;

		for (Entry<String, Map<String, Integer>> entry : dataMapping.entrySet()) {
			Map<String, Integer> subDataMapping = entry.getValue();
			for (Entry<String, Integer> entry2 : subDataMapping.entrySet()) {
				JsonNode subJsonNode = this.dataJson;
				// The dot is escaped because split takes a regular expression.
				String[] pathSegments = entry2.getKey().split("\\.");
				String lastSegment = pathSegments[pathSegments.length - 1];

				for (String segment : pathSegments) {
					// path never returns null. An absent segment yields a missing node, which is
					// neither array nor object, so it falls to the scalar branch and writes empty
					// text.
					subJsonNode = subJsonNode.path(segment);
				}
				// The mapped row is used only by the scalar branch; array and object values go to
				// the headerIndex row instead.
				XSSFRow row = sheet.getRow(entry2.getValue());
				if (subJsonNode.isArray()) {
					for (int i = 0; i < subJsonNode.size(); i++) {
						row = sheet.getRow(headerIndex);
						XSSFCell cell = row.createCell(columnIndex + i);
						// JSON null items are written as a single space rather than left empty.
						String value = subJsonNode.path(i).isNull() ? " " : subJsonNode.path(i).asText();
						cell.setCellValue(value);
					}
					columnIndex += subJsonNode.size();
					headerIndex++;
				}
				else if (subJsonNode.isObject()) {
					Iterator<Entry<String, JsonNode>> json = subJsonNode.fields();
					while (json.hasNext()) {
						Entry<String, JsonNode> obj = json.next();
						if (obj.getKey().equals(lastSegment)) {
							row = sheet.getRow(headerIndex);
							XSSFCell cell = row.createCell(columnIndex);
							String value = obj.getValue().isNull() ? " " : obj.getValue().asText();
							cell.setCellValue(value);
							columnIndex += 1;
							headerIndex++;
						}
					}
				} 
				else {
					XSSFCell cell = row.createCell(scalarColumn);
					String value = subJsonNode.isNull() ? " " : subJsonNode.asText();
					cell.setCellValue(value);
				}
			}
		}
	}

}
