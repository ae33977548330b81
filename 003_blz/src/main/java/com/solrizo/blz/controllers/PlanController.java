/*
 * A Play controller that turns HTTP requests about production plans into calls on the plan,
 * calendar, plan-filter and event services, and answers with JSON text. Most actions read named
 * fields from the JSON request body and pass them to one PlanService method, with null in the
 * argument slots they don't use. The value that comes back is serialized with Play's Json helpers.
 * Many actions catch exceptions and still answer 200 with "{}" or an empty object, so to the
 * caller a failure looks like an empty result. Three private helpers share work: dropRequest
 * builds the drop request that dropPlan and addQtyForJob use, dateOf turns ISO dates into UTC
 * midnight, and bsonOf converts JSON into values for Mongo documents.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Singleton;
import com.solrizo.blz.models.Event;
import com.solrizo.blz.models.PlanTaskProfile;
import com.solrizo.blz.services.event.EventService;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.nirmaana.PlanService;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.time.StopWatch;
import org.bson.Document;
import org.bson.types.ObjectId;

import play.Logger;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

/**
 * One instance serves every request, so all per-request data lives in locals; the service fields
 * are set once by the constructor and only read afterwards.
 */
@Singleton
public class PlanController extends Controller {
    DateFormat dateFormat;

    private PlanFilterService planFilterService;
    private PlanService planService;

    /**
     * Guice supplies the four services, and the constructor only stores them, including the two
     * fields declared below it.
     */
    @Inject
    public PlanController(CalendarService calendarService,
                          PlanFilterService planFilterService,
                          PlanService planService,
						  EventService eventService) {
        this.calendarService = calendarService;
        this.planFilterService = planFilterService;
        this.planService = planService;
        this.eventService = eventService;
    }
    
	private CalendarService calendarService;
	private EventService eventService;

     	
//---------------------------Begin-----------------------------------------------------------------------------


    /**
     * Change the current date
     */
     public Result changeCurrentDate(Boolean rollForward,
             String tenant){

         String result;
         // rollForward is a boxed Boolean, so a null value throws when it is unboxed inside this
         // try and also ends as a 500.
         try{
         // Any exception from the calendar service becomes a 500 response carrying the exception
         // message. A successful call returns the new current date: the next working day, or the
         // working day before, from the factory's current date.
         Date currentDate = calendarService.getWorkingDate(planFilterService.getCurrentDate(), rollForward ? 1 : 0, tenant, tenant);
         // The new date is stored before it is formatted, so a failure in the formatting call
         // below still leaves the date changed, even though the caller gets a 500.
         planFilterService.changeCurrentDate(true, currentDate);
         // LocalDate.toString gives ISO yyyy-MM-dd text of the date in the factory's time zone.
         result = calendarService.getLocalDateInFactoryTZ(tenant, tenant, currentDate).toLocalDate().toString();
         }
         catch(Exception e){
         	return internalServerError(e.getMessage());
         }
         return ok(result);

     }//changeCurrentDate


         
     /**
     * return List plan rows For Search 1 By Defect Dept And Production
     */


    public Result execSearchPlan (
    		String tenant,
            String factory,
            String defectFilter,
            String departmentFiter,
            String productionType
            ){
    // The result stays "{}" when the service throws; the stack trace is printed and the caller
    // still gets 200.
    String result = "{}";


    try {
		// The service returns JSON text, which is sent back unchanged.
		result = planService.execSearchPlan(tenant, factory, defectFilter, departmentFiter, productionType);
    }
    catch (Exception e){
        e.printStackTrace();
    }
    return ok(result);
} // execSearchPlan
    
//-----------------securityPlanSearchAndFilter -------------------------- 
 /**
  * Returns the plan row of the given plan
  * */
    
    public Result getPlanRow(
    		String planId){
    	
    	String planRowsResult = "{}";

    	  try {
    		  // The found row is converted to a Jackson tree and then to text; any failure leaves
    		  // "{}".
    		  planRowsResult = Json.stringify(Json.toJson(planService.findPlanRow(planId)));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	  return ok(planRowsResult);
    }// getPlanRow
  //-----------------------------------------------------------
    /**
     * Search Cut Load Plan
     */
    
    public Result searchCutLoadPlan(
    		String tenant,
            String factory,
            String planConfigName,
            String planGroupName){

    	// Success and failure both answer 200; a failure leaves the body as "{}".
    	String result = "{}";

    	try {
    		// the cut programs of the plan's cut load plan of the tenant, factory and plan group, at any
    		// plan date
    		result = planService.getCutPlanDetails(null, null, planConfigName, tenant, factory, planGroupName).toJSONString();

    		return ok(result);

    	}

    	catch (Exception e){
    		return ok(result);

    	}
    }   

    
    /**
     * Search Plan to Upload WP
     */

    public Result searchPlanToUploadJobCard(
    		String tenant,
            String factory,
            String planConfigName,
            String planGroupName,
            String pageNo,
            String noOfRecords,
            String searchText,
            String sortField) throws UnsupportedEncodingException{

    	String result = "{}";

    	try {
            // the rows of the factory's plan group whose style, season or sample type holds the
            // search text, by the sort field, a page (numbered from 1) of noOfRecords
            int count = noOfRecords == null ? 0 : Integer.parseInt(noOfRecords);
            // Worked paging: pageNo "3" with noOfRecords "20" gives skip (3-1)*20 = 40 and limit
            // 20. If noOfRecords is missing, count is 0, so skip is 0 whatever the page is.
            // Non-numeric text throws NumberFormatException, which is caught and answered with
            // "{}".
            result = Json.stringify(Json.toJson(planService.SearchPlanToUploadJobCard(
            		tenant,
            		planConfigName,
            		factory,
            		null,
            		null,
            		null,
            		null,
            		null,
            		planGroupName, searchText, sortField, pageNo == null ? 0 : (Integer.parseInt(pageNo) - 1) * count, count)));



            return ok(result);

        }

        catch (Exception e){
            return ok(result);
        }
    } // searchPlanToUploadJobCard
    

//-----------------------------------------------------------------
 /**
  * Input : 1) fields to be exposed with comma separatioin. 2) filter query for  PlanRow
  *         3) Plan Config Name
  * Return : Plan Rows
  */

public Result SearchPlanByKeysandPlanTypeandDate(){
    // asJson returns null when the body is not JSON, hence the 400.
    JsonNode input = request().body().asJson();
    if (input == null) {
        return badRequest("Expecting Json data");
    }

    String result = "{}";
   
   // Tenant, factory, status, dates and plan type come from the nested filter object. path yields
   // a missing node instead of null, so absent keys reach the service as null text or null dates
   // and do not throw.
   JsonNode filter = input.path("filter");
   // Here page is zero-based: page 2 with pageSize 25 skips 50 rows and takes 25. A missing page
   // or pageSize counts as 0.
   result = Json.stringify(Json.toJson(planService.SearchPlanByKeysAndDatesRangeAndType(
    		filter.path("tenant").asText(null),
    		input.path("planConfigName").asText(null),
    		filter.path("factory").asText(null),
    		null,
    		filter.path("status").asText(null),
    		dateOf(filter.path("fromDate")),
    		dateOf(filter.path("toDate")),
    		filter.path("planType").asText(null),
    		null,
    		input.path("page").asInt() * input.path("pageSize").asInt(),
    		input.path("pageSize").asInt())));
    
    // The service call and the date parsing above sit outside this try, so their exceptions leave
    // the action before it is reached.
    try {
        return ok(result);
    }
    catch (Exception e){
    	e.printStackTrace();
        return ok(result);
    }
} // SearchPlanByKeysandPlanTypeandDate


	
//-----------------------------------------------------------------


public Result SearchPlanByPlanKeys(){
    JsonNode input = request().body().asJson();
    if (input == null) {
        return badRequest("Expecting Json data");
    }
   
   // The whole body goes to the service as its key filter, with tenant, factory, skip and limit
   // read from the same body; a missing skip or limit becomes 0.
   JsonNode result = Json.toJson(planService.searchPlanByPlanKeys(input, input.path("tenant").asText(null),
           null, input.path("factory").asText(null), input.path("skip").asInt(), input.path("limit").asInt()));
    
   return ok(Json.stringify(result));
} // SearchPlanByPlanKeys

//-----------------------------------------------------------------


public Result SearchPlanByPlanKeysAndDate(){
    JsonNode input = request().body().asJson();
    if (input == null) {
        return badRequest("Expecting Json data");
    }
    
   // the search criteria arrive as a JSON string in the "input" field
   JsonNode searchInput = Json.parse(input.get("input").asText());
   
   // The parsed criteria act both as the key filter and as the source of tenant, factory, month,
   // category, skip and limit; a missing skip or limit becomes 0. JsonNode.toString renders the
   // service result as JSON text.
   return ok(Json.toJson(planService.searchPlanByPlanKeysAndDate(searchInput, searchInput.path("tenant").asText(null),
           null, searchInput.path("factory").asText(null), searchInput.path("month").asText(null),
           searchInput.path("category").asText(null), null, searchInput.path("skip").asInt(),
           searchInput.path("limit").asInt())).toString());
} // SearchPlanByPlanKeysAndDate


//-----------------------------------------------------------------

    /**
     * Input: 1)fields to be exposed with comma separation , namely 2) Filter Query for PlanRow
     * Return : List of PlanRows
     * @throws UnsupportedEncodingException 
     */

    public Result SearchPlanByKeys() throws UnsupportedEncodingException {
        JsonNode input = request().body().asJson();
        if (input == null) {
            return badRequest("Expecting Json data");
        }

        // Every field is read with path, so absent keys become null strings, or 0 for skip and
        // limit, rather than errors.
        String result = Json.stringify(Json.toJson(planService.SearchPlanByKeys(input.path("tenant").asText(null), input.path("plan").asText(null),
                input.path("factory").asText(null), input.path("month").asText(null), input.path("workspace").asText(null),
                input.path("skip").asInt(), input.path("limit").asInt())));

        return ok(result);
    } // SearchPlanByKeys
    
    
    
//-----------------------------------------------------------------
// for makePlanRowUrgent

    /**
     * Input : 1) value to be updated 2) filter query
     * Returns an empty OK response
     *
     */
public Result makePlanRowUrgent(){

    JsonNode input = request().body().asJson();
    if (input == null) {
        return badRequest("Expecting Json data");
    }
    
	// get returns null for an absent key. A body without planRow, planGroupId or planGroupName
	// therefore throws NullPointerException here, outside the try. A missing urgentness only fails
	// inside the try, where it is swallowed.
	JsonNode planRowInput = input.get("planRow");
	
	String planGroupId = planRowInput.get("planGroupId").asText();
	JsonNode urgentness = input.get("urgentness");
	String planGroupName = planRowInput.get("planGroupName").asText();

    try {
        	
    	// The urgentness object is passed whole and also supplies its own status field. Service
    	// failures are printed and swallowed, and the caller gets an empty 200 either way.
    	planService.makePlanRowUrgent(
   			 planGroupId,
   			 planGroupName,
   			 urgentness,
   			 urgentness.path("status").asText(),
   			 input.path("user").asText(null),
   			 input.path("reason").asText(null),
   			 input.path("workspace").asText(null)
   			 );
    }
    catch (Exception e){
        e.printStackTrace();
    }
    return ok();
} // makePlanRowUrgent


// updateWorkFlowStarted
    /**
     * Input : 1) whether work flow is started as true 2) filter query
     * Returns an empty OK response
     */
        
    public Result updateWorkFlowStarted(){
        Logger.info("Start of Date ");
        JsonNode input = request().body().asJson();
        if (input == null) {
            return badRequest("Expecting Json data");
        }
        
        
        try {
        	// A missing planId throws a NullPointerException that the catch swallows, so the
        	// response is still an empty 200.
        	planService.updateWorkFlowStatus(input.get("planId").asText());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return ok();

    } // updateWorkFlowStarted

//-----------RePlan -----------
   /**
    * RePlanRow
    */
    
    public Result rePlan() {

		JsonNode input = request().body().asJson();
		Logger.info(" PlanController: rePlan ");
		if (input == null) {
			return badRequest("Expecting Json data");
		}
		// A fresh ObjectMapper reads the JSON text carried inside the body's "input" field.
		ObjectMapper mapper = new ObjectMapper();
		JsonNode dbValues = null;
		List<Document> planRowsBeforeRePlan = new ArrayList<>();
		JsonNode result = Json.newObject();
		try {
			// Keys in this body use the spelling tennantId; a missing key throws and the catch
			// answers with the empty object.
			String tenant = input.get("tennantId").asText();
			String planId = input.get("planId").asText();
			String factoryId = input.get("factoryId").asText();

			String replanInput = input.get("input").asText();
			dbValues = mapper.readTree(replanInput);
			// Each read goes through get, so a missing _id, or a missing field under it, throws
			// and ends in the catch with an empty object.
			String combinationKey = dbValues.get("_id").get("combinationKey").asText();
			Long buildQty = dbValues.get("_id").get("buildQty").asLong();
			String planGroupGuid = dbValues.get("_id").get("planGroupGuid").asText();
			String planGroupName = dbValues.get("_id").get("planGroupName").asText();
			String planGroupType = dbValues.get("_id").get("planGroupType").asText();

			List<String> selectArr = Arrays.asList("AbstractPlan", "ActPlan");
			List<String> notInPlanRowStatusArr = Arrays.asList("Cancelled", "Canceled", "Completed", "None", "Retired");

			// The plan group's key, with the plan types to select and the statuses to skip.
			ObjectNode request = Json.newObject();
			// put changes the parsed _id node itself and returns it, so the key is the same _id
			// tree plus a key field holding the plan group GUID. For example, _id
			// {planGroupGuid:"g1", ...} becomes {planGroupGuid:"g1", ..., key:"g1"}.
			request.set("key", ((ObjectNode) dbValues.get("_id")).put("key", planGroupGuid));
			request.set("planTypes", Json.toJson(selectArr));
			request.set("excludedStatuses", Json.toJson(notInPlanRowStatusArr));
			// Only AbstractPlan and ActPlan rows are asked for, and the listed statuses are
			// skipped. The documents the service returns are sent back as a JSON array.
			planRowsBeforeRePlan = planService.updateReplanStatusinPlan(request, planId, null, tenant, null, null, null);

			result = Json.toJson(planRowsBeforeRePlan);
			return ok(Json.stringify(result)); 
		}

		catch (Exception e) {
			e.printStackTrace();

			return ok(Json.stringify(result));
		}
	} // End of rePlan
    
//--------------------undo RePlan------------------
    
	public Result undoReplan() {

		Logger.info(" PlanController: undoReplan ");

		JsonNode result = Json.newObject();

		// There is no null check here. A non-JSON body makes the binding or the calls after it
		// fail inside the try, and the caller gets an empty object.
		JsonNode input = request().body().asJson();

		List<Document> rePlannedRows = null;

		try {

			// Jackson binds the body through the setters and getters that Lombok @Data generates.
			// Only planId, tenant, style, season and sampleType are passed on.
			UndoRePlanRequest undo = Json.fromJson(input, UndoRePlanRequest.class);
			// new ObjectId throws IllegalArgumentException for text that is not a valid
			// 24-hex-digit id, and that is caught like any other failure.
			rePlannedRows = planService.undoReplan(new ObjectId(undo.getPlanId()),
					new PlanTaskProfile(undo.getStyle(), undo.getSeason(), undo.getSampleType()), undo.getTenant(), null);
			result = Json.toJson(rePlannedRows);
			return ok(Json.stringify(result));
		} 
		catch (Exception e) {
			e.printStackTrace();
			return ok(Json.stringify(result));
		}
    }
	
//--------------------Edit Plan------------------
    
    public Result editPlan() {

		Logger.info(" PlanController: editPlan ");
		JsonNode result = Json.newObject();
		JsonNode dbValues = null;
		JsonNode input = request().body().asJson();
		ObjectMapper mapper = new ObjectMapper();

		try {
			String tenant = input.get("tennantId").asText();
			String factoryId = input.get("factoryId").asText();
			String planId = input.get("planId").asText();
			// Season and sample type are upper-cased before they are passed on; the style number
			// keeps its case.
			String season = input.get("season").asText().toUpperCase();
			String styleNo = input.get("styleNo").asText();
			String sampleType = input.get("sampleType").asText().toUpperCase();
			String findWork = input.get("input").asText();
			dbValues = mapper.readTree(findWork);
			String combinationKey = dbValues.get("_id").get("combinationKey").asText();
			Long buildQty = dbValues.get("_id").get("buildQty").asLong();
			String planGroupGuid = dbValues.get("_id").get("planGroupGuid").asText();
			String planGroupName = dbValues.get("_id").get("planGroupName").asText();
			String planGroupType = dbValues.get("_id").get("planGroupType").asText();

			// The selected plan group's rows take the edited style, season and sample type.
			ObjectNode selectedPlanGroup = ((ObjectNode) dbValues.get("_id")).put("plan", planId);
			// The service gets the group's _id fields plus the plan id. The response is always an
			// empty object, whether the edit succeeded or failed.
			planService.editPlan(planId, factoryId, tenant,
					Json.newObject().put("styleId", styleNo).put("seasonId", season).put("sampleType", sampleType),
					selectedPlanGroup);
		
			
			return ok(Json.stringify(result));
			
		}

		catch (Exception e) {
			e.printStackTrace();

			return ok(Json.stringify(result));
		}
	} // End of editPlan
	
    
//----------------------------------------------------------------------------------
	/**
	 * Builds an event from the edited sample plan and adds it through the event service.
	 * 
	 * @params Plan ID, Tenant, Sample Plan, Factory ID, Pending Process Index
	 */

	public void saveEditedEvent(
			String planId, 
			String tenantId, 
			JsonNode sampleplanIni,
			String factoryId,
			int pendingIndex) {
		

		Logger.info("PlanController : saveEditEvent ");
		Event event = new Event();

        // textValue returns null for a non-text node, and get returns null for a missing one. A
        // missing sampleCategory or startDateStr throws, and this method has no catch, so failures
        // reach its caller.
        String sampleCategory = sampleplanIni.get("sampleCategory").textValue() ;
        String dateStr = sampleplanIni.get("startDateStr").textValue();
        
        // sizing samples carry their event id inside the nested event object
        if (sampleplanIni.get("sampleCategory").textValue().equals("Sizing")) {
            event.setEventId(sampleplanIni.get("event").get("eventId").textValue());
        } else {
            event.setEventId(sampleplanIni.get("eventId").textValue());
        }
        
        // The T separator of an ISO date-time becomes a space, so yyyy-MM-ddTHH:mm text turns into
        // yyyy-MM-dd HH:mm; start and end get the same text.
        dateStr =  dateStr.replace("T", " ") ;

        event.setPlannedStartDateStr( dateStr );
        event.setPlannedEndDateStr( dateStr );

        event.setSampleName(sampleplanIni.get("sampleName").textValue());
        event.setLabOrSamplingDeptGuid(sampleplanIni.get("department").get("departmentGuid").textValue());
        event.setLabOrSamplingDeptName(sampleplanIni.get("department").get("departmentName").textValue());
        event.setLabOrSamplingGroupGuid(sampleplanIni.get("group").get("groupGuid").textValue());
        event.setLabOrSamplingGroupName(sampleplanIni.get("group").get("groupName").textValue());
        event.setProcessGuid(sampleplanIni.get("process").get("processGuid").textValue());
        event.setProcessName(sampleplanIni.get("process").get("processName").textValue());

        // A text node's toString keeps its quotes, so they are stripped first. This accepts
        // durationInMin both as the number 90 and as the string "90", and each gives 90L; a
        // decimal value throws NumberFormatException.
        event.setDurationInMin( Long.parseLong(
        		sampleplanIni.get("durationInMin").toString().replaceAll("\"", "") ));

        // Notes are optional and are only set when the field is present.
        if (sampleplanIni.get("notes") != null)
            event.setNotes(sampleplanIni.get("notes").textValue());
        // The sample category goes along with the event, so the event service receives the same
        // category that chose where the event id was read.
        eventService.addEventNew(event, planId, tenantId, factoryId, sampleCategory);
        
	} // saveEditEvent

	
//-----------------Add Quantity for Job -----
    
    public Result addQtyForJob() {
    	
    	String planId ;
    	Long addQty ;

    	String planType ; //  ActPlan, AbstractPlan,
    	Long sizeQty = 0L ;
    	
		JsonNode result = Json.newObject();
		
		
		// The body is not null-checked and there is no catch, so a non-JSON request or a service
		// error propagates out of the action.
		JsonNode addQtyInput = request().body().asJson();
		planId =addQtyInput.get("planId").asText() ;
		// asLong gives 0 for a non-numeric addQty.
		addQty = addQtyInput.get("addQty").asLong();
		Logger.debug("planId:" + planId + " addQty: " + addQty );
		
		planType =addQtyInput.get("planType").asText() ;
		
		
		// A deep copy of the body; each branch copies again before adding fields, so the parsed
		// request tree is never changed.
		addQtyInput= request().body().asJson().deepCopy();
		
		
		Logger.info(" BEGIN:Plan Service - addQtyForJob :");
		// Time is measured twice, with nanoTime and with a StopWatch, and both are logged at the
		// end.
		long startDateTime = System.nanoTime();
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();

		JsonNode inputNode1 = null ;
		JsonNode inputNode2 = null ;
		
		if (sizeQty > 0) {
			addQty = addQty / sizeQty ;
		}
		
		
		// The match ignores case, so "actplan" also takes this branch; every other plan type takes
		// the else branch.
		if (planType.equalsIgnoreCase("ActPlan")) {
			inputNode1 = addQtyInput.deepCopy() ;
			
			((ObjectNode)inputNode1).put("planId", planId );
			((ObjectNode)inputNode1).put("BuildQty", addQty-1 );
			((ObjectNode)inputNode1).put("QtyRatioPercentage", 100);
			// intValue keeps only the low 32 bits, so a quantity above the int range wraps.
			result = Json.toJson(planService.addQtyForJob(planId, addQty.intValue(), planType, "Process"));
			
			inputNode2 = addQtyInput.deepCopy() ;
			
			((ObjectNode)inputNode2).put("planId", planId );
			((ObjectNode)inputNode2).put("addQty", 100 );
			// After adding to Process rows, the plan's rows are dropped to Completed. dropRequest,
			// with isAllSampleRow false, keys on the _id in the body's input field if one is
			// present, otherwise on an empty key. The drop result replaces the add result as the
			// response.
			result = Json.toJson(planService.updatDropStatusinPlan(dropRequest(inputNode2, false, "Completed"), planId, planType, null, null));
						

		}
		else {
			inputNode1 = addQtyInput.deepCopy() ;
			((ObjectNode)inputNode1).put("planId", planId );
			((ObjectNode)inputNode1).put("BuildQty", addQty-1 );
			((ObjectNode)inputNode1).put("QtyRatioPercentage", 100);
			// Any other plan type adds the quantity to Process rows and then to Sample rows; only
			// the Sample call's result is returned.
			result = Json.toJson(planService.addQtyForJob(planId, addQty.intValue(), planType, "Process"));
			
			result = Json.toJson(planService.addQtyForJob(planId, addQty.intValue(), planType, "Sample"));
			
		}

		
		
		long endTime = System.nanoTime();
		stopWatch.stop();
		long timeElapsed = endTime - startDateTime;
		NumberFormat formatter = NumberFormat.getNumberInstance();

		Logger.info("Execution time elapsed in milliseconds: " + stopWatch.getTime());
		// The nanoTime delta divided by 1,000,000 gives whole milliseconds; for example, 2,345,678
		// ns logs 2.
		Logger.info(" Execution time  fomratter : " + formatter.format(timeElapsed / 1000000));
		Logger.info(" Execution time elapsed in nanoseconds: " + timeElapsed);

		return ok(Json.stringify(result));

	} // addQtyForJob 
    
//---------------------------
    public Result dropPlan() {
        JsonNode result = Json.newObject();

        JsonNode dropPlanInput = request().body().asJson();
        // isAllSampleRow and status are read with get before the try, so a body missing either one
        // throws instead of returning the empty object.
        Boolean isAllSampleRow = dropPlanInput.get("isAllSampleRow").asBoolean();
        String status = dropPlanInput.get("status").asText();
        try {
            // planType and tennantId are optional and become null when absent. The drop request
            // carries the whole body plus isAllSampleRow, status and key.
            result = Json.toJson(planService.updatDropStatusinPlan(dropRequest(dropPlanInput, isAllSampleRow, status),
                    dropPlanInput.get("planId").asText(), dropPlanInput.path("planType").asText(null),
                    dropPlanInput.path("tennantId").asText(null), null));
            return ok(Json.stringify(result));

        } catch (Exception e) {
            return ok(Json.stringify(result));

        }
    } // /dropPlan

//-----------------save Edit Plan Group attribute

    /**
     * Input : 1) input node for filtering schemeUpdates 2) predBuildOrder in
     * scheme 3) Extracted 4) tennantId 5) factoryId 6) planId
     */

    public Result updatePlanGroup() {
        JsonNode result = Json.newObject();
        
    	JsonNode updatePlanGroupInput = request().body().asJson();
    	JsonNode planGroupKeyInput = updatePlanGroupInput.get("planGroupKey");
    	JsonNode planGroupKeyValTo = updatePlanGroupInput.get("planGroupKeyValTo");
    	JsonNode schemeUpdates = updatePlanGroupInput.get("schemeUpdates");
    	JsonNode schemeUpdateToBeDone = updatePlanGroupInput.get("schemeUpdatesToBeDone");
    	// predBuildOrder is read before the try, so a body without it throws instead of returning
    	// an empty object.
    	String predBuildOrder = updatePlanGroupInput.get("predBuildOrder").asText();
    	
    	
    	try {
    	
    	// the updates to be done, each a plan group key and its new group, else the one given
    	ArrayNode groupUpdates = schemeUpdateToBeDone != null && schemeUpdateToBeDone.isArray() ? (ArrayNode) schemeUpdateToBeDone
    			: Json.newArray().add(Json.newObject().put("key", planGroupKeyInput.asText()).put("group", planGroupKeyValTo.asText()));
    	// Tenant and factory are required: a missing one throws inside the try and the caller gets
    	// an empty object.
    	result = Json.toJson(planService.updatePlanGroup(groupUpdates,
    			  updatePlanGroupInput.get("tennantId").asText(),
    			  updatePlanGroupInput.get("factoryId").asText()));
    	
    	return ok(Json.stringify(result));

    	}

    	catch (Exception e){
    	e.printStackTrace();
    	return ok(Json.stringify(result));

    	}

    } // updatePlanGroup

	//---------------OpsPushBack -----
	public Result opsPushBack() {
		
		Logger.info("PlanController : opsPushBack ");
		// There is no try here, so a missing body or any missing key throws out of the action.
		JsonNode input = request().body().asJson();
		JsonNode result = Json.newObject();

		String tennantId = input.get("tennantId").asText();
		String token = input.get("token").asText();
		String factoryId  =  input.get("factoryId").asText();
		String  planType  =  input.get("planType").asText();
		String planId = input.get("planId").asText();
		String  pushBackTo  =  input.get("pushBackTo").asText();	 		

		// one push-back of the plan's rows of this plan type
		ObjectNode request = Json.newObject().put("way", "opsPushBack").put("type", "PushBack");
		// The request has the shape {way:"opsPushBack", type:"PushBack", data:[{pushBackTo,
		// token}]}; the plan type goes separately, under plan.
		request.putArray("data").addObject().put("pushBackTo", pushBackTo).put("token", token);
		planService.updateOpsPushBackInPlans(request, planId, factoryId, tennantId, null, Json.newObject().put("plan", planType));
		// result is never filled, so a successful call always answers {}.
		return ok(Json.stringify(result));

	}

	    
//---End work flow--------------
    /*
    * To EndWorkflow
    */

    public Result endWorkflow() {
        // An empty object that is returned when the workflow call fails.
        JsonNode planRow = Json.newObject();
        JsonNode result = Json.newObject();


        JsonNode endWorkflowIO = request().body().asJson();

        try {
        	
        	// planId must be a valid ObjectId hex string. Invalid text, or a missing planId,
        	// currentJobFunction, tennantId or factoryId, throws inside the try and yields {}.
        	// user is optional.
        	result= Json.toJson(planService.endWorkflow(
        			new ObjectId(endWorkflowIO.get("planId").asText()),
        			endWorkflowIO.get("currentJobFunction").asText(),
        			endWorkflowIO.get("tennantId").asText(),
        			endWorkflowIO.get("factoryId").asText(),
        			endWorkflowIO.path("user").asText(null)));
        }

        catch (Exception e) {
            return ok(Json.stringify(planRow));
        }
        return ok(Json.stringify(result));
    } // endWorkflow
//----------------------------------------------------------------------------------

    public Result getPlanActuals() {
		
    	JsonNode result = Json.newObject();
	
		try{
			  JsonNode getPlanActualsIP = request().body().asJson();
 
			  // These get calls make tenantId and factoryId required, and their absence ends in
			  // the catch with {}; only planId reaches the service.
			  String tenantId = getPlanActualsIP.get("tenantId").asText();
			  String factoryId = getPlanActualsIP.get("factoryId").asText();
			  String planId = getPlanActualsIP.get("planId").asText();
			  result = Json.toJson(planService.getActuals(planId));
			 return ok(Json.stringify(result));
	    }
		catch (Exception e){
			System.out.println("controller exception ");
		   e.printStackTrace();
		   return ok(Json.stringify(result));

	    }
		
	}
//======================================================================================	
    
	public Result getAestheticdata() {
		
	    JsonNode result = Json.newObject();
		
			try{
				  JsonNode getPlanActualsIP = request().body().asJson();
				  
			      // For this endpoint the tenant comes from the dbGuid key.
			      String tenantId = getPlanActualsIP.get("dbGuid").asText();
			      String factoryId = getPlanActualsIP.get("factoryId").asText();
				  String planId = getPlanActualsIP.get("planId").asText();
				  // The section name is fixed, so only the aestheticAnalytics data of the plan is
				  // read.
				  result = Json.toJson(planService.getAestheticData(planId, "aestheticAnalytics"));
				
				return ok(Json.stringify(result));
		}
			catch (Exception e){
				System.out.println("controller exception ");
			   e.printStackTrace();
			   return ok(Json.stringify(result));

		    }
			
		}
	//================================================================================
	
	public Result saveAestheticdata() {
		

		JsonNode result = Json.newObject();
		
			try{
				  JsonNode getPlanActualsIP = request().body().asJson();

				  String planId = getPlanActualsIP.get("planId").asText();
				  String eventId = getPlanActualsIP.get("eventId").asText();
				  String factoryId = getPlanActualsIP.get("factoryId").asText();
                  String tenantId = getPlanActualsIP.get("dbGuid").asText();
				  JsonNode aestheticAnalytics = getPlanActualsIP.get("aestheticAnalytics");
				  // asInt gives 0 when the value is not numeric; a missing key throws and ends in
				  // the catch.
				  int totalWashPercent = getPlanActualsIP.get("totalWashPercent").asInt();
				  // bsonOf turns the analytics JSON into Mongo values, so nested objects are
				  // stored as documents rather than as JSON text.
				  Document aestheticData = new Document("eventId", eventId).append("factoryId", factoryId)
						  .append("aestheticAnalytics", bsonOf(aestheticAnalytics)).append("totalWashPercent", totalWashPercent);
				  // The same section name as in getAestheticdata, with an empty list as the fourth
				  // argument.
				  planService.saveAestheticdata("aestheticAnalytics", planId, aestheticData, new ArrayList<>(), tenantId);
                  
				return ok(Json.stringify(result));
				
			}
			catch (Exception e){
				System.out.println("controller exception ");
			   e.printStackTrace();
			   return ok(Json.stringify(result));
			}
			
		}
		
 //==========================================================================================================
 	
    public Result savePlanActuals() {
		

		JsonNode result = Json.newObject();
	
			try{
				  JsonNode getPlanActualsIP = request().body().asJson();
				  
				  System.out.println("getPlanActualsIP :: "+getPlanActualsIP);
				  
				  String planId = getPlanActualsIP.get("planId").asText();
				  String eventId = getPlanActualsIP.get("eventId").asText();
                  String tenantId = getPlanActualsIP.get("tenantId").asText();
				  String factoryId = getPlanActualsIP.get("factoryId").asText();
				  JsonNode plannedActual = getPlanActualsIP.get("plannedActual");
				  JsonNode actuals = getPlanActualsIP.get("actuals");
				  String reason = null;

				// reason is optional; when it is absent, the document stores a null reason.
				if (getPlanActualsIP.get("reason") != null) {
						reason = getPlanActualsIP.get("reason").asText();
					}
				// plannedActual and actuals go through bsonOf, and a missing one becomes null in
				// the document.
				planService.saveActuals(planId, new Document("eventId", eventId).append("tenantId", tenantId)
						.append("factoryId", factoryId).append("plannedActual", bsonOf(plannedActual))
						.append("actuals", bsonOf(actuals)).append("reason", reason));
				
				return ok(Json.stringify(result));
				
			}
			catch (Exception e){
				System.out.println("controller exception ");
			   e.printStackTrace();
			   return ok(Json.stringify(result));

		}		
	} 
  
	
 
    /**
     * A drop of the plan's open rows (all of them, or those of the plan group in "input") to the
     * status.
     */
    private static JsonNode dropRequest(JsonNode input, boolean isAllSampleRow, String status) {
        // With an input field, its JSON text is parsed and the _id object becomes the key; without
        // one, the key starts empty. The cast fails when _id is not an object.
        ObjectNode key = input.has("input") ? (ObjectNode) Json.parse(input.get("input").asText()).get("_id") : Json.newObject();
        // The request is a deep copy of the input, so the caller's node keeps its fields while
        // isAllSampleRow and status are set on the copy.
        ObjectNode request = ((ObjectNode) input.deepCopy()).put("isAllSampleRow", isAllSampleRow).put("status", status);
        // The key always ends with key set to the plan id. For example, _id {planGroupGuid:"g1"}
        // becomes {planGroupGuid:"g1", key:planId}.
        request.set("key", key.put("key", input.get("planId").asText()));
        return request;
    }

    /** a date "yyyy-MM-dd" as the start of that day in UTC; null when absent */
    private static Date dateOf(JsonNode date) {
        // Only bare dates parse: "yyyy-MM-dd" gives midnight UTC of that day, while text with a
        // time part, or empty text, throws DateTimeParseException. A missing or JSON-null node
        // gives null.
        return date.isMissingNode() || date.isNull() ? null : Date.from(LocalDate.parse(date.asText()).atStartOfDay(ZoneOffset.UTC).toInstant());
    }

    /** a JSON value as the value Mongo stores */
    private static Object bsonOf(JsonNode value) {
        // The value is wrapped as {"v": value} using JsonNode.toString, parsed with the BSON
        // Document parser, and v is taken back out, so scalars, arrays and objects all convert.
        // For example, [1,2] yields a list of 1 and 2, and a JSON null yields null.
        return value == null ? null : Document.parse("{\"v\": " + value + "}").get("v");
    }

//------------  private class implementation
    @NoArgsConstructor
	@Data
	private static class UndoRePlanRequest {
		/**
		 * The field names must match the JSON keys of the undoReplan body, because Jackson binds
		 * by property name.
		 */
		private String planId;
		private String tenant;
		private String factory;
		private String style;
		private String sampleType;
		private String season;

	}
    
    @NoArgsConstructor
    @Data
	private static class EndWorkflowRequest {
		private String planId;
		private String tenant;
		private String factory;
		private String currentJobFunction;
		private String reason;

	}

}
