/*
 * Handles the upload of one FTD workbook. upload reads the file with a fresh FtdReader and answers
 * with the reader's errors when it refuses the file; otherwise it looks up plan rows by the
 * article number it read. When the first of those rows carries that number, the file is saved as a
 * resource through ResourceService, and the resource id is written to the plan rows of the
 * article. FtdUploadResult carries the outcome back: a status, a message type of E, W or S,
 * messages and warnings.
 */
package com.solrizo.blz.services.fileupload.ftd;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.MasterDataDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.PlanDefinitions;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.fileupload.ExcelDocumentReader;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import org.bson.Document;

/**
 * One instance serves every upload; upload keeps its per-call state in a new FtdReader and in
 * locals, not in fields.
 */
@Singleton
public class FtdService {

    private static final String FTD_TEMPLATE_PATH = "document_template/ftd_document.xlsx";

    DateFormat dateFormat;
    private CalendarService calendarService;
    private ActorSystem actorSystem;
    private ActorRef planUploadActor;
    private ResourceService resourceService;
    private MasterDataDAO masterDataDAO;
    private JobCardDAO jobCardDAO;
    private PlanDAO planDAO;

    /**
     * The actor is picked by its binding name, planUploadActor; the constructor only stores the
     * collaborators.
     */
    @Inject
    public FtdService(CalendarService calendarService, ActorSystem actorSystem, ResourceService resourceService,
                      MasterDataDAO masterDataDAO, JobCardDAO jobCardDAO, PlanDAO planDAO,
                      @Named("planUploadActor") ActorRef planUploadActor){

        this.calendarService = calendarService;
        this.actorSystem = actorSystem;
        this.resourceService = resourceService;
        this.masterDataDAO = masterDataDAO;
        this.jobCardDAO = jobCardDAO;
        this.planDAO = planDAO;
        this.planUploadActor = planUploadActor;

    }

    /**
     * Outcome of one upload: status is "failed" only for E, and "success" for both S and W; result
     * holds Document errors for E and a single message string otherwise.
     */
    public static class FtdUploadResult{
        private String fileName;
        private String status;
        private String message_type;
        private ArrayList result;
        private ArrayList warnings;

        /**
         * Leaves every field null until upload sets it.
         */
        public FtdUploadResult() {
            
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getMessage_type() {
            return message_type;
        }

        public void setMessage_type(String message_type) {
            this.message_type = message_type;
        }

        public ArrayList getResult() {
            return result;
        }

        public void setResult(ArrayList result) {
            this.result = result;
        }

        public ArrayList getWarnings(){
            return warnings;
        }

        public void setWarnings(ArrayList warnings){
            this.warnings = warnings;
        }
    }

    /**
     * Reads an uploaded FTD and, when a plan row is of its article (reference), keeps the file as a
     * resource of the file type and gives its id to the plan rows of that article (S). An FTD of
     * an article no plan row has is not kept (W); one the reader refuses is answered with its
     * errors (E).
     */
    public FtdUploadResult upload(File file, String fileName, String user, String tenant, String factory,
                                  String fileType, String datetime) {
        // A new reader is made for each call, since the reader collects errors, warnings and label
        // values in its own fields.
        ExcelDocumentReader.DocumentReaderResult read = new FtdReader(file, fileName, user, tenant, factory).read();
        FtdUploadResult result = new FtdUploadResult();
        result.setFileName(fileName);
        // The reader withholds the document whenever it has recorded an error. result gets a copy
        // of the errors, while warnings holds the reader's own error list.
        if (read.getResult() == null) {
            result.setStatus("failed");
            result.setMessage_type("E");
            result.setResult(new ArrayList<>(read.getErrors()));
            result.setWarnings(read.getErrors());
            return result;
        }
        String articleNum = read.getResult().getString(FtdReader.SYS_ARTICLE_NUM);
        // Rows are looked up by article number; the number is not empty here, because the reader
        // refuses an empty reference.
        ArrayList<Document> planItems = planDAO.getPlanRowsByQuery(new Document(PlanDefinitions.SYSTEM_PLAN_ARTICLE_NUM, articleNum));
        // Status is success even when the FTD matches no plan and is not kept.
        result.setStatus("success");
        // Only the first row is checked. The file is saved before the plan is updated, so that its
        // id exists to be written.
        if (!planItems.isEmpty() && isArticleNumMatchWithPlan(articleNum, planItems.get(0))) {
            String ftdId = insertFtd(read.getResult(), file, fileName, user, tenant, factory, fileType);
            // The update filters on the article number, not on the first row alone.
            updatePlanItemFtdId(planItems.get(0), articleNum, ftdId, tenant, user);
            result.setMessage_type("S");
            result.setResult(new ArrayList<>(Arrays.asList("FTD inserted successfully")));
            result.setWarnings(new ArrayList<>(read.getWarnings()));
        } else {
            result.setMessage_type("W");
            result.setResult(new ArrayList<>(Arrays.asList("FTD data missmatch with the plan!")));
            result.setWarnings(new ArrayList<>(read.getWarnings()));
        }
        return result;
    }

    /** whether the plan row is of the article */
    boolean isArticleNumMatchWithPlan(String articleNum, Document planItem) {
        // False when the row has no article number, since equals on a non-null string never
        // matches null.
        return articleNum.equals(planItem.getString(PlanDefinitions.SYSTEM_PLAN_ARTICLE_NUM));
    }

    public File getNewFtdDocument(String articleNum, String user){
        return null;
    }

    /**
     * Records the new FTD id on the plan items of the article, with the user noted as the updater.
     */
    void updatePlanItemFtdId(Document plan, String articleNum, String ftdId, String tenant, String user) {
        // $set writes only the FTD id and ftdUpdatedBy, leaving the other fields of the matched
        // rows as they were.
        planDAO.updatePlanItems(new Document(PlanDefinitions.SYSTEM_PLAN_ARTICLE_NUM, articleNum),
                new Document("$set", new Document(PlanDefinitions.SYSTEM_PLAN_FTD_ID, ftdId).append("ftdUpdatedBy", user)));
    }

    private void updateSelectedPlanItemJcId(String tricotPlanId, String tricotSelectedPlanItemId, String ftdId,
                                            String user) {

    }

    void updateKnittingPlanFtdId(Document knittingPlanId, String knittingPlanItemId, String ftdId, String user) {

    }

    void updateTechnicalPlanFtdId(Document technicalPlanId, String technicalPlanItemId, String ftdId, String user) {

    }

    /** keeps the file as a resource of the file type of the tenant's factory; answers its id */
    String insertFtd(Document extractedDocument, File file, String fileName, String user, String tenant,
                     String factory, String fileType) {
        // The size given is file.length(), which is 0 for a file that does not exist; the id
        // answered is the resourceCode of the saved resource.
        return resourceService.saveResource(file, fileType, fileName, tenant, factory, user, file.length()).getString("resourceCode");
    }

}
