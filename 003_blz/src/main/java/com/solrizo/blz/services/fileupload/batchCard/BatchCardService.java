/*
 * Handles a batch card upload against a plan. upload gets a BatchCardReader from
 * DocumentReaderFactory and reads the file. The file is stored through ResourceService only when
 * the card's customer ref no equals the plan row's customer_reference_no, and the resulting id is
 * then appended to the read document. Each branch of upload reports its outcome as a
 * BatchCardUploadResult with a status and a one-letter message type. updatePlanItemBatchCardId,
 * updateKnittingPlanBatchCardId and updateTechnicalPlanJobCardId only append fields to the
 * Document passed in.
 */
package com.solrizo.blz.services.fileupload.batchCard;

import com.solrizo.blz.data.DocumentCursor;
import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.MasterDataDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.fileupload.DocumentReaderFactory;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import org.bson.Document;
import org.bson.types.ObjectId;
import play.api.Play;

@Singleton
public class BatchCardService {
    /**
     * Resolved against the running Play application by getNewBatchCardDocument.
     */
    private static final String BATCH_CARD_TEMPLATE_PATH = "document_template/batch_card_document.xls";
DateFormat dateFormat;
    
    private CalendarService calendarService;
    private ActorSystem actorSystem;
    private ActorRef planUploadActor;
    private ResourceService resourceService;
    private MasterDataDAO masterDataDAO;
    private JobCardDAO jobCardDAO;
    private PlanDAO planDAO;

    /**
     * planUploadActor is injected through the binding named "planUploadActor".
     */
    @Inject
    public BatchCardService(CalendarService calendarService, ActorSystem actorSystem,
    		ResourceService resourceService, MasterDataDAO masterDataDAO,
			JobCardDAO jobCardDAO, PlanDAO planDAO, @Named("planUploadActor") ActorRef planUploadActor) {
    	
        this.actorSystem = actorSystem;
        this.calendarService = calendarService;
        this.planUploadActor = planUploadActor;
        this.resourceService = resourceService;
        this.masterDataDAO = masterDataDAO;
        this.jobCardDAO = jobCardDAO;
        this.planDAO = planDAO;
    }
    
    /**
     * As set in upload, status is "success" or "failed". message_type is "B" when the card was
     * saved, "W" when it does not match the plan and nothing was saved, and "E" when the read or
     * the save failed.
     */
    public static class BatchCardUploadResult{
        private String fileName;
        private String status;
        private String message_type;
        private ArrayList result;
        private ArrayList warnings;
        
        public String getFileName() {
			return this.fileName;
		}
		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
		public String getStatus() {
			return this.status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getMessage_type() {
			return this.message_type;
		}
		public void setMessage_type(String message_type) {
			this.message_type = message_type;
		}
		public ArrayList getResult() {
			return this.result;
		}
		public void setResult(ArrayList result) {
			this.result = result;
		}
		public ArrayList getWarnings() {
			return this.warnings;
		}
		public void setWarnings(ArrayList warnings) {
			this.warnings = warnings;
		}
    }
    
    
	 /**
     * Upload batch card to the system
     * @param excelFile
     * @param fileName
     * @param user
     * @param tenant
     * @param factory
     * @param planId
     * @param fileType
     * @return upload result
     */
    public BatchCardUploadResult upload(File excelFile, String fileName, String user, String tenant, String factory,
            String planId, String fileType){
    	
    	// The cast holds only if the factory returns a BatchCardReader for EX_BATCHCARD; otherwise
    	// a ClassCastException ends the upload.
    	BatchCardReader reader = (BatchCardReader)DocumentReaderFactory.createReader(DocumentReaderFactory.EX_BATCHCARD,
                excelFile, fileName, user, tenant, factory);
    	
    	// A null result document means read failed. The 001 or 002 error it built sits inside the
    	// DocumentReaderResult, not in reader.getErrors().
    	Document resultDoc = reader.read().getResult();
    	
    	if(resultDoc!=null){  
    		
    		BatchCardUploadResult result = new BatchCardUploadResult();
    		
    		// Nothing is saved unless the customer ref numbers match. A mismatch still reports
    		// status "success", with type "W" and the reader's errors as warnings.
    		if(this.isCustomerRefNoMatchWithPlan(planId, resultDoc)){     
                // Save the excel file
                String bcDocId = this.insertBatchCard(resultDoc, excelFile, tenant, factory, user, reader.getFileName(), fileType);
                
                // insertBatchCard returns "" when the document has no general_info or saveResource
                // returned null, which is reported as a failed save.
                if(bcDocId != null && !bcDocId.equals("")){
                	// Set the batch card id
                    this.updatePlanItemBatchCardId(resultDoc, tenant, factory, user, bcDocId);
                    }else{
                    result.setFileName(reader.getFileName());
                    result.setStatus("failed");
                    result.setMessage_type("E");
                    result.setResult(new ArrayList<>(Arrays.asList("Batch card could not be saved")));
                    result.setWarnings(new ArrayList<>());
                    return result;
                    }
                
               result.setFileName(reader.getFileName());
               result.setStatus("success");
               result.setMessage_type("B");
               result.setResult(new ArrayList<>(Arrays.asList("Batch card inserted successfully")));
               result.setWarnings(new ArrayList<>());		
                
            }else{
                String msg = "Batch card data missmatch with the plan!";
                String type = "W";
                
                result.setFileName(reader.getFileName());
                result.setStatus("success");
                result.setMessage_type(type);
                result.setResult(new ArrayList<>(Arrays.asList(msg)));
                result.setWarnings(new ArrayList<>(reader.getErrors()));
            }
               return result; // End result making
            
    	}else{
            
            BatchCardUploadResult result = new BatchCardUploadResult();
            result.setFileName(reader.getFileName());
            result.setStatus("failed");
            result.setMessage_type("E");
            // The result gets a copy of the reader's errors, and the warnings get the list itself.
            // Both hold only what was recorded before the failure, such as missing mandatory
            // values.
            result.setResult(new ArrayList<>(reader.getErrors()));
            result.setWarnings(reader.getErrors());
            
            return result;
    	}
    	 
    }
    
    /**
	 * Check whether the selected plan item matches
	 * the customer Ref no of the batch card document item
	 * @param planId
	 * @param batchCardDoc
	 * @return true if they are matched
	 */
	boolean isCustomerRefNoMatchWithPlan(String planId, Document batchCardDoc){
        // Returns false when the plan row is not found or the card has no customer ref no. The
        // comparison is String.equals against the stored object, so it matches only a String with
        // exactly the same text: "CR-01" against "CR-01 ", or against a numeric value, is false.
        boolean bool = false;
        Document planRow = this.planDAO.findPlanRow(planId);
        String customerRefNo = ((Document) batchCardDoc.get("general_info")).getString("customer_ref_no");
        // Both values are printed to standard output on every check.
        System.out.println("---===== customerRefNo from excel: "+customerRefNo);
        if(planRow != null)
            System.out.println("---**** orderNo from plan: "+planRow.get("customer_reference_no"));
        if(planRow!=null ){
            if(customerRefNo != null && customerRefNo.equals(planRow.get("customer_reference_no")))
                bool = true;
        }
        
        return bool;
    }
    
   public File getNewBatchCardDocument(String company, String department){
        
        // Play.current() needs a running Play application, and the path is resolved relative to
        // the application's root.
        File file = Play.current().getFile(BATCH_CARD_TEMPLATE_PATH);
        
        return file;
    } 
   
   /**
	 * Update selected plan/item BatchCardId
	 * @param planDoc
	 * @param tenant
	 * @param factory
	 * @param user
	 * @param batchCardId
	 */
    
    void updatePlanItemBatchCardId(Document planDoc, String tenant, String factory,
			String user, String batchCardId){
    	
    	planDoc.append("BatchCardId", batchCardId);
    	
    	}
	 private void updateSelectedPlanItemJcId(String planId, String tenant, String factory, String jobCardId) {
			
			
			// new ObjectId(planId) throws IllegalArgumentException when planId is not a valid
			// 24-character hex id.
			DocumentCursor planCursor = this.planDAO.findByFactoryAndTenantIdAndPlanDocId(
				                factory, tenant, new ObjectId(planId));
			/**
			 * Get plan cursor	
			 */
			if(planCursor != null){
			    while(planCursor.hasNext()){
			        Document planDoc = planCursor.next();
			    }

			}
		}
	
	/**
	 * Update Knitting Plan BatchCardId
	 * @param planDoc
	 * @param tenant
	 * @param factory
	 * @param batchCardId
	 */
	void updateKnittingPlanBatchCardId(Document planDoc, String tenant, 
			String factory, String batchCardId){
		 
		 // Throws NullPointerException when planDoc has no "order" sub-document. Otherwise
		 // order_no is copied to the top level as sales_order_no.
		 Document orderTable = (Document)planDoc.get("order");
         planDoc.append("sales_order_no", orderTable.get("order_no"));
		
	}
	
	/**
	 * update Technical Plan Job Card Id
	 * @param planDoc
	 * @param tenant
	 * @param factory
	 * @param jobCardId
	 */
	void updateTechnicalPlanJobCardId(Document planDoc, String tenant, String factory,
		String jobCardId){
		// Same as updateKnittingPlanBatchCardId, except that order_no is copied as
		// production_order; an absent "order" sub-document throws NullPointerException.
		Document orderTable = (Document)planDoc.get("order");
	    planDoc.append("production_order", orderTable.get("order_no"));
			
	}
	
	
	/**
	 * Insert batch card file
	 * @param doc
	 * @param excelFile
	 * @param tenant
	 * @param factory
	 * @param user
	 * @param fileName
	 * @param fileType
	 * @return Id if the saved file
	 */
	String insertBatchCard(Document doc, File excelFile, String tenant, String factory,
				String user, String fileName, String fileType){

		 String id = "";
		 
		 
		 Document orderTable = (Document)doc.get(BatchCardReader.SYS_GENERAL_INFO);
         
         // Saves the file only when the document has a general_info sub-document. Otherwise the
         // method returns "".
         if(orderTable != null){
             // The stored name comes from the production order, with "/" replaced by "_", so
             // "PO/12" becomes "PO_12". The fileName argument is overwritten.
             fileName = ((String)orderTable.get(BatchCardReader.SYS_PRODUCTION_ORDER)).replace("/", "_");
             // The file length is passed as the size, and the returned id is the saved resource's
             // _id turned into text with String.valueOf.
             Document savedResource = this.resourceService.saveResource(excelFile, fileType, fileName, tenant, factory, user,
            		excelFile.length());
             if(savedResource != null)
                 id = String.valueOf(savedResource.get("_id"));
         }
		 

		 		    
		    return id;		
	}
	
	 
}
