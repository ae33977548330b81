/*
 * Turns an uploaded legacy .xls batch card into a BSON Document. read opens the workbook and calls
 * readBcSheet, which finds the "BatchCard" sheet and reads the card in two ways. Labelled single
 * values are found by searching for their label text and go into the general, other and dye
 * sub-documents. Four tables are read from fixed row and column positions. validateAndFormatResult
 * then wraps the document, the collected errors and a cleaned file name into a
 * DocumentReaderResult. Missing-value and missing-table errors are added to the errors field as
 * they are found, so the list is complete only after read returns, and it keeps growing if read is
 * called again on the same reader.
 */
package com.solrizo.blz.services.fileupload.batchCard;

import com.solrizo.blz.services.fileupload.DocumentReaderFactory;
import com.solrizo.blz.services.fileupload.ExcelDocumentReader;
import com.solrizo.blz.utils.CommonMethods;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.bson.Document;

/**
 * Extends ExcelDocumentReader, which supplies the getValue and createErrorDoc calls used here to
 * turn a cell into a value and to build error entries.
 */
public class BatchCardReader extends ExcelDocumentReader {
    /**
     * Keys of the stored document. These are the sub-document names, plus SYS_TASK_PROFILE, the
     * key under which the yarn table's item name is kept while its headers are walked.
     */
    static final String SYS_TASK_PROFILE = "task_profile";
    static final String SYS_GENERAL_INFO = "general_info";
    static final String SYS_OTHER_INFO = "other_info";
    static final String SYS_DYE_INFO = "dye_info";
    static final String BATCH_CARD_SHEET_NAME="BatchCard";
    
    /**
     * Keys for the four table lists and, below, for each labelled value stored inside
     * general_info, other_info and dye_info.
     */
    static final String SYS_YARN_INFO     	            = "yarn_info";           
    static final String SYS_KNITTING_INFO     	        = "knitting_info";       
    static final String SYS_PROCESS_INFO     	        = "process_info";        
    static final String SYS_PRESETTING_AND_FINISHING_INFO     	= "presetting_and_finishing_info";
    static final String SYS_PRODUCTION_ORDER = "production_order";
    static final String SYS_SALES_ORDER_NO = "sales_order_no";
    static final String SYS_CUSTOMER_SHIP_TO_PART = "customer_ship_to_part";
    static final String SYS_CUSTOMER_REF_NO = "customer_ref_no";
    static final String SYS_WT_PER_SQM = "wt_per_sqm";
    static final String SYS_EXP_FINISHED_LENGTH = "exp_finished_length";
    static final String SYS_D_F_MATERIAL = "d_f_material";
    static final String SYS_DESCRIPTION = "description";
    static final String SYS_GREIGE_MATERIAL = "greige_material";
    static final String SYS_SHADE_NO = "shade_no";
    static final String SYS_OTD_CAT = "otd_cat";
    static final String SYS_LINEAR_LEN = "linear_len";
    static final String SYS_GREIGE_LOT = "greige_lot";
    static final String SYS_LOT_COMMENT = "lot_comment";
    static final String SYS_COLOR_APPROVAL_COMMENT = "color_approval_comment";
    static final String SYS_BEFORE_FINISH ="before_finish";
static final String SYS_AFTER_FINISH ="after_finish";
static final String SYS_RE_PROCESSING ="re_processing";
static final String SYS_SCALLOPING ="scalloping";
static final String SYS_CUTTING ="cutting";
static final String SYS_INSPECTION ="inspection";
static final String SYS_PHYSICAL_LAB_APPROVAL ="physical_lab_approval_and_comments";
static final String SYS_EXP_START_DATE               = "exp_start_date";  
static final String SYS_D_F_OUT_DATE                 = "d_f_out_date";    
static final String SYS_SCALLOP_IN_PLN               = "scallop_in_pln";  
static final String SYS_DELIVERY_DATE                = "delivery_date";   
static final String SYS_DYE_MC                       = "dye_mc";          
static final String SYS_NO_OF_ROLLS                  = "no_of_rolls";     
static final String SYS_EXP_WT                       = "exp_wt";          
static final String SYS_ISSUED_WT                    = "issued_wt";      

static final String SYS_WT_AFTER_PRESET              = "wt_after_preset"; 
static final String SYS_WT_AFTER_FINISHING           = "wt_after_finishing";

    /**
     * Label texts looked up in the sheet. getExcelValue compares them with cell text using exact
     * equals, so case, spaces and punctuation must match the template: "Exp Wt(Kg)" does not match
     * "Exp Wt (Kg)". Each label is also the error code and the message prefix when its value is
     * missing.
     */
    static final String PRODUCTION_ORDER = "Production order";
    static final String SALES_ORDER_NO = "Sales order No.";
    static final String CUSTOMER_SHIP_TO_PART = "Customer/Ship to party";
    static final String CUSTOMER_REF_NO = "Customer ref No.";
    static final String WT_PER_SQM = "Wt per SQM";
    static final String EXP_FINISHED_LENGTH = "Exp. finished length";
    static final String D_F_MATERIAL = "D&F Material";
    static final String DESCRIPTION = "Description";
    static final String GREIGE_MATERIAL = "Greige material";
    static final String SHADE_NO = "Shade no";
    static final String OTD_CAT = "OTD cat.";
    static final String LINEAR_LEN = "Linear len";
    static final String GREIGE_LOT = "Greige lot";
    static final String LOT_COMMENT = "Lot comment";
    static final String COLOR_APPROVAL_COMMENT = "Color approval comments";
    static final String BEFORE_FINISH ="Before finish";
static final String AFTER_FINISH ="After finish";
static final String RE_PROCESSING ="Re-processing";
static final String SCALLOPING ="Scalloping";
static final String CUTTING ="Cutting";
static final String INSPECTION ="Inspection";
static final String PHYSICAL_LAB_APPROVAL ="Physical lab approval and comments";
static final String EXP_START_DATE = "Exp. Start date";
static final String D_F_OUT_DATE              = "D&F Out date";  
static final String SCALLOP_IN_PLN            = "Scallop in PLN";
static final String DELIVERY_DATE             = "Delivery date";
static final String DYE_MC                    = "Dye M/C";
static final String NO_OF_ROLLS               = "No of rolls";
static final String EXP_WT                    = "Exp Wt(Kg)";
static final String ISSUED_WT                 = "Issued Wt(Kg)";
static final String WT_AFTER_PRESET           = "Wt after preset ( Kg)"; 
static final String WT_AFTER_FINISHING        = "Wt after finishing(Kg)"; 


/**
 * Used as the key, and so as the error code, when a table's item name cell is read at a fixed
 * position.
 */
static final String YARN_INFO            = "yarn_info";
static final String KNITTING_INFO        = "knitting_info";
static final String PROCESS_INFO         = "process_info";
static final String PRESETTING_AND_FINISHING_INFO = "presetting_and_finishing_info";

    /**
     * Keys of the metadata stored at the top level of every batch card document.
     */
    static final String SYS_DATETIME   = "datetime";
    static final String SYS_TENANT     = "tenant_id";
    static final String SYS_FACTORY    = "factory_id";
    static final String SYS_USER       = "user";
    static final String SYS_FILE_TYPE  = "file_type";
    private String EX_BC_HEADER;
    private File file;
    private String fileName;
    private String user;
    private String tenant;
    private String factory;
    
    /**
     * Errors collected while reading. getErrors hands out this list itself, so callers also see
     * entries added later.
     */
    private ArrayList<Document> errors;
    private ArrayList<Document> warnings;
    
    public BatchCardReader(File file, String fileName,
            String user, String tenant, String factory) {
        // Only stores the arguments; the file is not opened until read is called.
        this.file = file;
        this.fileName = fileName;
        this.user = user;
        this.tenant = tenant;
        this.factory = factory;
        this.EX_BC_HEADER = "gggggg";
        this.errors = new ArrayList<>();
        this.warnings = new ArrayList<>();
    }
   
    @Override
    public DocumentReaderResult read() {
        
         DocumentReaderResult result = null;
        
        // Resources close in reverse order: workbook, POIFS file system, then the stream. HSSF
        // reads only the OLE2 .xls format, so an .xlsx file or a missing file fails here and ends
        // in the catch below with code 002 and the exception message.
        try(FileInputStream is = new FileInputStream(this.file);
            POIFSFileSystem fileSystem = new POIFSFileSystem(is);
            HSSFWorkbook workbook = new HSSFWorkbook(fileSystem);){
			
            Document doc = readBcSheet(workbook);
            
            
            // readBcSheet returns null on any failure inside it, for example when there is no
            // sheet named BatchCard; that case gets code 001.
            if(doc == null){
                ArrayList<Document> error = new ArrayList<>();
                error.add(createErrorDoc("001", "Error reading Excel file", "bc_excel_reader"));
                // This error entry lives only in the returned result's own list and is not added
                // to this.errors.
                result = new DocumentReaderResult(null, error, "bc_excel_reader"); 
			}else{
                result = validateAndFormatResult(doc);
			}
            
        }catch(Exception ex){
            System.err.println("Exception reading BatchCard! "+ex.getMessage());
            ArrayList<Document> error = new ArrayList<>();
            error.add(createErrorDoc("002", ex.getMessage()));
            result = new DocumentReaderResult(null, error, "bc_excel_reader"); 
		}
        return result;
    }


    /**
     * Read the main worksheet and populate the current document accordingly
     * @param workbook reference to the current work book
     * @return the batch card document, or null if the sheet could not be read
     */
    private Document readBcSheet(HSSFWorkbook workbook){
        Document doc = new Document();
        // Any exception below is caught and turns into a null result. This includes the null that
        // getSheet returns when no sheet is named exactly BatchCard, because the first label
        // search then iterates a null sheet.
        try{
            // Get the batch card sheet from the workbook
            HSSFSheet sheet = workbook.getSheet(BATCH_CARD_SHEET_NAME);
            
            doc.append(SYS_FILE_TYPE, DocumentReaderFactory.EX_BATCHCARD);
            // Read time as epoch milliseconds, stored next to the caller's tenant, factory and
            // user.
            doc.append(SYS_DATETIME, new Date().getTime());
            doc.append(SYS_TENANT, this.tenant);
            doc.append(SYS_FACTORY, this.factory);
            doc.append(SYS_USER, this.user);

            Document generalInfo = new Document();
            // Every label except Sales order No. and Description is mandatory. An empty value is
            // still stored as "" and adds a "<label> is missing!" error, so a missing field never
            // stops the read.
            generalInfo.append(SYS_PRODUCTION_ORDER, this.getExcelValue(PRODUCTION_ORDER, generalInfo, sheet, true));
			generalInfo.append(SYS_SALES_ORDER_NO, this.getExcelValue(SALES_ORDER_NO, generalInfo, sheet, false));
            generalInfo.append(SYS_CUSTOMER_SHIP_TO_PART, this.getExcelValue(CUSTOMER_SHIP_TO_PART, generalInfo, sheet, true)); 
            generalInfo.append(SYS_CUSTOMER_REF_NO, this.getExcelValue(CUSTOMER_REF_NO, generalInfo, sheet, true));
            generalInfo.append(SYS_WT_PER_SQM, this.getExcelValue(WT_PER_SQM, generalInfo, sheet, true));
            generalInfo.append(SYS_EXP_FINISHED_LENGTH, this.getExcelValue(EXP_FINISHED_LENGTH, generalInfo, sheet, true));
			generalInfo.append(SYS_D_F_MATERIAL, this.getExcelValue(D_F_MATERIAL, generalInfo, sheet, true));
       
             generalInfo.append(SYS_DESCRIPTION, this.getExcelValue(DESCRIPTION, generalInfo, sheet, false));
			 generalInfo.append(SYS_GREIGE_MATERIAL, this.getExcelValue(GREIGE_MATERIAL, generalInfo, sheet, true));
			 generalInfo.append(SYS_SHADE_NO, this.getExcelValue(SHADE_NO, generalInfo, sheet, true));
             generalInfo.append(SYS_OTD_CAT, this.getExcelValue(OTD_CAT, generalInfo, sheet, true));
			 generalInfo.append(SYS_LINEAR_LEN, this.getExcelValue(LINEAR_LEN, generalInfo, sheet, true));
			 generalInfo.append(SYS_GREIGE_LOT, this.getExcelValue(GREIGE_LOT, generalInfo, sheet, true));
             generalInfo.append(SYS_LOT_COMMENT, this.getExcelValue(LOT_COMMENT, generalInfo, sheet, true));
			 generalInfo.append(SYS_COLOR_APPROVAL_COMMENT, this.getExcelValue(COLOR_APPROVAL_COMMENT, generalInfo, sheet, true));

       Document otherInfo = new Document();
		
             otherInfo.append(SYS_BEFORE_FINISH, this.getExcelValue(BEFORE_FINISH, otherInfo, sheet, true));
			 otherInfo.append(SYS_AFTER_FINISH, this.getExcelValue(AFTER_FINISH, otherInfo, sheet, true));
			 otherInfo.append(SYS_RE_PROCESSING, this.getExcelValue(RE_PROCESSING, otherInfo, sheet, true));
			 otherInfo.append(SYS_SCALLOPING, this.getExcelValue(SCALLOPING, otherInfo, sheet, true));
			 otherInfo.append(SYS_CUTTING, this.getExcelValue(CUTTING, otherInfo, sheet, true));
			 otherInfo.append(SYS_INSPECTION, this.getExcelValue(INSPECTION, otherInfo, sheet, true));
			 otherInfo.append(SYS_PHYSICAL_LAB_APPROVAL, this.getExcelValue(PHYSICAL_LAB_APPROVAL, otherInfo, sheet, true));

        Document dyeInfo = new Document();

            dyeInfo.append(SYS_EXP_START_DATE, this.getExcelValue(EXP_START_DATE, dyeInfo, sheet, true));
			 dyeInfo.append(SYS_D_F_OUT_DATE, this.getExcelValue(D_F_OUT_DATE, dyeInfo, sheet, true));
			 dyeInfo.append(SYS_SCALLOP_IN_PLN, this.getExcelValue(SCALLOP_IN_PLN, dyeInfo, sheet, true));
			 dyeInfo.append(SYS_DELIVERY_DATE, this.getExcelValue(DELIVERY_DATE, dyeInfo, sheet, true));
			 dyeInfo.append(SYS_DYE_MC, this.getExcelValue(DYE_MC, dyeInfo, sheet, true));
			 dyeInfo.append(SYS_NO_OF_ROLLS, this.getExcelValue(NO_OF_ROLLS, dyeInfo, sheet, true));
             dyeInfo.append(SYS_EXP_WT, this.getExcelValue(EXP_WT, dyeInfo, sheet, true));
			 dyeInfo.append(SYS_ISSUED_WT, this.getExcelValue(ISSUED_WT, dyeInfo, sheet, true));
			 dyeInfo.append(SYS_WT_AFTER_PRESET, this.getExcelValue(WT_AFTER_PRESET, dyeInfo, sheet, true));
			 dyeInfo.append(SYS_WT_AFTER_FINISHING, this.getExcelValue(WT_AFTER_FINISHING, dyeInfo, sheet, true));

            doc.append(SYS_GENERAL_INFO, generalInfo);
            doc.append(SYS_OTHER_INFO, otherInfo);
            doc.append(SYS_DYE_INFO, dyeInfo);

            // The tables come from fixed 0-based indices, so row index 4 is spreadsheet row 5,
            // unlike the labelled values above, which are found wherever the label sits. A table
            // whose item name cell is empty adds error B3 and is stored as an empty list.
            doc.append(SYS_YARN_INFO, getYarnInfoTable(sheet));
			doc.append(SYS_KNITTING_INFO, getKnittingInfoTable(sheet));
            doc.append(SYS_PROCESS_INFO, getProcessInfoTable(sheet));
			doc.append(PRESETTING_AND_FINISHING_INFO, presettingAndFinishingTable(sheet));
           
        }catch(Exception ex){
            System.err.println("Error reading BatchCard excel! "+ex.getMessage());
         return null;
        }
       
        return doc;
    }

   /**
    * Yarn table layout. The item name is at row index 4, column index 1, and the header texts are
    * at row 5 from column 4. There are three data rows, 6 to 8, each read over 36 columns (4 to
    * 39) into one Document keyed by the header text of the same column.
    */
   private ArrayList<Document> getYarnInfoTable(HSSFSheet sheet) {
        ArrayList<Document> listItems = new ArrayList<>();
        
        // Row indexes
        int itemNameRowIndex = 4;
        int propertyNameRowIndex = 5;
        int firstDataRowIndex = 6;
        
        // item
        Document itemProperties = new Document();
        String currItemName = this.getExcelValue(YARN_INFO, itemProperties, sheet, itemNameRowIndex, 1, true).toString();
        
        // An empty item name skips the whole table: the list comes back empty and error B3 is
        // recorded.
        if(currItemName!=null && !currItemName.equals("")){
            // header
            itemProperties.append(SYS_TASK_PROFILE, currItemName);
            // Header walk. Each step maps the converted header text to its column index and the
            // raw text to its merged width, then jumps by that width, so a merged header is
            // visited once. For example, a header merged over columns 4 to 6 maps its converted
            // name to 4 and its raw text to 3, and the next header is read at column 7.
            int currCellIndex = 4;
            String cellHeader = "";
            do{
                cellHeader = getExcelCellValue(sheet, propertyNameRowIndex, currCellIndex).toString();
                itemProperties.append(CommonMethods.replaceSpaceToUnderScore(cellHeader), currCellIndex);
                    int colspan = getCellMergeSize(sheet, propertyNameRowIndex, currCellIndex);
                    itemProperties.append(cellHeader, colspan);                                                  
                    currCellIndex += colspan;
            }while(cellHeader!=null && !cellHeader.equals(""));
            // The walk ends only after it has appended the first empty header, whose raw-text
            // entry has the key "" and is removed here.
            itemProperties.remove("");
           
            // data
                for(int row=firstDataRowIndex; row<=firstDataRowIndex+2; row++){
                    Document values = new Document();
                    
                    for(int i=0; i<36; i++){
                        int column = i+4;
                            // The property name is the header text in the same column.
                            String propertyName = CommonMethods.replaceSpaceToUnderScore(getExcelCellValue(sheet, propertyNameRowIndex, column).toString());


                        values.append(propertyName, this.getExcelCellValue(sheet, row, column));
                    }    
                listItems.add(values);    
                }    
        }else
            this.errors.add(createErrorDoc("B3", "Task profile is missing!", "excel-reader"));
       
        return listItems;
        
    }

    /**
     * Presetting and finishing table layout. The item name is at row index 27, column index 2, and
     * the headers are at row 28 from column 2. A single data row at 29 is read over 44 columns (2
     * to 45), so the list holds at most one Document.
     */
    private ArrayList<Document>  presettingAndFinishingTable(HSSFSheet sheet) {

    ArrayList<Document> listItems = new ArrayList<>();
            // Row indexes
            int itemNameRowIndex = 27;
            int propertyNameRowIndex = 28;
            int firstDataRowIndex = 29;
            
            // item
            Document itemProperties = new Document();
            String currItemName = this.getExcelValue(PRESETTING_AND_FINISHING_INFO, itemProperties, sheet, itemNameRowIndex, 2, true).toString() ;
            
            if(currItemName!=null && !currItemName.equals("")){
                // header
                int currCellIndex = 2;
                String cellHeader = "";
                do{
                    
                    // Each pass rereads the same three cells of the item name row, columns 2 to 4,
                    // and maps their converted text to the current column. Because append replaces
                    // an existing key, after the walk those keys hold the last column visited.
                    String firstColHeader = this.getExcelValue(PRESETTING_AND_FINISHING_INFO, itemProperties, sheet, itemNameRowIndex, 2, true).toString() ;
                    String secondColHeader = this.getExcelValue(PRESETTING_AND_FINISHING_INFO, itemProperties, sheet, itemNameRowIndex, 3, false).toString() ;
                    String thirdColHeader = this.getExcelValue(PRESETTING_AND_FINISHING_INFO, itemProperties, sheet, itemNameRowIndex, 4, false).toString() ;
                    
                    
                    cellHeader = getExcelCellValue(sheet, propertyNameRowIndex, currCellIndex).toString();
                    itemProperties.append(CommonMethods.replaceSpaceToUnderScore(firstColHeader), currCellIndex);
                    itemProperties.append(CommonMethods.replaceSpaceToUnderScore(secondColHeader), currCellIndex);
                    itemProperties.append(CommonMethods.replaceSpaceToUnderScore(thirdColHeader), currCellIndex);
                    
                        int colspan = getCellMergeSize(sheet, propertyNameRowIndex, currCellIndex);
                        itemProperties.append(cellHeader, colspan); 
                                     
                        currCellIndex += colspan;
                }while(cellHeader!=null && !cellHeader.equals(""));
                
                // Drops the raw-text entry of the empty header that ended the walk.
                itemProperties.remove("");
                
                // data
                int row = firstDataRowIndex;
                Document values = new Document();
                    
                // Keys come from the header row at the same column, as in the yarn table. Empty or
                // repeated header texts collapse onto one key, and the last value is kept.
                for(int i=0; i<44; i++){
                    int column = i+2;
                    String propertyName = CommonMethods.replaceSpaceToUnderScore(getExcelCellValue(sheet, propertyNameRowIndex, column).toString());



                    values.append(propertyName, getExcelCellValue(sheet, row, column));
                }//end for

                listItems.add(values);
            }else
                this.errors.add(createErrorDoc("B3", "Task profile is missing!", "excel-reader"));
        return listItems;    
 
    }

    /**
     * Same layout and header walk as the presetting table, one block higher. The item name is at
     * row index 22, the headers at 23, and one data row at 24 is read over 16 columns (2 to 17).
     */
    private ArrayList<Document> getProcessInfoTable(HSSFSheet sheet) {
		
        ArrayList<Document> listItems = new ArrayList<>();
        // Row indexes
        int itemNameRowIndex = 22;
        int propertyNameRowIndex = 23;
        int firstDataRowIndex = 24;
        
        // item
        Document itemProperties = new Document();
        String currItemName = this.getExcelValue(PROCESS_INFO, itemProperties, sheet, itemNameRowIndex, 2, true).toString() ;
        
        if(currItemName!=null && !currItemName.equals("")){
            // header
            int currCellIndex = 2;
            String cellHeader = "";
            do{
                
                String firstColHeader = this.getExcelValue(PROCESS_INFO, itemProperties, sheet, itemNameRowIndex, 2, true).toString() ;
                String secondColHeader = this.getExcelValue(PROCESS_INFO, itemProperties, sheet, itemNameRowIndex, 3, false).toString() ;
                String thirdColHeader = this.getExcelValue(PROCESS_INFO, itemProperties, sheet, itemNameRowIndex, 4, false).toString() ;
                
                
                cellHeader = getExcelCellValue(sheet, propertyNameRowIndex, currCellIndex).toString();
                itemProperties.append(CommonMethods.replaceSpaceToUnderScore(firstColHeader), currCellIndex);
                itemProperties.append(CommonMethods.replaceSpaceToUnderScore(secondColHeader), currCellIndex);
                itemProperties.append(CommonMethods.replaceSpaceToUnderScore(thirdColHeader), currCellIndex);
                
                    int colspan = getCellMergeSize(sheet, propertyNameRowIndex, currCellIndex);
                    itemProperties.append(cellHeader, colspan); 
                                 
                    currCellIndex += colspan;
            }while(cellHeader!=null && !cellHeader.equals(""));
            
            itemProperties.remove("");
            
            // data
            int row = firstDataRowIndex;
            Document values = new Document();
                
            for(int i=0; i<16; i++){
                int column = i+2;
                String propertyName = CommonMethods.replaceSpaceToUnderScore(getExcelCellValue(sheet, propertyNameRowIndex, column).toString());



                values.append(propertyName, getExcelCellValue(sheet, row, column));
            }//end for

            listItems.add(values);
        }else
            this.errors.add(createErrorDoc("B3", "Task profile is missing!", "excel-reader"));
    return listItems;
    
		
	}

	 /**
	  * Same layout and header walk as the presetting table. The item name is at row index 19, the
	  * headers at 20, and one data row at 21 is read over 18 columns (2 to 19).
	  */
	 private ArrayList<Document> getKnittingInfoTable(HSSFSheet sheet) {
		 
		 ArrayList<Document> listItems = new ArrayList<>();
          // Row indexes
          int itemNameRowIndex = 19;
          int propertyNameRowIndex = 20;
          int firstDataRowIndex = 21;
          
          // item
          Document itemProperties = new Document();
          String currItemName = this.getExcelValue(KNITTING_INFO, itemProperties, sheet, itemNameRowIndex, 2, true).toString() ;
          
          if(currItemName!=null && !currItemName.equals("")){
              // header
              int currCellIndex = 2;
              String cellHeader = "";
              do{
                  
                  String firstColHeader = this.getExcelValue(KNITTING_INFO, itemProperties, sheet, itemNameRowIndex, 2, true).toString() ;
                  String secondColHeader = this.getExcelValue(KNITTING_INFO, itemProperties, sheet, itemNameRowIndex, 3, false).toString() ;
                  String thirdColHeader = this.getExcelValue(KNITTING_INFO, itemProperties, sheet, itemNameRowIndex, 4, false).toString() ;
                  
                  
                  cellHeader = getExcelCellValue(sheet, propertyNameRowIndex, currCellIndex).toString();
                  itemProperties.append(CommonMethods.replaceSpaceToUnderScore(firstColHeader), currCellIndex);
                  itemProperties.append(CommonMethods.replaceSpaceToUnderScore(secondColHeader), currCellIndex);
                  itemProperties.append(CommonMethods.replaceSpaceToUnderScore(thirdColHeader), currCellIndex);
                  
                      int colspan = getCellMergeSize(sheet, propertyNameRowIndex, currCellIndex);
                      itemProperties.append(cellHeader, colspan); 
                                   
                      currCellIndex += colspan;
              }while(cellHeader!=null && !cellHeader.equals(""));
              
              itemProperties.remove("");
              
              // data
              int row = firstDataRowIndex;
              Document values = new Document();
                  
              for(int i=0; i<18; i++){
                  int column = i+2;
                  String propertyName = CommonMethods.replaceSpaceToUnderScore(getExcelCellValue(sheet, propertyNameRowIndex, column).toString());



                  values.append(propertyName, getExcelCellValue(sheet, row, column));
              }//end for

              listItems.add(values);
          }else
              this.errors.add(createErrorDoc("B3", "Task profile is missing!", "excel-reader"));
      return listItems;
      
		
		
	}
	 
    /**
     * Validates and formats the reference document 
     * @param doc
     * @return reference DocumentReaderResult
     */
    DocumentReaderResult validateAndFormatResult(Document doc){
        
        // General valuf
		 String productionOrder    = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_PRODUCTION_ORDER);
  		 // getString casts to String, and the values were stored by getExcelValue as strings, so
  		 // the casts hold. Each sub-document is always appended by readBcSheet before this is
  		 // reached.
  		 String salesOrderNo       = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_SALES_ORDER_NO);
    	 String customerShipToPart = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_CUSTOMER_SHIP_TO_PART);
    	 String customerRefNo      = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_CUSTOMER_REF_NO);
    	 String wtPerSqm           = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_WT_PER_SQM);

    	 String expFinishedLength  = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_EXP_FINISHED_LENGTH);
    	 String dAndFMaterial      = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_D_F_MATERIAL);
    	 String description        = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_DESCRIPTION);
    	 String greigeMaterial     = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_GREIGE_MATERIAL);
    	 String shadeNo            = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_SHADE_NO);

    	 String otdCat             = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_OTD_CAT);
    	 String linearLen          = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_LINEAR_LEN);
    	 String greigeLot          = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_GREIGE_LOT);
    	 String lotComment         = ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_LOT_COMMENT);
    	 String colorApprovalComment= ((Document) doc.get(SYS_GENERAL_INFO)).getString(SYS_COLOR_APPROVAL_COMMENT);
 // Other Val
		 
	 String beforeFinish       = ((Document) doc.get(SYS_OTHER_INFO)).getString(SYS_BEFORE_FINISH);
	 String afterFinish        = ((Document) doc.get(SYS_OTHER_INFO)).getString(SYS_AFTER_FINISH);
	 String reProcessing       = ((Document) doc.get(SYS_OTHER_INFO)).getString(SYS_RE_PROCESSING);
	 String scalloping         = ((Document) doc.get(SYS_OTHER_INFO)).getString(SYS_SCALLOPING);
	 String cutting            = ((Document) doc.get(SYS_OTHER_INFO)).getString(SYS_CUTTING);
	 String inspection         = ((Document) doc.get(SYS_OTHER_INFO)).getString(SYS_INSPECTION);
	 String physicalLabApproval = ((Document) doc.get(SYS_OTHER_INFO)).getString(SYS_PHYSICAL_LAB_APPROVAL);

 // Dye Info 
	 
	 String expStartDate       = ((Document) doc.get(SYS_DYE_INFO)).getString(SYS_EXP_START_DATE);
	 String dFOutDate          = ((Document) doc.get(SYS_DYE_INFO)).getString(SYS_D_F_OUT_DATE);
	 String scallopInPln       = ((Document) doc.get(SYS_DYE_INFO)).getString(SYS_SCALLOP_IN_PLN);
	 String deliveryDate       = ((Document) doc.get(SYS_DYE_INFO)).getString(SYS_DELIVERY_DATE);
	 String dyeMc              =  ((Document) doc.get(SYS_DYE_INFO)).getString(SYS_DYE_MC);
	 // No of rolls goes through parseDoubleStringToInt instead of getString, so "12.0" becomes 12
	 // and an empty or non-numeric cell becomes 0.
	 int noOfRolls 		       = parseDoubleStringToInt(((Document) doc.get(SYS_DYE_INFO)).get(SYS_NO_OF_ROLLS));
	 String expWt              = ((Document) doc.get(SYS_DYE_INFO)).getString(SYS_EXP_WT);
	 String issuedWt           = ((Document) doc.get(SYS_DYE_INFO)).getString(SYS_ISSUED_WT);
	 String wtAfterPreset      = ((Document) doc.get(SYS_DYE_INFO)).getString(SYS_WT_AFTER_PRESET);
	 String wtAfterFinishing   = ((Document) doc.get(SYS_DYE_INFO)).getString(SYS_WT_AFTER_FINISHING);

String fileName =  this.fileName;
// The returned name has each whitespace run replaced by one underscore, then all digits deleted:
// "Batch Card 12.xls" becomes "Batch_Card_.xls". The fileName field stays unchanged, and
// getFileName returns that original.
fileName = fileName.replaceAll("\\s+", "_");
fileName = fileName.replaceAll("\\d+", "");
        
        // The errors passed here are the field itself, holding every missing-value and B3 error
        // found during readBcSheet.
        return new DocumentReaderResult(doc, this.errors, fileName);
    }

    /**
     * Converts a numeric cell value such as "12.0" to an int, 0 when empty or not a number
     */
    private int parseDoubleStringToInt(Object value){
        if(value == null || value.toString().equals(""))
            return 0;
        try{
            // The cast truncates toward zero, so "12.7" gives 12 and "-3.9" gives -3. A number
            // beyond int range is clamped to Integer.MAX_VALUE or Integer.MIN_VALUE.
            return (int) Double.parseDouble(value.toString());
        }catch(NumberFormatException ex){
            return 0;
        }
    }

    public ArrayList<Document> getErrors() {
        // The live list, not a copy.
        return this.errors;
    }

    public String getFileName() {
        // The name as given to the constructor, without the cleaning done in
        // validateAndFormatResult.
        return this.fileName;
    }

    /**
     * The value beside a label: the cell right of the first cell that holds the label (past the
     * label's merged cells), recorded as missing when mandatory and empty.
     */
    Object getExcelValue(String key, Document doc, HSSFSheet sheet, boolean mandatory) {
        String value = "";
        // The scan covers every row and cell and does not stop after a match. A match counts only
        // while value is still empty, so the first label with a non-empty value wins. If an
        // earlier match gave "", a later cell with the same label is still tried. With no match at
        // all, value stays "" and a mandatory label records an error.
        for (Row row : sheet) {
            for (Cell cell : row) {
                if (value.equals("") && key.equals(getValue((HSSFCell) cell).toString())) {
                    int column = cell.getColumnIndex();
                    // A label at column 1 merged over columns 1 to 3 has width 3, so its value is
                    // read at column 4. An unmerged label at column 1 has width 1, so its value is
                    // read at column 2.
                    value = getExcelCellValue(sheet, row.getRowNum(), column + getCellMergeSize(sheet, row.getRowNum(), column)).toString();
                }
            }
        }
        return getExcelValue(key, doc, value, mandatory);
    }

    /** the value of the cell at the row and column, recorded as missing when mandatory and empty */
    Object getExcelValue(String key, Document doc, HSSFSheet sheet, int row, int column, boolean mandatory) {
        return getExcelValue(key, doc, getExcelCellValue(sheet, row, column).toString(), mandatory);
    }

    /** the value of the cell at the row and column, "" when it is empty */
    Object getExcelCellValue(HSSFSheet sheet, int row, int column) {
        HSSFRow sheetRow = sheet.getRow(row);
        return getValue(sheetRow == null ? null : sheetRow.getCell(column));
    }

    /** the columns that the merged cells starting at the cell span, 1 for a cell that is not merged */
    int getCellMergeSize(HSSFSheet sheet, int row, int column) {
        // Each call walks the sheet's merged regions in order and uses the first that contains the
        // cell. The width counts from the given column to the region's last column, so for a cell
        // inside a region, not at its start, it is the remaining width: column 3 in a region
        // spanning 1 to 5 gives 3. Rows of the region play no part in the width.
        for (CellRangeAddress merged : sheet.getMergedRegions()) {
            if (merged.isInRange(row, column)) {
                return merged.getLastColumn() - column + 1;
            }
        }
        return 1;
    }

    /**
     * Records an error when a mandatory value is missing
     * @param key name of the value
     * @param doc document the value belongs to
     * @param value value read from the sheet
     * @param mandatory whether the value is required
     * @return the value
     */
    Object getExcelValue(String key, Document doc, String value, boolean mandatory){
        // The key doubles as the error code, so a missing shade gives code "Shade no" with the
        // message "Shade no is missing!". The value is returned unchanged whether or not an error
        // is recorded.
        if(mandatory && (value == null || value.equals(""))){
            Document error = createErrorDoc(key, key + " is missing!");
            this.errors.add(error);
        }
        return value;
    }
     
}//end class
