package com.solrizo.blz.services.fileupload.cdc;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.MasterDataDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.PlanDefinitions;
import com.solrizo.blz.data.TenantDefinitions;
import com.solrizo.blz.services.fileupload.ExcelDocumentReader;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.nirmaana.CalendarService;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import com.mongodb.BasicDBObject;
import com.fasterxml.jackson.databind.JsonNode;
import org.bson.Document;
import org.bson.types.ObjectId;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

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
	 * Reads an uploaded CDC (kept as the resource resourceId, whose tenant, factory and uploader it
	 * takes) and keeps it as the job card of its CDC number, allocating a new number (cfmhistory)
	 * when the CDC has none, or as the next version of the CDC of that number; the card holds the
	 * draw number and remarks, and the plan row planItemID (when given) takes the card and the
	 * plan date (yyyyMMdd). A CDC the reader refuses is answered with its errors (E); one of
	 * another CDC number than the plan row's is not kept (W).
	 */
	public CdcUploadResult upload(File file,String fileName,
								  int plandate,String resourceId,String planItemID,String jobCardID, String drawNum, String remarks)
	{
		Document resource = resourceService.getResource(resourceId);
		String user = resource.getString("createdBy");
		ExcelDocumentReader.DocumentReaderResult read = new CdcReader(file, fileName, 1, resource.getString(TenantDefinitions.TENANT_ID),
				resource.getString(TenantDefinitions.FACTORY_ID), user).read();
		CdcUploadResult result = new CdcUploadResult();
		result.setFileName(fileName);
		result.setWarnings(new ArrayList<>(read.getErrors()));
		if (read.getResult() == null) {
			result.setStatus("failed");
			result.setMessage_type("E");
			result.setResult(new ArrayList<>(read.getErrors()));
			return result;
		}
		Document cdc = read.getResult();
		Document generalInfo = cdc.get(CdcReader.SYS_GENERAL_INFO, Document.class);
		if (generalInfo.getString(CdcReader.SYS_CDC_NUM).isEmpty()) {
			generalInfo.put(CdcReader.SYS_CDC_NUM, generateCdcNum("CDC", masterDataDAO.getNewCdcNumber(null, null)));
		}
		String cdcNum = generalInfo.getString(CdcReader.SYS_CDC_NUM);
		Document planItem = planItemID == null ? null : planDAO.findPlanRow(planItemID);
		result.setStatus("success");
		if (planItem != null && !isCdcNumberMatchWithPlan(cdcNum, planItem)) {
			result.setMessage_type("W");
			result.setResult(new ArrayList<>(Arrays.asList("CDC data missmatch with the plan!")));
			return result;
		}
		if (isCdcExist(cdc)) {
			cdc = upgradePlanVersion(cdc);
		}
		String cdcId = insertCdc(cdc, file, user, cdcNum, String.valueOf(cdc.get(CdcReader.SYS_VERSION)), drawNum, remarks);
		if (planItem != null) {
			updatePlanItemJcId(planItemID, new Document("id", cdcId).append("planDate", plandate), cdcNum, user, resourceId);
		}
		result.setMessage_type("S");
		result.setResult(new ArrayList<>(Arrays.asList("CDC " + cdcNum + " inserted successfully")));
		result.setCdcPlanId(cdcId);
		return result;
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

	/** whether the plan row is of the CDC number (cdcNumber), or of no CDC yet */
	boolean isCdcNumberMatchWithPlan(String cdcNumber,Document planItem){
		Object planned = planItem.get(PlanDefinitions.SYSTEM_PLAN_CDC_NUM);
		return planned == null || "".equals(planned) || cdcNumber.equals(planned);
	}

	/** a CDC number: the prefix and the serial number allocated */
	private String generateCdcNum(String prefix,String serialNo){
		return prefix + serialNo;
	}

	/** the CDC as the version after that of the latest kept CDC of its number */
	Document upgradePlanVersion(Document cdcDetails){
		Document latest = jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", cdcNumber(cdcDetails)));
		return cdcDetails.append(CdcReader.SYS_VERSION, Integer.parseInt(String.valueOf(latest.get("data", Document.class).get("version"))) + 1);
	}

	/** whether a CDC of its number is kept already */
	boolean isCdcExist(Document  cdcScheme){
		return jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", cdcNumber(cdcScheme))) != null;
	}

	private static String cdcNumber(Document cdc) {
		return cdc.get(CdcReader.SYS_GENERAL_INFO, Document.class).getString(CdcReader.SYS_CDC_NUM);
	}

	/**
	 * Keeps the CDC as the job card of its number (of the CDC's tenant and factory; its version,
	 * draw number and remarks, the file it came from, who uploaded it); answers the card's id.
	 */
	String insertCdc(Document cdcScheme, File fullPath,  String userId,  String cdcNum,String cdcRev,String drawNum,String remarks){
		ObjectId id = new ObjectId();
		jobCardDAO.insertNewJc(new BasicDBObject("_id", id).append("id", id.toHexString())
				.append("data", new BasicDBObject("jobCardNo", cdcNum).append("type", "cdc").append("version", cdcRev).append("drawNum", drawNum)
						.append("remarks", remarks).append("isJobcardDeleted", false))
				.append("tenantId", cdcScheme.get(CdcReader.SYS_TENANT)).append("factoryId", cdcScheme.get(CdcReader.SYS_FACTORY))
				.append("fileName", fullPath.getName()).append("createdBy", userId).append("cdc", cdcScheme));
		return id.toHexString();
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
	 * The plan row takes the CDC's job card (jobCard: its id and the plan date), its number
	 * (cdcNumber) and the resource it came from (resourceId), with the user noted as the updater.
	 */
	void updatePlanItemJcId(String planItemId,Document jobCard, String cdcNumber, String userId,String resourceId){
		planDAO.updatePlanItems(new Document("_id", new ObjectId(planItemId)), new Document("$set",
				new Document(PlanDefinitions.SYSTEM_PLAN_JOB_CARD_ID, jobCard.getString("id")).append(PlanDefinitions.SYSTEM_PLAN_CDC_ID, jobCard.getString("id"))
						.append(PlanDefinitions.SYSTEM_PLAN_CDC_NUM, cdcNumber).append("cdcPlanDate", jobCard.get("planDate"))
						.append(PlanDefinitions.SYSTEM_PLAN_UPLOAD_RESOURCE_ID, resourceId).append("cdcUpdatedBy", userId)));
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
