package com.solrizo.blz.services.nirmaana;

import com.solrizo.blz.actors.Jobs;
import com.solrizo.blz.data.JobCardDAO;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

/**
 * The model sheets of the plans: the job card a plan record's sheet belongs to.
 */
@Singleton
public class ModelSheetService {

    private final JobCardDAO jobCardDAO;

    @Inject
    public ModelSheetService(JobCardDAO jobCardDAO) {
        this.jobCardDAO = jobCardDAO;
    }

    /**
     * The newest job card of the plan record's job card number (an empty card when there is none).
     * The tenant, factory, department, module and sheet type name where the record was uploaded;
     * job card numbers are unique across them.
     */
    public Jobs.JobCard getJobCard(Document planRecord, String tenant, String factory, String department, String module, String sheetType) {
        Document card = jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", planRecord.getString("jobCardNo")));
        return new Jobs.JobCard(card == null ? new Document() : card);
    }
}
