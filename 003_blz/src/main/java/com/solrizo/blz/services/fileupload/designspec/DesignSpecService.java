package com.solrizo.blz.services.fileupload.designspec;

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
 * One shared instance; fields set at construction are reused across uploads, so per-upload state
 * does not belong in fields.
 */
@Singleton
public class DesignSpecService {
    /**
     * Classpath-relative template used when handing out a blank design spec workbook.
     */
    private static final String DESIGN_SPEC_TEMPLATE_PATH = "document_template/design_spec_document.xlsx";

    /**
     * Shared across calls; DateFormat is not thread-safe, so concurrent use through this singleton
     * needs care.
     */
    DateFormat dateFormat;

    private CalendarService calendarService;
    private ActorSystem actorSystem;
    private ActorRef planUploadActor;
    private ResourceService resourceService;
    private MasterDataDAO masterDataDAO;
    private JobCardDAO jobCardDAO;
    private PlanDAO planDAO;

    /**
     * The plan upload actor is injected by name, so the binding must use that exact name.
     */
    @Inject
    public DesignSpecService(
            CalendarService calendarService, ActorSystem actorSystem,
            ResourceService resourceService, MasterDataDAO masterDataDAO,
            JobCardDAO jobCardDAO, PlanDAO planDAO,
            @Named("planUploadActor")
                    ActorRef planUploadActor
    ) {
        this.calendarService = calendarService;
        this.actorSystem = actorSystem;
        this.resourceService = resourceService;
        this.masterDataDAO = masterDataDAO;
        this.jobCardDAO = jobCardDAO;
        this.planDAO = planDAO;
        this.planUploadActor = planUploadActor;
    }

    /**
     * Response shape of an upload: file name, status, message type, result list and warnings.
     * Field names such as message_type are kept as they stand because they form the serialized
     * shape.
     */
    @SuppressWarnings("Duplicates")
    public static class DesignSpecUploadResult {
        private String fileName;
        private String status;
        private String message_type;
        private ArrayList result;
        private ArrayList warnings;

        public DesignSpecUploadResult() {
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

        public ArrayList getWarnings() {
            return warnings;
        }

        public void setWarnings(ArrayList warnings) {
            this.warnings = warnings;
        }
    }

    /**
     * An upload is tied to a plan item as well as to a tenant, factory and user.
     */
    public DesignSpecUploadResult upload(File file, String fileName, String planId, String planItemId,
            String user, String tenant, String factory) {
        throw new Error();
    }

    public File getNewDesignSpecDocument(String tenant, String factory) {
        throw new Error();
    }

    /**
     * Checks the sketch number in the spec against the plan item the upload targets.
     */
    boolean isSketchNumMatchWithPlan(String planItemId, Document designSpec) {
        throw new Error();
    }

    /**
     * Takes both the parsed spec and the file itself, plus the target plan item; the returned
     * string is the design spec id passed to updatePlanItemDesignSpecId.
     */
    String insertDesignSpec(Document designSpec, File file, String fileName, String user, String tenant,
            String factory, String planItemId) {
        throw new Error();
    }

    /**
     * Links the plan item to the stored spec, so it runs after insertDesignSpec has produced an
     * id.
     */
    void updatePlanItemDesignSpecId(Document designSpec, String designSpecId, String tenant, String factory) {
        throw new Error();
    }
}
