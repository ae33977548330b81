package com.solrizo.blz.services.fileupload.ftd;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.MasterDataDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.nirmaana.CalendarService;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import org.bson.Document;

/**
 * Singleton so every upload shares one set of DAOs and the same plan upload actor.
 */
@Singleton
public class FtdService {

    /**
     * Classpath-relative template used to build a blank FTD workbook for a given article number.
     */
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
     * The actor is bound by name, so the name given here must match the binding registered for
     * "planUploadActor".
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
     * Response body for an upload; the getter and setter names, including message_type, form the
     * serialized field names, so renaming them changes the response shape.
     */
    public static class FtdUploadResult{
        private String fileName;
        private String status;
        private String message_type;
        private ArrayList result;
        private ArrayList warnings;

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
     * Currently returns null for every input, so callers must not assume a result.
     */
    public FtdUploadResult upload(File file, String fileName, String user, String tenant, String factory,
                                  String fileType, String datetime) {
        return null;
    }

    /**
     * Decides whether a plan item belongs to the given article; currently never matches.
     */
    boolean isArticleNumMatchWithPlan(String articleNum, Document planItem) {
        return false;
    }

    public File getNewFtdDocument(String articleNum, String user){
        return null;
    }

    /**
     * Records the new FTD id on matching plan items of the given tenant, with the user noted as
     * the updater.
     */
    void updatePlanItemFtdId(Document plan, String articleNum, String ftdId, String tenant, String user) {

    }

    private void updateSelectedPlanItemJcId(String tricotPlanId, String tricotSelectedPlanItemId, String ftdId,
                                            String user) {

    }

    void updateKnittingPlanFtdId(Document knittingPlanId, String knittingPlanItemId, String ftdId, String user) {

    }

    /**
     * The third argument is named ccgId here, unlike the ftdId used by the sibling methods.
     */
    void updateTechnicalPlanFtdId(Document technicalPlanId, String technicalPlanItemId, String ccgId, String user) {

    }

    /**
     * Stores the extracted document with its file and upload metadata; returns the new id as a
     * string, currently always empty.
     */
    String insertFtd(Document extractedDocument, File file, String fileName, String user, String tenant,
                     String factory, String fileType) {
        return "";
    }

}
