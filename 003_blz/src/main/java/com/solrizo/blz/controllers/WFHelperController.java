/*
 * Play controller that renders test pages, forwards plan and job-card requests to the workflow
 * helper service, and converts plan JSON into BSON Documents. The conversion helpers copy plan
 * details recursively into a Document, with every scalar stored as text, then add cutting-time and
 * per-garment washing-day lists. For production plans, the cut plan's start and end dates are
 * first written into the plan's timeConfig as full timestamps. Afterwards the plan dates in the
 * JSON are cut back to bare days, with their span in milliseconds added. Both shared
 * SimpleDateFormat fields are built in the constructor, one for days and one for timestamps.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.solrizo.blz.services.nirmaana.JobCardService;
import com.solrizo.blz.services.nirmaana.PlanMergeService;
import com.solrizo.blz.services.nirmaana.WFHeplperService;
import com.solrizo.blz.services.timers.NirmaanaTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Singleton;

import org.bson.Document;

import play.Logger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

@Singleton
public class WFHelperController extends Controller {
	private WFHeplperService wfhelperService;
	private NirmaanaTimer nirmaanaTimer;
	private JobCardService jobCardService;
	Logger.ALogger traceLogger = Logger.of("trace");
	PlanMergeService planMergeService;
	String dateStr="";
	String timeStr="";
	SimpleDateFormat format;
	SimpleDateFormat dateTimeFormat;
	@Inject
	public WFHelperController( PlanMergeService planMergeService,WFHeplperService wfhelperService, NirmaanaTimer nirmaanaTimer, JobCardService jobCardService) {
		
		this.wfhelperService = wfhelperService;
		this.nirmaanaTimer = nirmaanaTimer;
		this.jobCardService = jobCardService;
		this.planMergeService=planMergeService;
		// Day format "yyyy-MM-dd" and timestamp format "yyyy-MM-dd HH:mm:ss", used when moving
		// between cut plan days and plan timestamps.
		format = new SimpleDateFormat("yyyy-MM-dd");
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Each page action renders a Twirl template that takes no arguments.
	 */
	public Result wfTestGenerate() {
		return ok(com.solrizo.blz.views.html.wfTestGenerate.render());
	}

	public Result wfTestGenerateMultiple() {
		return ok(com.solrizo.blz.views.html.wfTestGenerateMultiple.render());
	}

	public Result wfTestSearch() {
		return ok(com.solrizo.blz.views.html.wfTestSearch.render());
	}

	public Result wfTestSearchMultiple() {
		return ok(com.solrizo.blz.views.html.wfTestSearchMultiple.render());
	}

	public Result wfTestWS() {
		return ok(com.solrizo.blz.views.html.wfTestWS.render());
	}

	public Result demo() {
		return ok(com.solrizo.blz.views.html.demo.render());
	}
	
	/**
	 * Replies with the same success text whether or not the body is JSON.
	 */
	public Result createPlan() {
        if (request().body().asJson() != null) {
            JsonNode jsonNode = request().body().asJson();
            Document docPlan = Document.parse(jsonNode.toString());
            jsonNode = Json.parse(jsonNode.toString());
        }
        return ok("Produced plan created successfully");	
	}
	
	/**
	 * Runs the timer's trigger on request and replies 200 with an empty body.
	 */
	public Result nirmaanaTimer() {
		nirmaanaTimer.trigger();
		return ok();
	}

	public Result matchAllJcWithPlan() {
        JsonNode d = request().body().asJson();
        // A missing body, a missing planId or a JSON null planId all give 400.
        if(d == null || !d.hasNonNull("planId")){
            return badRequest("Expecting Json data");
        }
        wfhelperService.changePlanStatus(d.get("planId").asText(),"PLANNED");
		return ok("planned updated");
	}
	
	/**
	 * Both conversions fill the same docPlan, so res ends up holding the copied plan details plus
	 * the cuttingTimeConfig and FGTimeConfig lists. Those two keys replace any same-named keys
	 * copied from planDetails.
	 */
	Document getISODatesForCutPlan(JsonNode node) {
		Document docPlan = new Document();
		JsonNode planDetails = node.get("metadata").get("planDetails");
		Document res=convertJsonDatesISODocDates(planDetails,docPlan);
		res=convertJsonTimesToISODocDateTimes(planDetails,planDetails.get("timeConfig"),docPlan);
		return res;
	}
	
	/**
	 * Expects metadata.planDetails.timeConfig to be a JSON object and metadata.cutplanDetails to
	 * hold yyyy-MM-dd startDate and endDate. Otherwise a cast or null-pointer exception escapes.
	 */
	Document getISODatesForProdPlan(JsonNode node) {
		Document docPlan = new Document();
		JsonNode planDetails = node.get("metadata").get("planDetails");
		JsonNode cutPlanDetails = node.get("metadata").get("cutplanDetails");	
		// jsonTimeConfig is the node inside planDetails, so the puts below change planDetails in
		// place before it is converted.
		ObjectNode jsonTimeConfig = (ObjectNode) planDetails.get("timeConfig");
		ObjectNode jsonPlanDetails = (ObjectNode) planDetails;
		Date startDate = new Date();
		Date endDate = new Date();
		
		try {
			// A day in yyyy-MM-dd form parses to midnight and is written as yyyy-MM-dd 00:00:00.
			// If the start date fails, the end date is not set either.
			startDate = format.parse(cutPlanDetails.get("startDate").asText());			
			jsonTimeConfig.put("startTime", dateTimeFormat.format(startDate));
			endDate = format.parse(cutPlanDetails.get("endDate").asText());		
			jsonTimeConfig.put("endTime", dateTimeFormat.format(endDate));

		} catch (ParseException e) {
			e.printStackTrace();
		}
		jsonPlanDetails.set("timeConfig", jsonTimeConfig);
		Document res=convertJsonDatesISODocDates(planDetails,docPlan);
		res=convertJsonTimesToISODocDateTimes(planDetails,planDetails.get("timeConfig"),docPlan);
		//set other dates GOLIVE, STARTDATE,ENDDATE and TIME Difference cal
		setISODatesForNonPlanTimes(res,planDetails);
		return res;
	}
	
	/**
	 * Reads timestamps from the converted Document and writes day-only values back into the JSON
	 * planDetails. The Document keeps its full timestamps.
	 */
	void setISODatesForNonPlanTimes(Document document,JsonNode planDetails) {
		
        ObjectNode jsonPlanDates = (ObjectNode) planDetails.get("planDates");
        
        Date goLiveDate = new Date();
        Date startDate = new Date();
        Date endDate = new Date();
        // Values here are text from the conversion and must match yyyy-MM-dd HH:mm:ss. The first
        // one that fails skips all later updates.
        Document docPlanDates = (Document) document.get("planDates");
        try {
        	goLiveDate = dateTimeFormat.parse(docPlanDates.get("goLiveDate").toString());
        	jsonPlanDates.put("goLiveDate", format.format(goLiveDate));
			 startDate= dateTimeFormat.parse(docPlanDates.get("startDate").toString());
			jsonPlanDates.put("startDate", format.format(startDate));
			endDate = dateTimeFormat.parse(docPlanDates.get("endDate").toString());
			jsonPlanDates.put("endDate", format.format(endDate));
			// timeNeeded is in milliseconds: an end exactly one day after the start gives
			// 86400000.
			jsonPlanDates.put("timeNeeded", endDate.getTime() - startDate.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}
		
        
        ((ObjectNode) planDetails).set("planDates", jsonPlanDates);
	}


	public Result StatusJF() {
        JsonNode jsonRequest = request().body().asJson();
        if(jsonRequest == null){
            return badRequest("Expecting Json data");
        }
		// A 400 is returned only for a missing JSON body. Otherwise the service result is mapped
		// to a 200 JSON response and unwrapped.
		return wfhelperService.getJobCardStatusForFGID(jsonRequest).map(out->{
        	return ok(Json.toJson(out));
        }).get();
	}
	public Result findResourceID() {
        JsonNode jsonRequest = request().body().asJson();
        if(jsonRequest == null){
            return badRequest("Expecting Json data");
        }
		return wfhelperService.findResourceID(jsonRequest).map(out->{
			return ok(Json.toJson(out));
		}).get();
	}

	
	/**
	 * Walks the object's fields: nested objects recurse into a new Document, arrays become lists
	 * of Documents, and other values are stored as text, so 5 becomes "5". An array element that
	 * is not an object gives an empty Document.
	 */
	Document convertJsonDatesISODocDates(JsonNode jsonObj,Document document){
		jsonObj.fields().forEachRemaining(e->{
			if(e.getValue().isObject()){
				document.append(e.getKey(), convertJsonDatesISODocDates(e.getValue(),new Document()));
			}else{
				if(e.getValue().isArray()){
					List<Document> l1 = new ArrayList<Document>();
					e.getValue().forEach(arrElem -> {
						l1.add(convertJsonDatesISODocDates(arrElem,new Document()));
					});
					document.append(e.getKey(), l1);
				}else{
					document.append(e.getKey(), e.getValue().asText());
				}
			}
		});
		return document;
	}
	/**
	 * cuttingTimeConfig becomes a two-item list, cutting days first, then needling days. Each
	 * garment type's washingDays becomes its otherSizes' washing days in order, followed by its
	 * mainSize's.
	 */
	Document convertJsonTimesToISODocDateTimes(JsonNode planDetails,JsonNode times,Document document){
		List<Document> l1 = new ArrayList<Document>();
		l1.add(convertJsonDatesISODocDates(times.get("cuttingTimeConfig").get("cuttingDays"),new Document()));
		l1.add(convertJsonDatesISODocDates(times.get("neddlingTimeConfig").get("neddlingDays"),new Document()));
		document.append("cuttingTimeConfig", l1);
		List<Document> l3 = new ArrayList<Document>();
		planDetails.get("typesOfGarments").forEach(garmentType -> {
			List<Document> l2 = new ArrayList<Document>();
			garmentType.get("otherSizes").forEach(otherSizeOb -> {
				l2.add(convertJsonDatesISODocDates(otherSizeOb.get("washingDays"),new Document()));
			});
			l2.add(convertJsonDatesISODocDates(garmentType.get("mainSize").get("washingDays"),new Document()));
			l3.add(convertJsonDatesISODocDates(garmentType,new Document()).append("washingDays", l2));	
		});

	    document.append("FGTimeConfig", l3);

		return document;
	}
	/**
	 * dateStr must be dd-MM-yyyy and timeStr dd-MM-yyyy HH:mm. The result takes the day from the
	 * first and the clock from the second as "yyyy-MM-dd HH:mm". If either fails to parse, d is
	 * left unchanged.
	 */
	void setDateFormatted(String dateStr,String timeStr,Document d) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		Date date = formatDate(dateStr);
		Date time = formatDateTime(timeStr);
		if (date == null || time == null) {
			return;
		}
		d.put("Date", format.format(date)+" "+timeFormat.format(time));
	}
	
	/**
	 * Returns null after logging to the trace logger when parsing fails, so callers must check for
	 * null.
	 */
	private Date formatDateTime(String strDate) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		Date date = null;
		try {
			date = format.parse(strDate);
		} catch (ParseException e) {
			traceLogger.error("Error Parsing date ["+strDate+"]");
		}
		
		return date;
		
		
	}
	
	private Date formatDate(String strDate) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		Date date = null;
		try {
			date = format.parse(strDate);
		} catch (ParseException e) {
			traceLogger.error("Error Parsing date ["+strDate+"]");
		}
		
		return date;
		
		
	}
}
