/*
 * Reads factory configuration from the Conf and JobFunctionConf collections and writes
 * job-function boundaries back to JobFunctionConf. Several lookups try the named factory first and
 * fall back to documents of the "default" factory, returning null when nothing matches.
 * getJobFunctionConfsForFactory instead always returns a value. The typed Conf collection is bound
 * once in the constructor, while the other methods open plain Document collections on each call.
 */
package com.solrizo.blz.data;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;

import com.solrizo.blz.models.Conf;
import com.solrizo.blz.models.JobFunctionConf;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.result.UpdateResult;
import org.bson.Document;
import play.Logger;

@Singleton
public class ConfDAO extends ExternalAPIDAO {
	
	private MongoCollection<Conf> collection;

	@Inject
	public ConfDAO(Mongo mongo) {
		super(mongo);
		collection = db.getCollection("Conf", Conf.class);
		
	}

	public JobFunctionConf getJobFunctionConfsForFactory(String factoryName, String version) {
		// Four lookups run in order: the factory at this version, the factory at version "none",
		// the "default" factory, then factory "none"; the first match wins. When all of them miss,
		// a new Conf given setDays(2, 0) is used, so the method never returns null.
		Conf conf = collection.find(and(eq("group","jobfunction"), eq("factory",factoryName), eq("version",version))).first();
		//if the version has no settings, check for empty version settings
		if (conf == null)
			conf = collection.find(and(eq("group","jobfunction"), eq("factory",factoryName), eq("version","none"))).first();
		if (conf == null)
			conf = collection.find(and(eq("group","jobfunction"), eq("factory","default"), eq("version","none"))).first();
		if (conf == null)
			conf = collection.find(and(eq("group","jobfunction"), eq("factory","none"), eq("version","none"))).first();
		if (conf == null) {
			conf = new Conf();
			conf.setDays(2, 0);
		}
		// Only the store, plotting and cutting due days and times are carried into the result.
		return new JobFunctionConf(conf.getStoreDueDateDays(), conf.getStoreDueDateTime(), 
				conf.getPlottingDueDateDays(), conf.getPlottingDueTime(), 
				conf.getCuttingDueDateDays(), conf.getCuttingDueTime());
	}
	
	public Document getJobFunctionFilters(String factoryName, String version) {
		MongoCollection<Document> col = db.getCollection("JobFunctionConf");
		// Returns the isActive document of the factory, or of "default" when the factory has none,
		// and null when neither exists.
		Document conf = col.find(and(eq("factoryName", factoryName), eq("jobFunction", "isActive"), eq("version","none"))).first();
		//fall back to the default factory settings
		if (conf == null) {
			conf = col.find(and(eq("factoryName", "default"), eq("jobFunction", "isActive"), eq("version","none"))).first();
		}
		return conf;
	}

	public Document getJobRoleFunctions(String factoryName, String version) {
		MongoCollection<Document> col = db.getCollection("JobFunctionConf");

		// Uses the same fallback as getJobFunctionFilters, for the hasFunctions document.
		Document conf = col.find(and(eq("factoryName", factoryName), eq("jobFunction", "hasFunctions"), eq("version","none"))).first();
		//fall back to the default factory settings
		if (conf == null) {
			conf = col.find(and(eq("factoryName", "default"), eq("jobFunction", "hasFunctions"), eq("version","none"))).first();
		}
		return conf;
	}
        
    public Document getLeadTimeConfig(String factoryName, String version) {
		MongoCollection<Document> col = db.getCollection("Conf");
		Document conf = col.find(and(eq("group","jobfunction"), eq("factory", factoryName), eq("version", "none"))).first();
		//fall back to the default factory settings
		if (conf == null)
			conf = col.find(and(eq("group","jobfunction"), eq("factory", "default"), eq("version", "none"))).first();
		return conf;
    }

    public Document getTimeZoneConfiguration(String factoryName, String version) {
        MongoCollection<Document> col = db.getCollection("Conf");
        // User settings are stored with both group and version set to "usersettings". The lookup
        // falls back to the "default" factory and returns null when neither exists.
        Document conf = col.find(and(eq("group","usersettings"), eq("factory", factoryName), eq("version", "usersettings"))).first();
        //fall back to the default factory settings
        if (conf == null)
            conf = col.find(and(eq("group","usersettings"), eq("factory", "default"), eq("version", "usersettings"))).first();
        return conf;
    }

	public ArrayList getStartJobFunctions(String factoryName, String version) {
		MongoCollection<Document> col = db.getCollection("JobFunctionConf");  
		// The negative-lookahead regex rejects any jobFunction that contains hasFunctions or
		// isActive anywhere, so a name such as "xisActive" is left out too. Documents with no
		// jobFunction field do not match a $regex either.
		MongoCursor<Document> cur = col.find(and(eq("factoryName", factoryName), eq("version","none"), org.bson.Document.parse("{ \"jobFunction\": { \"$regex\": \"^((?!hasFunctions|isActive).)*$\" } }"))).iterator();//find all docs where jobFunction is neither hasFunctions nor isActive
				Document r;
				ArrayList arr = new ArrayList();
				try {
					
					while (cur.hasNext()) {
						r = cur.next();
						String roleName = r.getString("jobFunction");
						arr.add(roleName);
					}
				} catch(Exception e){
					// On a read error the names gathered so far are still returned, in cursor
					// order.
					Logger.error("getStartJobFunctions in ConfDAO", e);
				} finally {
					cur.close();
				}
				Logger.debug("getStartJobFunctions in ConfDAO : " + arr.toString());
		return arr;
	}
	
	public UpdateResult setJobFunctionBundaries(String factoryName, String version, String startJobFunction, String endJobFunction, String startFunctionName, String endFunctionName){
		MongoCollection<Document> col = db.getCollection("JobFunctionConf");
		
		// Both documents receive the same startFunction and endFunction pair, and the returned
		// result is that of the start document's update. Neither update inserts, so a missing
		// document stays absent. When start and end name the same document, it is set twice.
		UpdateResult result = col.updateOne(and(eq("factoryName", factoryName)
				,eq("version","none")
				,eq("jobFunction",startJobFunction)),
		        new Document("$set", new Document("startFunction", startFunctionName).append("endFunction", endFunctionName)));
		Logger.debug("setJobFunctionBundaries in ConfDAO : Set upsert done: " + factoryName + " " + version + " " + startJobFunction + " to " + endJobFunction + " : "   + startFunctionName + " to " + endFunctionName);

		col.updateOne(and(eq("factoryName", factoryName)
				,eq("version","none")
				,eq("jobFunction",endJobFunction)),
		        new Document("$set", new Document("startFunction", startFunctionName).append("endFunction", endFunctionName)));
		Logger.debug("setJobFunctionBundaries in ConfDAO : Set upsert done: " + factoryName + " " + version + " " + startJobFunction + " to " + endJobFunction + " : "   + startFunctionName + " to " + endFunctionName);
		return result;
	}
	
	/**
	 * The mapping of a job function to its work station and successors, found by a JSON query
	 * (site_id, business_site, jobfunction_id, active).
	 */
	public Document getJobFunctionMapping(String query) {
		// Document.parse throws on text that is not valid JSON, and first() gives null when
		// nothing matches.
		return db.getCollection("JobFunctionConf").find(Document.parse(query)).first();
	}

	/** every job function mapping that matches the query (JSON) */
	public List<Document> getJobFunctionMappings(String query) {
		return db.getCollection("JobFunctionConf").find(Document.parse(query)).into(new ArrayList<>());
	}

	/**
	 * The work-station positions of a site, found by a JSON query (site_id, business_site, active).
	 */
	public Document getJobWorkStationFilter(String query) {
		// Appending positions replaces any positions condition the query text already had with
		// $exists true.
		return db.getCollection("JobFunctionConf").find(Document.parse(query).append("positions", new Document("$exists", true))).first();
	}

	public Document getDelayConf(String factoryName, String version, String manualFunctionName) {
		MongoCollection<Document> col = db.getCollection("Conf");
		// Four lookups run and the first match wins: factory at this version, factory at any
		// version, default at this version, default at any version. The any-version steps have no
		// sort, so when several versions are stored, the one returned depends on the collection's
		// natural order. Returns null when all of them miss.
		Document conf = col.find(and(eq("group","blz") , eq("factory", factoryName), eq("version",version), eq("manualFunctionName",manualFunctionName))).first();
		//fall back to any version, then to the default factory settings
		if (conf == null) {
			conf = col.find(and(eq("group","blz") , eq("factory",factoryName), eq("manualFunctionName",manualFunctionName))).first();
		}
		if (conf == null) {
			conf = col.find(and(eq("group","blz") , eq("factory", "default"), eq("version",version), eq("manualFunctionName",manualFunctionName))).first();
		}
		if (conf == null) {
			conf = col.find(and(eq("group","blz") , eq("factory", "default"), eq("manualFunctionName",manualFunctionName))).first();
		}
		return conf;
	}
}
