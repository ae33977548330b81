package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.JobCardDAO;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

/**
 * Job cards between the database and their readers: a stored card as an account's user sees it.
 */
@Singleton
public class JobCardToDBService {

    private JobCardDAO jobCardDAO;

    @Inject
    public JobCardToDBService(JobCardDAO jobCardDAO) {
        this.jobCardDAO = jobCardDAO;
    }

    /**
     * The stored card under "jobCard" (null when no card has the id), with the account, branch,
     * user and language it is shown for.
     */
    public Document showJobc(String accountId, String branchName, String jobCardID, String user, String language) {
        return new Document("jobCard", jobCardDAO.getJobCardById(jobCardID))
                .append("accountId", accountId)
                .append("branchName", branchName)
                .append("user", user)
                .append("language", language);
    }

    // Reading an uploaded job-card workbook into the cards (D13) is not written yet: this refuses
    // until it is.
    public void processJobCardfromRequiedPlants(File file, String plantCode, String tenantId, String fileName, String resourceCode,
            String userId, JsonNode importOptions, boolean fromUpload, String sourceType) {
        throw new UnsupportedOperationException();
    }
}
