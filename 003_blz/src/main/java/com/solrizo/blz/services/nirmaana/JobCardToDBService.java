package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.JobCardDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;

import play.libs.Json;

/**
 * Job cards between the database and their readers: a stored card as an account's user sees it,
 * and job card workbooks (JobCardNewSheetReader) read into the cards.
 */
@Singleton
public class JobCardToDBService {

    private JobCardDAO jobCardDAO;
    private JobCardService jobCardService;

    @Inject
    public JobCardToDBService(JobCardDAO jobCardDAO, JobCardService jobCardService) {
        this.jobCardDAO = jobCardDAO;
        this.jobCardService = jobCardService;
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

    /**
     * Reads an uploaded job card workbook (kept under the resource code) into the card of its number
     * (importOptions' jobCardNo, else the file name without its extension), when the card's
     * business division is one of the plants it is required for (plantCode, comma separated). The
     * upload's tenant, plants, resource code, user, source and whether it came as an upload are kept
     * with the card; its upload report tells how it went.
     */
    public void processJobCardfromRequiedPlants(File file, String plantCode, String tenantId, String fileName, String resourceCode,
            String userId, JsonNode importOptions, boolean fromUpload, String sourceType) {
        String jobCardNo = importOptions != null && importOptions.hasNonNull("jobCardNo") ? importOptions.get("jobCardNo").asText()
                : fileName.replaceFirst("\\.[^.]*$", "");
        Document upload = new Document("tenantId", tenantId).append("plantCode", plantCode).append("resourceCode", resourceCode)
                .append("uploadedBy", userId).append("sourceType", sourceType).append("fromUpload", fromUpload);
        storeJobCard(file, jobCardNo, Arrays.asList(String.valueOf(plantCode).split(",")), upload);
    }

    /**
     * Reads a filled job card workbook into the card of the order's number and answers its upload
     * report: the card's id and "Uploaded" or "Updated", or "Failed" with the reader's errors.
     */
    public JsonNode InsertJobCard(String orderId, String filePath) {
        return Json.toJson(storeJobCard(new File(filePath), orderId, null, new Document("orderId", orderId)));
    }

    /**
     * Stores the workbook's card under the number, with the extra fields, as a new card or over the
     * latest card of that number and style, and answers the upload report; a workbook the reader
     * refuses, or a card of none of the plants (when plants are given), is reported "Failed".
     */
    private Map<String, Object> storeJobCard(File file, String jobCardNo, List<String> plants, Document extra) {
        JobCardNewSheetReader reader = new JobCardNewSheetReader();
        HashMap sheets;
        try {
            sheets = reader.finalOutput(file);
        } catch (java.io.IOException e) {
            sheets = new HashMap();
            reader.errorList.add(Arrays.asList(new Document("type", "File Not Readable").append("description", e.getMessage())));
        }
        Map profile = (Map) sheets.getOrDefault("profile", new HashMap());
        String division = (String) profile.get("business_division");
        if (reader.errorList.isEmpty() && plants != null && !plants.contains(division)) {
            reader.errorList.add(Arrays.asList(new Document("type", "Plant Mismatch")
                    .append("description", "The job card is of " + division + ", not of " + plants)));
        }
        if (!reader.errorList.isEmpty()) {
            HashMap<String, Object> report = new HashMap<>(extra);
            report.put("jobCardNo", jobCardNo);
            report.put("status", "Failed");
            report.put("errors", new ArrayList<>(reader.errorList));
            report.put("uploadDateTime", new Date());
            jobCardService.InsertJCuploadReport(report);
            return report;
        }
        Document data = new Document("jobCardNo", jobCardNo).append("styleNo", profile.get("style_no")).append("season", profile.get("season"))
                .append("buyer", profile.get("category")).append("type", profile.get("sample_type")).append("isJobcardDeleted", false);
        // the fabric rows and the trims as the numbered process items that the Excel report reads
        ((Map) sheets.get("size_matrix_main")).put("process_item", items("fabric", sheets.get("sheets_pro")));
        Document card = new Document(sheets).append("data", data).append("buCode", division)
                .append("trims", new Document("process_item", items("item", sheets.get("fr_tab1_data"))));
        card.putAll(extra);
        Document existing = jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", jobCardNo).append("data.styleNo", data.get("styleNo")));
        if (existing == null) {
            jobCardService.InsertNewJC(Json.toJson(card));
            existing = jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", jobCardNo).append("data.styleNo", data.get("styleNo")));
            return report(existing, "Uploaded");
        }
        jobCardService.UpdateExistingJC(existing.getObjectId("_id").toHexString(), Json.toJson(card));
        return report(existing, "Updated");
    }

    /** the rows (none when not a list) as prefix_1, prefix_2, ... */
    private static Document items(String prefix, Object rows) {
        Document items = new Document();
        for (Object row : rows instanceof List ? (List<?>) rows : new ArrayList<>()) {
            items.append(prefix + "_" + (items.size() + 1), row);
        }
        return items;
    }

    private static Map<String, Object> report(Document card, String status) {
        Map<String, Object> report = new HashMap<>();
        report.put("jobCardId", card.getObjectId("_id").toHexString());
        report.put("jobCardNo", ((Document) card.get("data")).get("jobCardNo"));
        report.put("status", status);
        return report;
    }
}
