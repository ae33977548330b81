/*
 * Builds MongoDB query strings for a job function's plan rows from its cached filter
 * configuration, runs them through PlanDAO and answers the rows as json-simple arrays. It does
 * this either for one fixed window or day by day across a range. The configuration cache,
 * filterConfMap, is filled lazily per key under its own lock, shared with getFilterFunctions, and
 * emptied as a whole by refreshFilters. changeDelayUpcomingReadyJobs drives four private steps per
 * job function; each reads the function's active mapping and the site's positions filter and hands
 * the matching work stations to PlanDAO. The remaining methods stamp uploaded plan records and
 * plan filters, look up plan dates and group running jobs by type.
 */
package com.solrizo.blz.services.nirmaana;

import com.solrizo.blz.actors.JobFunctionMessages;
import com.solrizo.blz.actors.mediators.BlzEnum;
import com.solrizo.blz.actors.mediators.FilePlanFilterDTO;
import com.solrizo.blz.actors.mediators.FilePlanHeaderDTO;
import com.solrizo.blz.data.ConfDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.app.ResourceService;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.joda.time.DateTime;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import akka.actor.ActorSystem;
import scala.Tuple2;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.BasicDBObject;

import play.Logger;
import play.libs.Json;

/**
 * Singleton, so filterConfMap and wfStartPointToSkipWorkStations are shared across all callers.
 * Both are plain HashMaps; filterConfMap is only read and written while holding its own lock.
 */
@Singleton
public class PlanFilterService {

	private PlanDAO planDAO;
	private ConfDAO confDAO;
	private CalendarService calendarService;	
	/**
	 * When true, getCurrentDate answers changedCurrentDate instead of the clock. Both fields are
	 * set together by changeCurrentDate and read without a lock.
	 */
	private boolean changeCurrentDate;
	private Date changedCurrentDate;

	// filter config
	private HashMap<String, Document> filterConfMap;
	DateFormat dateFormat;

	private ActorSystem actorSystem;
	private ResourceService resourceService;
	/**
	 * Per job function id, the work stations listed in the ready-advance position's
	 * all_work_stations but not in its work_stations. addReadyToAdvanceArray writes it and
	 * overwrites the entry on each run; unlike filterConfMap, it is not guarded by a lock.
	 */
	private Map<String, Set<String>> wfStartPointToSkipWorkStations;

/** Constructor **/
@Inject
public PlanFilterService(CalendarService calendarService, ConfDAO confDAO, PlanDAO planDAO, ActorSystem actorSystem, ResourceService resourceService) {
	this.calendarService = calendarService;
	this.confDAO = confDAO;
	this.planDAO = planDAO;
	this.filterConfMap = new HashMap<String, Document>();
	this.dateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
	this.actorSystem = actorSystem;
	this.resourceService = resourceService;
	this.wfStartPointToSkipWorkStations = new HashMap<String, Set<String>>();
}

/**
 * The window starts at midnight two days ago. The end is one day after that. For example, a
 * Monday start gives an end on Tuesday.
 */
public JSONArray getDailyPlanItemsByFunction(String siteId, String businessSiteId, String plan, String workStation,ArrayList<String> workStationIds) {
	DateTime nextDate = new DateTime();
	Date today = nextDate.toDate();
	
	DateTime startDate = new DateTime(today);
	startDate = startDate.plusDays(-2).withTimeAtStartOfDay();
	DateTime endDate = startDate.plusDays(1);
	// Both branches give startDate plus one day, so the week comparison does not change the end of
	// the window.
	endDate = endDate.getWeekOfWeekyear() != startDate.getWeekOfWeekyear()? startDate.plusDays(1) : endDate;
	
	JSONArray coreJobs = new JSONArray();
	Logger.info("Retrieving daily baseplan for WF : " + workStation);
	Logger.info("With filter Query");
	// The builder answers an empty string when the configuration holds both a week rule and a date
	// rule, or when no configured weekday falls in the window. That string is passed to the DAO as
	// it is.
	String filterQuery = buildFunctionUpcomingTodoFilterQuery(siteId,startDate.toDate(),endDate.toDate(),plan, workStation);
	Logger.info(filterQuery);
	Logger.info("");

	List<Document> coreDocuments = this.planDAO.getPlanRowsByQuery(filterQuery,workStation);
	if (coreDocuments != null) {
		ObjectMapper mapper = new ObjectMapper();
		for (Document aCore : coreDocuments){
			try {
				// Stripping every "$" turns extended-JSON wrappers such as {"$date": ...} into
				// plain keys ({"date": ...}) so the row reads as ordinary JSON. Any "$" inside a
				// string value is removed as well.
				String row = Json.toJson(aCore).toString().replace("$", "");
				JsonNode aDoc = mapper.readTree(row);

				// with("predecessor") creates the object when the row has none, so every object
				// row ends up with predecessor.predFunction equal to the work station. The put
				// inside the log call below repeats the same write.
				if(aDoc instanceof ObjectNode) {
					((ObjectNode) aDoc).with("predecessor").put("predFunction",workStation);
					Logger.info(String.valueOf(((ObjectNode) aDoc).with("predecessor").put("predFunction", workStation)));
				}
				coreJobs.add(aDoc);
				Logger.info(String.valueOf(aDoc));
				Logger.info(String.valueOf(coreJobs));
			} catch (IOException e) {
				// A row that cannot be parsed is logged and left out of the answer.
				Logger.error("Error occurred parsing json string", e);
			}
		}
	}
	return coreJobs;
	
}
	
	/**
	 * Answers a MongoDB query string for the rows of one plan whose startDate is at or after
	 * startDate and whose finishDate is before endDate, narrowed by the cached configuration of
	 * siteId_workStation. The configuration picks the shape. A week rule adds week_of_year
	 * clauses, and a date list gives an $or over the quoted dates. A single date adds a sub_date
	 * clause, and date_weekdays turns the matching days of the window into dates. A week rule
	 * together with either date rule is logged and answers "".
	 */
	private String buildFunctionUpcomingTodoFilterQuery(String siteId, Date startDate, Date endDate, String plan, String workStation) {
		
		// The dates are inserted as ISO 8601 timestamps with their zone offset.
		String selectDateMatch = "{  \"plan\": " + planLiteral(plan) + ", \"startDate\": { $gte: { $date: '" + new DateTime(startDate) + "'} } , \"finishDate\": { $lt: { $date: '";
		
		String week = "{ week_of_year : { %s : [W] } }";
		String weekWithYear = "{ $and : [ { week_of_year : { %s : [W1] } }, { sub_year : [Y] } ] }";
		
		String or = "$or : [";
		String and = "$and : [";
		
		String orQuery = "";
		
		selectDateMatch += new DateTime(endDate) + "'}}";
		
		DateTime dt = new DateTime(startDate);
		
		boolean hasWeekCondition = false;
		String weekQueryString = "";
		String conf = siteId + "_" + workStation;
		Document conditions;
		// Check and insert happen under one lock, so concurrent callers make one DAO call per key.
		// A null answer from the DAO is cached as well, so a key with no filters is not queried
		// again until refreshFilters.
		synchronized (this.filterConfMap) {
			if (!this.filterConfMap.containsKey(conf)) {
				this.filterConfMap.put(conf, this.confDAO.getJobFunctionFilters(siteId, workStation));
			}
			conditions = this.filterConfMap.get(conf);
		}
		if (conditions == null) {
			conditions = new Document();
		}
		// operator keys are renamed so they can be written into the query templates
		conditions = Document.parse(conditions.toJson().replace("$", "sub_"));
		
		String weekStringCpy = week;
		String weekStringCpyWithYear = weekWithYear;
		
		if(conditions.containsKey("week")) {
			hasWeekCondition = true;
			Document weekDoc = (Document) conditions.get("week");
			// A "between" key in the week rule turns off the year-qualified clauses.
			boolean applyYearCheck = !weekDoc.containsKey("between");
			weekStringCpy += ",";
			
			// Example: the week rule {"$gte": 10} yields the key sub_gte after renaming. The
			// clause appended to weekStringCpy is then "{ week_of_year : { sub_gte : 10 } }". With
			// the year check, a matching $and clause holding "{ sub_year : <start year> }" is
			// added to weekStringCpyWithYear.
			for (String key : weekDoc.keySet()) {
				// Each key fills fresh copies of the week and weekWithYear templates.
				String weekCond = week.replaceFirst("%s", key);
				if(applyYearCheck) {
					String weekCondWithYear = weekWithYear.replaceFirst("%s", key);
					// The year comes from the window's start date, so a window that crosses into a
					// new year uses the earlier year.
					weekStringCpyWithYear += " " + weekCondWithYear.replaceFirst("\\[Y\\]", dt.getYear() + "").replaceFirst("\\[W1\\]", weekDoc.get(key) + "");
					weekStringCpyWithYear += "," ;
				}
				weekCond = weekCond.replaceFirst("\\[W\\]", weekDoc.get(key) + "");
				weekStringCpy += " " + weekCond;
				weekStringCpy += ",";
				
			}
			
			// Drops the trailing comma left after the last week clause.
			if(weekStringCpy.length() > 10)
				weekStringCpy = weekStringCpy.substring(0,weekStringCpy.length() - 1);

			if(applyYearCheck)
				weekQueryString = and + " " + selectDateMatch + " , " + weekStringCpy + " , " + weekStringCpyWithYear + " ] }";
			else
				weekQueryString = and + " " + selectDateMatch + " , " + weekStringCpy + " ] }";
		}
		
		// date is tested before date_weekdays, so when both are configured only date is used.
		if(conditions.containsKey("date")) {
			if(hasWeekCondition) {
				Logger.info("Week and Date both cannot be configured for a jobfunction");
				return "";
			}
			// Example: date ["a", "b"] gives {$or : [ ["a" , "b" ] , <date match>}, with each
			// value wrapped in quotes.
			if(conditions.get("date") instanceof List<?>) {
				return "{" + or + " [\"" + StringUtils.join((List) conditions.get("date"), "\" , \"") + "\" ] ," + selectDateMatch + "}";
			}
			return and + " " + selectDateMatch + " , { sub_date : \"" + conditions.get("date").toString() + "\"}]}";
		} 
		
		if (conditions.containsKey("date_weekdays")) {
			if(hasWeekCondition) {
				Logger.info("Week and Date both cannot be configured for a jobfunction");
				return "";
			}
			List<String> dateList = new ArrayList<String>();
			
		    Date date1 = startDate;

		    // Walks the window a day at a time with calendarService.getDate. It keeps the
		    // yyyy-MM-dd of each day whose Calendar.DAY_OF_WEEK (1 for Sunday through 7 for
		    // Saturday) appears in the list as a string. Example: a one-day window on a Monday
		    // matches only if the list holds "2".
		    while (date1.before(endDate)){
		    	Calendar calendar = Calendar.getInstance();
		        calendar.setTime(date1);
		    	if(((List) conditions.get("date_weekdays")).contains(calendar.get(Calendar.DAY_OF_WEEK) + "")) {
		    		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		    		dateList.add(dateFormat.format(date1));
		    	}
		        if (date1.equals(endDate)) break;
		        date1 = calendarService.getDate(date1, 1);
		    }

		    
		    // When no configured weekday falls in the window, the answer is "" rather than a
		    // query.
		    if(dateList.isEmpty()) {
		    	return "";
		    }
		    
		    return "{" + or + " [\"" + StringUtils.join(dateList, "\" , \"") + "\" ] ," + selectDateMatch + "}";
		}
		
		
		// With no week config, only the date match is used.
		return and + " " + selectDateMatch + (hasWeekCondition ? "," + weekStringCpy : "") + "]}";
		
	}
	
	/**
	 * Runs one query per day from lastQuarterStart up to today + 5. The first window starts one day
	 * before lastQuarterStart, and each later one starts where the one before ended. Each row is
	 * tagged with display_date (yyyy-MM-dd) for the day it was found on.
	 */
	public JSONArray filterByFunctionAndDates(String siteId, Date lastQuarterStart, Date today, String businessSiteId, String plan, String workStation,ArrayList<String> workStationIds) {
		Logger.info("Retrieving daily baseplan for WF : " + workStation);
		Logger.info("With filter query");

		Date lastQuarterEnd = calendarService.getDate(today, 5);
		Logger.info("query result ",lastQuarterStart,lastQuarterEnd);
		Date currentDate = lastQuarterStart;
		JSONArray docArray = new JSONArray();
		// Moving the start back one day makes the first window [lastQuarterStart - 1,
		// lastQuarterStart).
		lastQuarterStart = calendarService.getDate(lastQuarterStart, -1);
		SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
		// Each window ends at currentDate, exclusive, and its rows are tagged with that same date.
		// Example: with start S, the first pass queries [S-1, S) and tags S; the second queries
		// [S, S+1) and tags S+1.
		while (currentDate.before(lastQuarterEnd)) {
			JSONArray coreJobs = new JSONArray();
			String filterQuery = buildFunctionUpcomingTodoFilterQuery(siteId,lastQuarterStart,currentDate,plan, workStation);
			Logger.info(String.valueOf(filterQuery),workStation);
			List<Document> planDocs = this.planDAO.getPlanRowsByQuery(filterQuery,workStation);
			ObjectMapper objectMapper = new ObjectMapper();
			if(planDocs != null){
				for( Document doc : planDocs){
					JsonNode row = null;
					try {
								// If parsing fails, row stays null and is still added, so the
								// answer can hold null entries.
								row = objectMapper.readTree(Json.toJson(doc).toString().replace("$",""));
								if(row instanceof ObjectNode) {
									((ObjectNode) row).with("predecessor").put("predFunction",workStation);
									Logger.info(String.valueOf(((ObjectNode) row).with("predecessor").put("predFunction", workStation)));
								}

							} catch (IOException e) {
								e.printStackTrace();
							}

							if(row instanceof ObjectNode){
								((ObjectNode) row).put("display_date",df1.format(currentDate));
							}
							coreJobs.add(row);
						}
					}
			lastQuarterStart = currentDate;
			currentDate = calendarService.getDate(currentDate, 1);
			docArray.addAll(coreJobs);
		}


		return docArray;
	}

	/**
	 * Writes the plan as a bare number when it parses as a long, otherwise as an escaped JSON
	 * string. Example: " 42 " gives 42, ab"c gives "ab\"c", and null gives the literal null. A
	 * number outside the long range is quoted.
	 */
	private String planLiteral(String plan) {
		if (plan == null) {
			return "null";
		}
		try {
			return String.valueOf(Long.parseLong(plan.trim()));
		} catch (NumberFormatException e) {
			return "\"" + JSONObject.escape(plan) + "\"";
		}
	}

	/**
	 * Overwrites latestEstimatedCompModels on each document in place with the string
	 * ResourceService answers for it.
	 */
	private void addAdditionalProperties(ArrayList<Document> jobs) {
		for(Document doc: jobs) {
			String requiredComponentsList = this.resourceService.getRequiredComponents(doc);
			doc.put("latestEstimatedCompModels", requiredComponentsList);
		}
	}

	/**
	 * Example: fields ["a", "b"] give { "a" : 1, "b" : 1,_id: 0 }; field names are inserted
	 * without escaping.
	 */
	private String buildProjection(ArrayList fields) {
		String projection = "{";
	
		for(Object field: fields) {
			projection +=  " \"" + field + "\" : 1,"; 
		}
		projection += "_id: 0 }";
		
		return projection;
	}
	
	/**
	 * Clears every cached entry whatever the arguments. That covers both the siteId_workStation
	 * keys of the query builder and the siteId_businessSiteId keys of getFilterFunctions; the next
	 * lookup reloads from ConfDAO.
	 */
	public void refreshFilters(String siteId, String businessSiteId) {

		synchronized (this.filterConfMap) {
			this.filterConfMap.clear();
		}

	}
	
	/**
	 * A null list gives an empty array.
	 */
	private static JSONArray jsonArrayOf(List<?> list) {
		JSONArray array = new JSONArray();
		if (list != null)
			array.addAll(list);
		return array;
	}

	/**
	 * The factory's current date: the date it was changed to, else today.
	 */
	public Date getCurrentDate() {
		// If the flag is true but the changed date was set to null, null is answered.
		return this.changeCurrentDate ? this.changedCurrentDate : new Date();
	}

	public void changeCurrentDate(boolean changeCurrentDate, Date changedCurrentDate) {
		this.changeCurrentDate = changeCurrentDate;
		this.changedCurrentDate = changedCurrentDate;
	}
	
	/**
	 * Answers the same fixed projection whatever the arguments, with _id excluded.
	 */
	public String buildFunctionProjection(String siteId, String businessSiteId, String workStationId) {

	String projection= "{ _id : 0 , demand_id : 1, latest_planned_sequence_group_id : 1, seq_name : 1, delayed : 1,"
							+ "part : 1 , startDate : 1 , finishDate : 1 , week_of_year : 1 , log_filter : 1 ,"
							+ "operation : 1 , sequenceId : 1 , plan : 1 , suggestedVariantId : 1 , suggestedVariantName : 1 , eff_start_date : 1 , eff_fin_date : 1 , dynamic_carbon_latest : 1}";
		
		return projection;
		
	}
	
	/**
	 * Moves the job functions of the node (an array of job function ids; every active one of the
	 * site when there is no node) along their plans' lists: delayed, upcoming, advance to ready
	 * and ready to advance, as each one's mapping says.
	 */
	public void changeDelayUpcomingReadyJobs(JsonNode functionNode, String siteId, String businessSiteId) {
		// With no node, the ids come from the site's active job function mappings. Each id runs
		// four steps in a fixed order: delay, upcoming, advance-to-ready, ready-to-advance. Each
		// step catches and logs its own errors, so one failing step does not stop the others.
		List<String> workStationIds = new ArrayList<>();
		if (functionNode == null) {
			String query = new Document("site_id", siteId).append("business_site", businessSiteId).append("active", true).toJson();
			this.confDAO.getJobFunctionMappings(query).forEach(mapping -> workStationIds.add(mapping.getString("jobfunction_id")));
		} else {
			functionNode.forEach(workStationId -> workStationIds.add(workStationId.asText()));
		}
		for (String workStationId : workStationIds) {
			addDelayFunctionsToDelayArray(siteId, businessSiteId, workStationId);
			addUpcomingFunctionsToUpcomingArray(siteId, businessSiteId, workStationId);
			addAdvanceToReadyArray(siteId, businessSiteId, workStationId);
			addReadyToAdvanceArray(siteId, businessSiteId, workStationId);
		}
	}
	
	public void addDelayFunctionsToDelayArray(String siteId, String businessSiteId) {
	}
	
	/**
	 * Needs the function's active mapping with delayFlag and delaySuccessor; otherwise it returns
	 * without change. It takes the site's positions filter whose business_site is this one or
	 * "none" and finds the position whose number equals delayFlag. That position's work_stations
	 * and the mapping's workstation_id go to PlanDAO. Any exception is logged and swallowed.
	 */
	private void addDelayFunctionsToDelayArray(String siteId, String businessSiteId, String workStationId) {
		try {
            Date togglePoint = new DateTime().toDate();

            String query = new Document("site_id", siteId).append("business_site", businessSiteId).append("jobfunction_id", workStationId).append("active", true).toJson();

            Document workStationConf = this.confDAO.getJobFunctionMapping(query);
            if (workStationConf != null) {
                if (!workStationConf.containsKey("delayFlag")) return;
                if (!workStationConf.containsKey("delaySuccessor")) return;
                String positionsQuery = new Document("site_id", siteId).append("business_site", new Document("$in", Arrays.asList(businessSiteId, "none"))).append("active", true).toJson();
                Document workStationFilterConf = this.confDAO.getJobWorkStationFilter(positionsQuery);
                if (workStationFilterConf != null) {
                    ArrayList<Document> confPositions = (ArrayList<Document>) workStationFilterConf.get("positions");
                    ArrayList positionWorkStations = null;
                    for (Document confPosition : confPositions) {
                        // getLong needs the stored values to be Long. An Integer there throws
                        // ClassCastException, which the catch below logs.
                        if (confPosition.getLong("position").longValue() == workStationConf.getLong("delayFlag").longValue()) {
                            positionWorkStations = (ArrayList) confPosition.get("work_stations");
                            break;
                        }
                    }

                    if (positionWorkStations != null) {
                    	Logger.info("Calling addDelayFunctionsToDelayArray from filter");
                        this.planDAO.addFuncToDelayFuncArray(jsonArrayOf(positionWorkStations), workStationConf.getString("workstation_id"));
                    }
                } else {
                    Logger.info("Error in finding position Id for the workstation " + workStationId + ". Please include the workStation in positions filter");
                }
            }


        } catch (Exception e) {
            Logger.error("Error in finding position work station", e);
        }	
	}
	
	public void addUpcomingFunctionsToUpcomingArray(String siteId, String businessSiteId) {
	}
	
	/**
	 * Uses the same lookup as the delay step, keyed by upcomingAdvancePosition and
	 * upcomingSuccessor. PlanDAO receives the plan rows whose workstation_id is among the
	 * position's work_stations, together with the mapping's function field instead of its
	 * workstation_id.
	 */
	public void addUpcomingFunctionsToUpcomingArray(String siteId, String businessSiteId, String workStationId) {
		try {
            Date togglePoint = new DateTime().plusDays(1).toDate();

            String query = new Document("site_id", siteId).append("business_site", businessSiteId).append("jobfunction_id", workStationId).append("active", true).toJson();
            Document workStationConf = this.confDAO.getJobFunctionMapping(query);
            if (workStationConf != null) {
                if (!workStationConf.containsKey("upcomingAdvancePosition")) return;
                if (!workStationConf.containsKey("upcomingSuccessor")) return;
                String positionsQuery = new Document("site_id", siteId).append("business_site", new Document("$in", Arrays.asList(businessSiteId, "none"))).append("active", true).toJson();
                Document workStationFilterConf = this.confDAO.getJobWorkStationFilter(positionsQuery);
                if (workStationFilterConf != null) {
                    ArrayList<Document> confPositions = (ArrayList<Document>) workStationFilterConf.get("positions");
                    ArrayList positionWorkStations = null;
                    for (Document confPosition : confPositions) {
                        // Comparing with a Long unboxes it, so a stored null position throws here
                        // and the catch logs it.
                        if (confPosition.getLong("position").longValue() == workStationConf.getLong("upcomingAdvancePosition")) {
                            positionWorkStations = (ArrayList) confPosition.get("work_stations");
                            break;
                        }
                    }
                    if (positionWorkStations != null) {
                    	Logger.info("Calling addUpcomingFunctionsToUpcomingArray from filter");
                        this.planDAO.addFuncToUpcommingFuncArray(this.planDAO.getPlanRowsByQuery(new Document("workstation_id", new Document("$in", positionWorkStations))), workStationConf.getString("function"));
                    }
                } else {
                    Logger.info("Error in finding position Id for the workstation " + workStationId + ". Please include the workStation in positions filter");
                }
            }


        } catch (Exception e) {
            Logger.error("Error in finding position work station", e);
        }	
	}
	
	public void removeFromUpcomingArray(String siteId, String businessSiteId) {
	}
	
	public boolean isJobFunctionNotPlanned(String siteId, String businessSiteId, String workStationId, String workStation) {
		return false;
	}
	
	
	public void addAdvanceToReadyArray(String siteId, String businessSiteId) {
	}
	
	/**
	 * Uses the same lookup keyed by advancePosition and readySuccessor; the matching position's
	 * work_stations and the mapping's workstation_id go to PlanDAO.addToReadyFromAdvanceArray.
	 */
	private void addAdvanceToReadyArray(String siteId, String businessSiteId, String workStationId) {
		try {
            Date togglePoint = new DateTime().toDate();

            String query = new Document("site_id", siteId).append("business_site", businessSiteId).append("jobfunction_id", workStationId).append("active", true).toJson();
            Document workStationConf = this.confDAO.getJobFunctionMapping(query);
            if (workStationConf != null) {
            	String condition = workStationConf.getString("condition");
            	
                if (!workStationConf.containsKey("advancePosition")) return;
                if (!workStationConf.containsKey("readySuccessor")) return;
                String positionsQuery = new Document("site_id", siteId).append("business_site", new Document("$in", Arrays.asList(businessSiteId, "none"))).append("active", true).toJson();
                Document workStationFilterConf = this.confDAO.getJobWorkStationFilter(positionsQuery);
                if (workStationFilterConf != null) {
                    ArrayList<Document> confPositions = (ArrayList<Document>) workStationFilterConf.get("positions");
                    ArrayList positionWorkStations = null;
                    for (Document confPosition : confPositions) {
                        if (confPosition.getLong("position").longValue() == workStationConf.getLong("advancePosition")) {
                            positionWorkStations = (ArrayList) confPosition.get("work_stations");
                            break;
                        }
                    }

                    if (positionWorkStations != null) {
                    	this.planDAO.addToReadyFromAdvanceArray(jsonArrayOf(positionWorkStations), workStationConf.getString("workstation_id"));
                    }
                } else {
                    Logger.info("Error in finding position Id for the workstation " + workStationId + ". Please include the workStation in positions filter");
                }
            }

        } catch (Exception e) {
            Logger.error("Error in finding position work station", e);
        }	
	}
	
	public void addReadyToAdvanceArray(String siteId, String businessSiteId) {
	}
	
	/**
	 * Needs readyAdvancePosition and advanceSuccessor in the mapping. It reads two positions: from
	 * the advancePosition entry, all_work_stations as a document keyed by job function id; from
	 * the readyAdvancePosition entry, work_stations and all_work_stations as lists. The list
	 * stored under this function's id in the advance entry's document is what PlanDAO receives,
	 * with the mapping's workstation_id.
	 */
	private void addReadyToAdvanceArray(String siteId, String businessSiteId, String workStationId) {
		try {
            Date togglePoint = new DateTime().plusDays(1).toDate();

            String query = new Document("site_id", siteId).append("business_site", businessSiteId).append("jobfunction_id", workStationId).append("active", true).toJson();
            Document workStationConf = this.confDAO.getJobFunctionMapping(query);
            if (workStationConf != null) {
                if (!workStationConf.containsKey("readyAdvancePosition")) return;
                if (!workStationConf.containsKey("advanceSuccessor")) return;
                String positionsQuery = new Document("site_id", siteId).append("business_site", new Document("$in", Arrays.asList(businessSiteId, "none"))).append("active", true).toJson();
                Document workStationFilterConf = this.confDAO.getJobWorkStationFilter(positionsQuery);
                if (workStationFilterConf != null) {
                    ArrayList<Document> confPositions = (ArrayList<Document>) workStationFilterConf.get("positions");
                    Document allWorkStation = null;
                    ArrayList positionWorkStations = null;
                    ArrayList allWorkStations = null;
                    
                    for (Document confPosition : confPositions) {
                        if (confPosition.getLong("position").longValue() == workStationConf.getLong("advancePosition")) {
                            allWorkStation = (Document) confPosition.get("all_work_stations");
                            break;
                        }
                    }
                    
                    
                    for (Document confPosition : confPositions) {
                        if (confPosition.getLong("position").longValue() == workStationConf.getLong("readyAdvancePosition")) {
                            positionWorkStations = (ArrayList) confPosition.get("work_stations");
                            allWorkStations = (ArrayList) confPosition.get("all_work_stations");
                            break;
                        }
                    }

                    if (positionWorkStations != null) {
                    	// Example: all_work_stations [A, B, C] and work_stations [B] store {A, C}
                    	// for this job function. The map is written before the advance entry's
                    	// document is read, so the stored set remains even if that read throws.
                    	Set<String> functionToRemove = new HashSet<String>();
                        functionToRemove.addAll(allWorkStations);
                        functionToRemove.removeAll(positionWorkStations);
                        this.wfStartPointToSkipWorkStations.put(workStationId, functionToRemove);
                        ArrayList<Document> workStationsToSearch = (ArrayList<Document>) allWorkStation.get(workStationId);
                        
                        this.planDAO.addToAdvanceFromReadyArray(jsonArrayOf(workStationsToSearch), workStationConf.getString("workstation_id"));
                    } else {
                    	// Without a matching ready-advance position, the advance entry's list is
                    	// still sent when that entry was found; otherwise nothing is sent.
                    	if (allWorkStation != null) {
                    		ArrayList<Document> workStationsToSearch = (ArrayList<Document>) allWorkStation.get(workStationId);
                    		
                    		this.planDAO.addToAdvanceFromReadyArray(jsonArrayOf(workStationsToSearch), workStationConf.getString("workstation_id"));
                    	}
                    }
                } else {
                    Logger.info("Error in finding position Id for the workstation " + workStationId + ". Please include the workStation in positions filter");
                }
            }

        } catch (Exception e) {
            Logger.error("Error in finding position work station", e);
        }	
	}
	
	private JSONArray getReadyJobsFromAdvance(String siteId, String businessSiteId, String plan, String workStationId) {
        return null;
	}
	
	private JSONArray getNewAdvanceJobsFromReady(String siteId, String businessSiteId, String plan, String workStationId) {
        JSONArray advanceJobs = new JSONArray();
        return advanceJobs;
       
	}
	
	private JSONArray getJobsToRemoveFromUpcoming(String siteId, String businessSiteId, String workStationId) {
        return null;
       
	}
	
	private ArrayList<Document> getNewUpcomingTasks(String siteId, String businessSiteId, String plan, String workStationId) {
        return null;
       
	}
	
	private JSONArray getNewDelayTasks(String siteId, String businessSiteId, String plan, String workStationId) {
		return null;
	}
	
	/**
	 * The records of a plan upload that become plans: its valid items whose job (jobCardNo) is not
	 * among the dropped items, each stamped with the plan (file) name, the user who uploaded it and
	 * "dropped" N.
	 */
	public ArrayList<Document> filterPlanRecords(JobFunctionMessages.PlanUpload planUpload) {
		// The dropped set holds each dropped item's jobCardNo, null included, so if any dropped
		// item lacks jobCardNo, every valid item lacking one is left out too. append changes the
		// valid items in place, so planUpload's own list carries the stamps as well. Example:
		// dropped [{jobCardNo: 7}] and valid items with jobCardNo 7 and 8 answer only the item
		// with 8.
		Set<Object> droppedJobs = new HashSet<>();
		planUpload.dropedPlanItems.forEach(dropped -> droppedJobs.add(dropped.get("jobCardNo")));
		ArrayList<Document> records = new ArrayList<>();
		for (Document item : planUpload.validPlanItems) {
			if (!droppedJobs.contains(item.get("jobCardNo"))) {
				records.add(item.append("planName", planUpload.planName).append("uploadedBy", planUpload.user).append("dropped", "N"));
			}
		}
		return records;
	}

	/**
	 * The days on which a job function of a plan was due and after which it is late: the planned
	 * dates of the plan's rows of dueJobFunction and delayedJobFunction (the job function itself
	 * where either is null); null where the plan has no such row.
	 */
	public Tuple2<Date, Date> getExpectedCompletionDates(String planKey, String jobFunction, String dueJobFunction, String delayedJobFunction) {
		// The two PlanDAO reads are separate, so either date may be null without the other.
		return new Tuple2<>(planDAO.getPlanDate(planKey, dueJobFunction == null ? jobFunction : dueJobFunction),
				planDAO.getPlanDate(planKey, delayedJobFunction == null ? jobFunction : delayedJobFunction));
	}

	/**
	 * The jobs of the site (tenant) and business site (factory) that are running today, by job
	 * type: their job updates (PlanDAO.getRunningJobs).
	 */
	public HashMap<String, ArrayList<Document>> getTodayRunningJobs(String siteId, String businessSiteId) {
		// The first call, with no type, lists all running jobs; each distinct job_type then gets
		// one more call with that type. Jobs of types X, X and Y cost three calls in all. A job
		// without job_type adds a null key, whose list comes from a call with a null type.
		HashMap<String, ArrayList<Document>> jobsByType = new HashMap<>();
		for (Document job : planDAO.getRunningJobs(siteId, businessSiteId, null)) {
			String jobType = job.getString("job_type");
			if (!jobsByType.containsKey(jobType)) {
				jobsByType.put(jobType, getTodayRunningJobs(siteId, businessSiteId, jobType));
			}
		}
		return jobsByType;
	}
	
	private ArrayList<Document> getTodayRunningJobs(String siteId, String businessSiteId, String workStationId) {
		return planDAO.getRunningJobs(siteId, businessSiteId, workStationId);
	}
	
	/**
	 * The job-function filters of the site, else the default ones, else none (an empty object);
	 * cached like the filters that the plan queries use, until refreshFilters.
	 */
	public JSONObject getFilterFunctions(String siteId, String businessSiteId) {	
		// The key siteId_businessSiteId lives in the same filterConfMap as the query builder's
		// siteId_workStation keys and follows the same load-once rule.
		String conf = siteId + "_" + businessSiteId;
		Document filters;
		synchronized (this.filterConfMap) {
			if (!this.filterConfMap.containsKey(conf)) {
				this.filterConfMap.put(conf, this.confDAO.getJobFunctionFilters(siteId, businessSiteId));
			}
			filters = this.filterConfMap.get(conf);
		}
		// The JSONObject copies the Document's entries, so removing _id does not change the cached
		// Document.
		JSONObject filterFunctions = filters == null ? new JSONObject() : new JSONObject(filters);
		filterFunctions.remove("_id");
		return  filterFunctions;
	}
	
	public void setJobFunctions(String siteId, String businessSiteId, String jobFunctionId, String condition, String projection, String previousConditionId) {
		
	}
	
	public void test() {
		
	}

	/** the filters of the plan header's details, each of the plan (the header) and the job, pending */
	public List<FilePlanFilterDTO> fromPlanHeader(String jobUUID, FilePlanHeaderDTO planHeader) {
		// Each filter of every detail's SQL entries is changed in place, taking the header's uuid,
		// the job's uuid and Pending status, and collected in encounter order.
		List<FilePlanFilterDTO> filters = new ArrayList<>();
		planHeader.getFilePlanDetails().forEach(detail -> detail.getSqlDTOS().forEach(sqlDTO -> sqlDTO.getFilePlanFilterDTOS().forEach(filter -> {
			filter.setFilePlanUUID(planHeader.getUuid());
			filter.setJobUUID(jobUUID);
			filter.setStatus(BlzEnum.FilePlanFilterStatus.Pending);
			filters.add(filter);
		})));
		return filters;
	}

	/** each filter taken by its plan's job (add): the job's rows list it */
	public List<FilePlanFilterDTO> saveAll(List<FilePlanFilterDTO> filters) {
		// Answers the same list it was given, after one update per filter.
		filters.forEach(filter -> add(filter.getKey(), filter.getFilePlanUUID(), filter.getJobUUID()));
		return filters;
	}

	/** the plan filter (named <factory><event name>Filter) takes the plan's job: its rows list the filter */
	public void add(String planFilter, String planId, String jobId) {
		// $addToSet keeps planFilters free of repeats, so adding the same filter twice to the
		// items matching planId and jobId leaves one entry.
		planDAO.updatePlanItems(new Document("planId", planId).append("jobId", jobId), new Document("$addToSet", new Document("planFilters", planFilter)));
	}
}
