/*
 * Builds a downloadable .xlsx report from a job card fetched through JobCardDAO, or hands back the
 * file name already stored under output_file. Sheet-1 gets a title cell, a header row and one row
 * per size-matrix entry; generateSheetData then adds one sheet per entry of
 * size_matrix_main.process_item and of trims.process_item. The workbook and current sheet live in
 * fields, so generateSheetData only works after generateExcelReportService has created the
 * workbook in the same call. The result is the part of the configured path from "io" onward,
 * followed by either the file name or a message text.
 */
package com.solrizo.blz.services.nirmaana;

import com.google.inject.Inject;
import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.ResourceDAO;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GenerateExcelReportService {

	private JobCardDAO jobCardDAO;
	private ResourceDAO resourceDAO;

	/**
	 * Read from file_upload.io_path and joined to file names by plain concatenation, so the
	 * configured value needs a trailing separator for files to land inside the directory. It must
	 * also contain "io", since every return value is cut from that point.
	 */
	private String filePath;
	private String downloadableFile;
	/**
	 * Created fresh for each report. generateSheetData appends sheets to this same workbook and
	 * overwrites spreadsheet, so the two methods share state through these fields.
	 */
	private XSSFWorkbook workbook;
	private XSSFSheet spreadsheet;
	private XSSFRow row;
	private Cell cell;
	private CreationHelper createHelper;
	private CellStyle style;

	@Inject
	public GenerateExcelReportService(JobCardDAO jobCardDAO, ResourceDAO resourceDAO) {
		this.jobCardDAO = jobCardDAO;
		this.resourceDAO = resourceDAO;
		Config configuration = ConfigFactory.load();
		this.filePath = configuration.getString("file_upload.io_path");
		// Creates the output directory and any missing parents when the service is built; an
		// existing directory is left as is.
		new java.io.File(filePath).mkdirs();
	}

	public String generateExcelReportService(String id) {
		Document jobcard = jobCardDAO.getJobCardById(id);
		// A job card that already records a generated file is not rebuilt; its stored name is
		// returned with the path prefix.
		if (jobcard.containsKey("output_file")) {
			downloadableFile = jobcard.getString("output_file");
		} else {
			if (jobcard.containsKey("_id")) {
				if (jobcard.containsKey("size_matrix_main")) {
					Document sizeMain = (Document) jobcard.get("size_matrix_main");
					if (sizeMain.containsKey("process_item")) {
						// emb_details must be present here, since containsKey is called on it
						// without a presence check.
						Document embDetails = (Document) jobcard.get("emb_details");
						if (embDetails.containsKey("embellishment_type")) {
							Document process_item = (Document) sizeMain.get("process_item");
							Set key = process_item.keySet();

							// Parsed for Excel
							JSONParser parser = new JSONParser();

							// The whole card is turned into JSON text and parsed by json-simple,
							// so the size-matrix rows come back as JSONObject maps with string
							// keys.
							String text = jobcard.toJson();
							Object obj;
							try {
								obj = parser.parse(text);

								JSONObject jsonObject = (JSONObject) obj;
								// sheet1
								if (jobcard.containsKey("size_matrix_main")) {
									Document sizeMatrix = (Document) jobcard.get("size_matrix_main");
									if (sizeMatrix.containsKey("s_matrix_main")) {
										JSONArray sizeMatri = (JSONArray) ((JSONObject) jsonObject
												.get("size_matrix_main")).get("s_matrix_main");
										if (sizeMatri.toString() != "[]") {
											JSONObject user1 = null;
											// Column names come from the first row's keys with
											// "row" removed. Because user1 is that same first row,
											// its "row" entry is gone from the data too. With no
											// rows, four placeholder names give a header-only
											// sheet, as the data loop below runs zero times.
											if (sizeMatri.size() > 0) {
												user1 = (JSONObject) sizeMatri.get(0);
												user1.remove("row");
											} else {
												user1 = new JSONObject();
												user1.put("SIZE", "---");
												user1.put("CUSTOMER REQUIRED QTY", "---");
												user1.put("FACTORY SAMPLE QTY", "---");
												user1.put("CUT PANEL REQUIREMENT", "---");
											}

											String[] columns = (String[]) user1.keySet().toArray(new String[0]);

											workbook = new XSSFWorkbook();
											spreadsheet = workbook.createSheet("Sheet-1");
											row = spreadsheet.createRow(0);
											cell = row.createCell(0);
											// Cell A1 holds the value getJsonExcelValues returns
											// for "sheet1" and the column list as Arrays.toString
											// renders it, for example "[SIZE, XS]" for two
											// columns.
											cell.setCellValue(jobCardDAO.getJsonExcelValues("sheet1", Arrays.toString(columns)));
											Row headerRow = spreadsheet.createRow(1);
											// Row for Header
											int columnCount = 0;

											for (String valueOfColumns : columns) {
												Cell headerCell = headerRow.createCell(columnCount++);
												headerCell.setCellValue(valueOfColumns);
											}
											// Row for Data
											for (int i = 0; i < sizeMatri.size(); i++) {
												JSONObject user = (JSONObject) sizeMatri.get(i);
												// Entry i goes to sheet row i + 2, below title row 0
												// and header row 1; the third entry lands on row 4.
												Row dataRow = spreadsheet.createRow(i + 2);
												String[] ob = new String[columns.length];
												for (int j = 0; j < columns.length; j++) {
													String Val = columns[j];
													// Each row must carry every key of the first row. A
													// missing key makes get return null and toString
													// throw a NullPointerException, which the catch
													// below does not handle.
													ob[j] = user.get(Val).toString();
												}
												columnCount = 0;
												for (String valueOfColumns : ob) {
													Cell dataCell = dataRow.createCell(columnCount++);
													dataCell.setCellValue(valueOfColumns);
												}
											}
										} else {
											workbook = new XSSFWorkbook();
											spreadsheet = workbook.createSheet("Sheet-1");
										}
									} else {
										workbook = new XSSFWorkbook();
										spreadsheet = workbook.createSheet("Sheet-1");
									}
								}
								// sheet2
								this.generateSheetData(process_item, key);

								// sheet3
								Document trims = (Document) jobcard.get("trims");
								if (trims.containsKey("process_item")) {
									Document process_item_trims = (Document) trims.get("process_item");
									Set key_trims = process_item_trims.keySet();
									this.generateSheetData(process_item_trims, key_trims);
								}
								// The random UUID with its dashes stripped gives a 32-character
								// hex name, so each report is a new file. Try-with-resources
								// closes the stream even if the write fails.
								UUID uuid = UUID.randomUUID();
								String fileName = uuid.toString().replace("-", "");
								try (FileOutputStream fileOutputStream = new FileOutputStream(filePath + fileName + ".xlsx")) {
									workbook.write(fileOutputStream);
								}
								downloadableFile = fileName + ".xlsx";

							} catch (ParseException | IOException e) {
								// On a parse or write error, the returned text is a message built
								// from filePath split at its first "io" rather than a file name.
								downloadableFile = "Failed to create the File in the Expected Path "
										+ filePath.substring(0, filePath.indexOf("io")) + "output_excel_files/\" to \""
										+ filePath.substring(filePath.indexOf("io")) + jobcard.get("_id")
										+ ".xls\n Please check exist in path or file path incorrect.";
							}
						} else {
							downloadableFile = "Failed to Generate the Excel Report Please Wait Sometime ......";
						}
					} else {
						downloadableFile = "No Valid Values Found in the Job card for Generating Excel Report";
					}
				} else {
					downloadableFile = "No Valid Values Found in the Job card for Generating Excel Report";
				}
			} else {
				downloadableFile = "No Valid Jobcard Found, Please Retry Again ";
			}

		}

		// Every branch ends here, so messages as well as file names get the prefix. With filePath
		// "/srv/io/reports/", a new file comes back as "io/reports/" plus its 32-hex name and
		// ".xlsx".
		return filePath.substring(filePath.indexOf("io")) + downloadableFile;
	}

	// Writes one sheet per key: a header row of the section's field names and a row of its values
	public void generateSheetData(Document jobcard, Set props) {
		// Each key becomes a sheet name and must map to a nested Document. POI rejects a sheet
		// name already used in the workbook, such as a key that appears in both process_item and
		// trims.
		for (Object k : props) {
			Document values = (Document) jobcard.get(k.toString());
			String[] heads = values.keySet().toArray(new String[0]);
			// keySet and values of the same map iterate in matching order, so column j of the data
			// row sits under header j.
			Object[] ob = values.values().toArray();

			spreadsheet = workbook.createSheet(k.toString());
			Row headerRow = spreadsheet.createRow(0);
			// Row for Header
			int columnCount = 0;
			for (String valueOfColumns : heads) {
				Cell headerCell = headerRow.createCell(columnCount++);
				// Header text is the inner key trimmed, with underscores turned into spaces and
				// each word capitalized: "kit_received_date" becomes "Kit Received Date".
				headerCell.setCellValue(WordUtils.capitalize(valueOfColumns.trim().replace("_", " ")));
			}

			createHelper = workbook.getCreationHelper();
			style = workbook.createCellStyle();
			style.setDataFormat(createHelper.createDataFormat().getFormat("m/d/yy h:mm"));
			// Row for Data
			Row dataRow = spreadsheet.createRow(1);
			columnCount = 0;
			for (Object keysOfJsonObject : ob) {
				Cell dataCell = dataRow.createCell(columnCount++);

				// Only Double values become numeric cells, and Dates get the m/d/yy h:mm style.
				// Everything else, including Integer and null, is written as text through
				// String.valueOf, so null shows as "null".
				if (keysOfJsonObject instanceof Double) {
					dataCell.setCellValue(Double.parseDouble(keysOfJsonObject.toString()));
				} else if (keysOfJsonObject instanceof Date) {
					dataCell.setCellStyle(style);
					dataCell.setCellValue((Date) keysOfJsonObject);
				} else {
					dataCell.setCellValue(String.valueOf(keysOfJsonObject));
				}
			}
		}
	}

	public String getUploadedExcel(String id) {
		// Conversion and storage are done entirely by ResourceDAO; its returned text is passed
		// through unchanged.
		String jobcardid = resourceDAO.convertByteStreamToExcel(id);
		return jobcardid;
	}
}
