/*
 * Stores uploaded plan and job-card files through ResourceService and then hands them to the
 * matching processing service or actor. Each upload method saves the file under a resource type,
 * reads the resource code and related fields back from the returned document, and ends with
 * ResourceService's upload response for that resource code. The descriptive and job-card paths
 * fetch the stored copy before processing it. The bulk path only saves and broadcasts a
 * PlanUploadEvent, and the trim-card path processes the original upload and then notifies the
 * TimeManActor. filterByDate narrows job-card documents by creation date, and getDate shifts a
 * date by whole days.
 */
package com.solrizo.blz.services.nirmaana;
import com.solrizo.blz.actors.TimeManActor;
import com.solrizo.blz.actors.PlanUploadActor;

import com.solrizo.blz.actors.JobFunctionMessages;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.ReviewSheetDAO;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.timers.AitcTimer;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.json.simple.JSONObject;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.ActorSystem;
import com.fasterxml.jackson.databind.JsonNode;
import org.bson.Document;
import play.Logger;

@Singleton
public class FileUploadService {

	private ResourceService resourceService;
	private PlanMergeService planMergeService;
	private JobCardToDBService jobCardToDBService;
	private PlanDAO planDAO;
	private PlanFilterService planFilterService;
	private AitcTimer aitcTimer;
	private ReviewSheetDAO reviewSheetDAO;
	private JobCardService jobCardService;
	private ActorSystem actorSystem;
	private ActorRef planUploadActor;
	private ModelSheetService modelSheetService;


	/**
	 * The actor bound under the name "planUploadActor" becomes the sender of every PlanUploadEvent
	 * broadcast.
	 */
	@Inject
	public FileUploadService(ActorSystem actorSystem, PlanMergeService planMergeService,
							 ResourceService resourceService, JobCardToDBService jobCardToDBService,
							 PlanDAO planDAO, PlanFilterService planFilterService, AitcTimer aitcTimer,
							 ReviewSheetDAO reviewSheetDAO, JobCardService jobCardService,ModelSheetService modelSheetService,
							 @Named("planUploadActor") ActorRef planUploadActor) {
		this.resourceService = resourceService;
		this.planMergeService = planMergeService;
		this.jobCardToDBService = jobCardToDBService;
		this.planDAO = planDAO;
		this.planFilterService = planFilterService;
		this.aitcTimer = aitcTimer;
		this.reviewSheetDAO = reviewSheetDAO;
		this.jobCardService = jobCardService;
		this.actorSystem = actorSystem;
		this.modelSheetService=modelSheetService;
		this.planUploadActor = planUploadActor;
	}

	/**
	 * The saved resource is fetched back by plant code, file name and resource code, so
	 * proceedWithJobCard works on the stored copy rather than on uploadedFile.
	 */
	public JSONObject getFileUploadResponse(File uploadedFile, String fileName, String tenantId, String plantCode,
			String userId, String jobCardNo, String lineNo, String sheetName, String remarks, long fileSize,String sourceType) throws ParseException, IOException {
		Logger.info("Fetch descriptive plan request in progress: ");
		// Every key read from resourceDetails is dereferenced with toString, so the document must
		// hold resourceCode, fileName, plantCode and userId, or a NullPointerException ends the
		// upload after the file is already saved.
		Document resourceDetails = resourceService.saveResource(uploadedFile, "descriptive", fileName, tenantId, plantCode, userId, fileSize);
		Logger.info("saved descriptive plan file in resource manager with resource code: " + resourceDetails.get("resourceCode").toString());
		Logger.info("fetching the resource from the resource manager with resource code: " + resourceDetails.get("resourceCode").toString());

		File file = resourceService.getResource(resourceDetails.get("plantCode").toString(), resourceDetails.get("fileName").toString(), resourceDetails.get("resourceCode").toString());

	
		// The plantCode and userId passed on come from the saved resource document, not from the
		// method parameters.
		planMergeService.proceedWithJobCard(file, lineNo, jobCardNo, resourceDetails.get("plantCode").toString(), resourceDetails.get("fileName").toString(), resourceDetails.get("resourceCode").toString(), resourceDetails.get("userId").toString(), tenantId, sheetName,sourceType);
		return resourceService.getFileUploadResponse(resourceDetails.get("resourceCode").toString(), resourceDetails.get("fileName").toString());
	}

	/**
	 * Same save-then-fetch sequence under the "JC" type; processing receives the request's
	 * plantCode, the stored userId and the true flag.
	 */
	public JSONObject getFileUploadResponseForJobCard(File uploadedFile, String fileName, String tenantId, String plantCode, String userId, long fileSize, JsonNode importOptions,String sourceType) throws ParseException, IOException {
		Logger.info("Fetch Job Card plan request in progress: ");
		Document resourceDetails = resourceService.saveResource(uploadedFile, "JC", fileName, tenantId, plantCode, userId, fileSize);
		Logger.info("saved JC plan file in resource manager with resource code: " + resourceDetails.get("resourceCode").toString());
		Logger.info("fetching the resource from the resource manager with resource code: " + resourceDetails.get("resourceCode").toString());
		File file = resourceService.getResource(resourceDetails.get("plantCode").toString(), resourceDetails.get("fileName").toString(), resourceDetails.get("resourceCode").toString());
		jobCardToDBService.processJobCardfromRequiedPlants(file, plantCode, tenantId, fileName, resourceDetails.get("resourceCode").toString(), resourceDetails.get("userId").toString(), importOptions, true,sourceType);
		return resourceService.getFileUploadResponse(resourceDetails.get("resourceCode").toString(), resourceDetails.get("fileName").toString());
	}

	/**
	 * Differs from getFileUploadResponseForJobCard in passing the caller's userId rather than the
	 * stored one, the false flag, and fileType as the source type.
	 */
	public JSONObject getFileUploadResponseforJCUploadFromWorksheet(JsonNode importOptions,File uploadedFile, String fileName, String tenantId, String plantCode, String userId, String fileType, long fileSize) throws IOException {
		Logger.info("Fetch Job Card plan request in progress");
		Document resourceDetails = resourceService.saveResource(uploadedFile, "JC", fileName, tenantId, plantCode, userId, fileSize);
		Logger.info("saved JC plan file in resource manager with resource code: " + resourceDetails.get("resourceCode").toString());
		Logger.info("fetching the resource from the resource manager with resource code: " + resourceDetails.get("resourceCode").toString());
		File file = resourceService.getResource(resourceDetails.get("plantCode").toString(), resourceDetails.get("fileName").toString(), resourceDetails.get("resourceCode").toString());
		jobCardToDBService.processJobCardfromRequiedPlants(file, plantCode, tenantId, fileName, resourceDetails.get("resourceCode").toString(), userId, importOptions, false,fileType);
		return resourceService.getFileUploadResponse(resourceDetails.get("resourceCode").toString(), resourceDetails.get("fileName").toString());
	}

	/**
	 * Applies up to three filters in turn, each copying into a new ArrayList, so the input list is
	 * left as it was. First it keeps job cards whose creation date, read with the job card's
	 * timeZone, is not after lastUpdatedDateAndTime. Then, when given, it keeps creation dates on
	 * or after importFromDate and on or before importToDate, both bounds inclusive; a null bound
	 * skips its filter. Each document needs a jobCard sub-document holding jobCardCreationDate and
	 * timeZone, or the cast and toString calls throw.
	 */
	public ArrayList<Document> filterByDate(ArrayList<Document> jobCardList, String importFromDate, Date currentDate, String importToDate) {
		// keep job cards created on or before their last update
		jobCardList = new ArrayList<>(jobCardList.stream().
				filter(dateDocument -> jobCardService.extractDateFromPojo(((Document) dateDocument.get("jobCard")).get("jobCardCreationDate").toString(), ((Document) dateDocument.get("jobCard")).get("timeZone").toString())
						.compareTo(jobCardService.extractDateFromPojo(dateDocument.get("lastUpdatedDateAndTime").toString())) <= 0)
				.collect(Collectors.toList()));

		if (importFromDate != null) {
			Date startDate = jobCardService.extractDateFromPojo(importFromDate);
			// perform from date filter operation
			jobCardList = new ArrayList<>(jobCardList.stream().
					filter(dateDocument -> startDate.compareTo(jobCardService.extractDateFromPojo(((Document) dateDocument.get("jobCard")).get("jobCardCreationDate").toString())) <= 0)
					.collect(Collectors.toList()));
		}
		if (importToDate != null) {
			Date endDate = jobCardService.extractDateFromPojo(importToDate);
			//perform to date filter operation
			jobCardList = new ArrayList<>(jobCardList.stream().
					filter(dateDocument -> endDate.compareTo(jobCardService.extractDateFromPojo(((Document) dateDocument.get("jobCard")).get("jobCardCreationDate").toString())) >= 0)
					.collect(Collectors.toList()));
		}

		return jobCardList;
	}


	/**
	 * Moves the date by addDate days in the default time zone, then formats and reparses it as
	 * yyyy-MM-dd, which drops the time of day. A date at 18:30 with addDate 1 becomes the next day
	 * at 00:00, and a negative addDate moves backwards.
	 */
	public static Date getDate(Date dateObj, int addDate) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateObj);
		calendar.add(Calendar.DATE, addDate);
		dateObj = calendar.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateObj = simpleDateFormat.parse(simpleDateFormat.format(dateObj));
		return dateObj;
	}

	/**
	 * Only saves the file; no processing runs here, and the PlanUploadEvent carrying remarks is
	 * broadcast for the receiving actors to act on.
	 */
	public JSONObject getJCFileUploadResponseForBulkUpload(File uploadedFile, String fileName, String tenantId, String plantCode, String userId, String jobCardNo, String lineNo, String sheetName, String remarks, long fileSize) throws ParseException, IOException {
		Logger.info("Fetch Bulk Job Card plan request in progress: ");
		Document resourceDetails = resourceService.saveResource(uploadedFile, "JC", fileName, tenantId, plantCode, userId, fileSize);
		Logger.info("saved JC plan file in resource manager with resource code: " + resourceDetails.get("resourceCode").toString());
		sendToPlanUploadActors(tenantId,plantCode,new JobFunctionMessages.PlanUploadEvent(remarks));
		return resourceService.getFileUploadResponse(resourceDetails.get("resourceCode").toString(), resourceDetails.get("fileName").toString());
	}

	private void sendToPlanUploadActors(String tenantId,String plantCode,JobFunctionMessages.PlanUploadEvent planUploadEvent){
		// The path matches each actor under any top-level user actor whose name starts with
		// PlanUploadActor.NAME, so every match receives the same event. With no match the message
		// goes to dead letters.
		ActorSelection actorSelection =  actorSystem.actorSelection("user/*/"+ PlanUploadActor.NAME+"*");
		actorSelection.tell(planUploadEvent,planUploadActor);
	}

	/**
	 * Migration runs on uploadedFile directly, without fetching the stored copy. The timer flag is
	 * cleared and the TimeManActor is told only after proceedWithMigration returns, so an
	 * exception from migration skips both steps.
	 */
	public JSONObject getFileUploadResponseForMultipleTrimCards(File uploadedFile, String fileName, String tenantId, String plantCode, String userId, JsonNode importOptions, long fileSize) throws ParseException, IOException {
		Logger.info("Fetch descriptive plan request in progress: ");
		Document resourceDetails = resourceService.saveResource(uploadedFile, "multipleTrimCard", fileName, tenantId, plantCode, userId, fileSize);
		Logger.info("saved multiple trim card file in resource manager with resource code: " + resourceDetails.get("resourceCode").toString());
		planMergeService.proceedWithMigration(uploadedFile, fileName, resourceDetails.get("resourceCode").toString(), resourceDetails.get("userId").toString(), tenantId, plantCode,importOptions);
		aitcTimer.timer.set(false);
		sendPlanUpdateMsgToTimeManActor(tenantId,plantCode);
		return resourceService.getFileUploadResponse(resourceDetails.get("resourceCode").toString(), resourceDetails.get("fileName").toString());
	}

	private void sendPlanUpdateMsgToTimeManActor(String tenantId,String plantCode) {
		// Selects the actor by its top-level path; tell with a null sender leaves the receiver no
		// actor to reply to.
		ActorSelection timeManActor = actorSystem.actorSelection("user/"+ TimeManActor.NAME);
		timeManActor.tell(new JobFunctionMessages.PlanUpdateMessage(tenantId, plantCode, true),null);
	}

}
