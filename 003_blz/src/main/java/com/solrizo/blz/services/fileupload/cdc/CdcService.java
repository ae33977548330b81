package com.solrizo.blz.services.fileupload.cdc;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.MasterDataDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.nirmaana.CalendarService;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import com.fasterxml.jackson.databind.JsonNode;
import org.bson.Document;
import org.bson.types.ObjectId;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * One instance is shared by the injector, so any state kept in fields is seen by every caller at
 * once.
 */
@Singleton
public class CdcService{
	/**
	 * Relative path, so it resolves against wherever the template is loaded from rather than a
	 * fixed location.
	 */
	private static final String CDC_TEMPLATE_PATH="document_template/CDC_document.xlsx";
	private String SCD_PLAN;
	private String PRODUCTION_PLAN;
	private String CUT_LOADING_PLAN;
	DateFormat dateFormat;
	private CalendarService calendarService;
	private ActorSystem actorSystem;
	private ActorRef planUploadActor;
	private ResourceService resourceService;
	private MasterDataDAO masterDataDAO;
	private JobCardDAO jobCardDAO;
	private PlanDAO planDAO;
	SimpleDateFormat format;

	/**
	 * The actor must be bound under the name "planUploadActor"; an unnamed ActorRef binding does
	 * not satisfy this parameter.
	 */
	@Inject
	public CdcService(CalendarService calendarService, ActorSystem actorSystem,
			ResourceService resourceService, MasterDataDAO masterDataDAO,
			JobCardDAO jobCardDAO, PlanDAO planDAO,
			@Named("planUploadActor") ActorRef planUploadActor) {
		super();
		this.calendarService = calendarService;
		this.actorSystem = actorSystem;
		this.resourceService = resourceService;
		this.masterDataDAO = masterDataDAO;
		this.jobCardDAO = jobCardDAO;
		this.planDAO = planDAO;
		this.planUploadActor = planUploadActor;
	}

	/**
	 * Plain bean with a no-arg constructor and getter and setter pairs, the shape that
	 * reflection-based serializers need to build and read it.
	 */
	public static class CdcUploadResult{
		private String fileName;
		private String status;
		/**
		 * The underscore carries into the accessor names, so the derived property name keeps it as
		 * well.
		 */
		private String message_type;
		/**
		 * Raw ArrayList, so elements are untyped and readers must cast what they take out; the
		 * same holds for warnings.
		 */
		private ArrayList result;
		private ArrayList warnings;
		private String cdcPlanId;

		public CdcUploadResult(){}

		public String getFileName() {
			return fileName;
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
		public String getCdcPlanId() {
			return this.cdcPlanId;
		}
		public void setCdcPlanId(String cdcPlanId) {
			this.cdcPlanId = cdcPlanId;
		}
	}

	/**
	 * Static, so it can be called without an instance and cannot reach the injected services.
	 */
	public static File saveFile(File file,String fileName){
		return null;
	}


	/**
	 * The plan date is passed as an int, not as a date object.
	 */
	public CdcUploadResult upload(File file,String fileName,
								  int plandate,String resourceId,String planItemID,String jobCardID, String drawNum, String remarks)
	{
		return null;

	}

	/** a new plan execution (state NEW) of the workflow for the runner, with the message that triggered it */
	public void createWorkflowRunner(String workflowName, String tenant, String factory, String runner, JsonNode trigger) {
		planDAO.updatePlanCdcDoc(new Document("executionIdString", new ObjectId().toHexString()).append("planSequence", workflowName)
				.append("runner", runner).append("trigger", Document.parse(trigger.toString())).append("state", "NEW"), tenant, factory);
	}

	/** a new CDC configuration (state NEW) from the CDC document, planned by the plan sequence and the template category */
	public void createCdcConfig(JsonNode cdcDoc, String planSequence, String templateCategory, String tenant, String factory) {
		Document config = Document.parse(cdcDoc.toString());
		config.remove("_id");
		planDAO.updatePlanCdcDoc(config.append("executionIdString", new ObjectId().toHexString()).append("planSequence", planSequence)
				.append("templateCategory", templateCategory).append("state", "NEW"), tenant, factory);
	}

	public void replanCdcPlanItem(String planItemId, String cdcPlanId, String jobCardId, String resourceId){
	}

	private void updateReviewFailPlanItem(String planItemId){
	}

	public File getNewCdcDocument(String cdcPlanId,String lastDocumentFileName){
		return null;
	}

	boolean isCdcNumberMatchWithPlan(String cdcPlanId,Document planItem){
		return false;
	}

	private String genarateCdcNum(String prefix,String SerialNoCdc){
		return null;
	}

	Document upgradePlanVersion(Document cdcDetails){
		return null;
	}
	boolean isCdcExist(Document  cdcScheme){
		return false;
	}

	String insertCdc(Document cdcScheme, File fullPath,  String userId,  String cdcNum,String cdcRev,String drawNum,String remarks){
		return null;
	};

	String insertNewCdcPlanItem(Document cdc,String cdcPlanId,String fileId,String userId){
		return null;
	}


	Document createCdcPlanItem(Document cdc,String userId,String cdcPlanId){
		return null;
	}

	public void completeCdcUploadTask(String planItemId, String cdcNumber, String jobCardId,String userId){
	}

	/**
	 * The job card id arrives here as a Document, unlike the String ids taken by the sibling
	 * update methods.
	 */
	void updatePlanItemJcId(String planItemId,Document jobCardId, String cdcPlanId, String userId,String filePath){
	}

	void updateSelectedPlanItemJcId(String filePath,String cdcNumber, Document planItem, String userId, String jobCardId){
	}

	void updateSketchPlanItemJcId(Document planItem, String cdcNumber, String planItemId, String userId ){
	}

	void updateCdcPlanItemJcId(Document planItem, String cdcNumber, String planItemId, String userId ){
	}

	private void sendPlanReadyJobUpdateCdcUpdate(String userId, String cdcNumber, String jobCardId){
	}

	void sendPlanItemAddEventToDatabaseActor(Document cdc,String jobCardId, String startDate){
	}
}
