package com.solrizo.blz.services.fileupload.designspec;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.MasterDataDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.data.PlanDefinitions;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.fileupload.DocumentReaderFactory;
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
    /**
     * Reads an uploaded design spec and, when its sketch number is the plan row's (planItemId), keeps
     * the file as a resource and gives its id to the plan rows of that sketch (S). A design spec
     * of another sketch is not kept (W, with the reader's errors as warnings); one the reader
     * refuses is answered with its errors (E).
     */
    public DesignSpecUploadResult upload(File file, String fileName, String planId, String planItemId,
            String user, String tenant, String factory) {
        DesignSpecReader reader = new DesignSpecReader(file, fileName, user, tenant, factory);
        ExcelDocumentReader.DocumentReaderResult read = reader.read();
        DesignSpecUploadResult result = new DesignSpecUploadResult();
        result.setFileName(fileName);
        if (read.getResult() == null) {
            result.setStatus("failed");
            result.setMessage_type("E");
            result.setResult(new ArrayList<>(read.getErrors()));
            result.setWarnings(read.getErrors());
        } else if (isSketchNumMatchWithPlan(planItemId, read.getResult())) {
            String designSpecId = insertDesignSpec(read.getResult(), file, fileName, user, tenant, factory, planItemId);
            updatePlanItemDesignSpecId(read.getResult(), designSpecId, tenant, factory);
            result.setStatus("success");
            result.setMessage_type("S");
            result.setResult(new ArrayList<>(Arrays.asList("Design spec inserted successfully")));
            result.setWarnings(new ArrayList<>());
        } else {
            result.setStatus("success");
            result.setMessage_type("W");
            result.setResult(new ArrayList<>(Arrays.asList("Design spec data missmatch with the plan!")));
            result.setWarnings(new ArrayList<>(read.getErrors()));
        }
        return result;
    }

    public File getNewDesignSpecDocument(String tenant, String factory) {
        throw new Error();
    }

    /**
     * Checks the sketch number in the spec against the plan item the upload targets.
     */
    /** whether the plan row with the id is of the design spec's sketch */
    boolean isSketchNumMatchWithPlan(String planItemId, Document designSpec) {
        Document planRow = planDAO.findPlanRow(planItemId);
        return planRow != null && String.valueOf(planRow.get(PlanDefinitions.SYSTEM_PLAN_SKETCH_NUM))
                .equals(((Document) designSpec.get(DesignSpecReader.SYS_TASK_PROFILE)).getString(DesignSpecReader.SYS_SKETCH_NUM));
    }

    /**
     * Takes both the parsed spec and the file itself, plus the target plan item; the returned
     * string is the design spec id passed to updatePlanItemDesignSpecId. The file is kept as a
     * designSpec resource of the tenant's factory, whose id that is.
     */
    String insertDesignSpec(Document designSpec, File file, String fileName, String user, String tenant,
            String factory, String planItemId) {
        return resourceService.saveResource(file, DocumentReaderFactory.EX_DESIGN_SPEC, fileName, tenant, factory, user, file.length())
                .getString("resourceCode");
    }

    /**
     * Links the plan item to the stored spec, so it runs after insertDesignSpec has produced an
     * id: the plan rows of the tenant's factory of the design spec's sketch take its id.
     */
    void updatePlanItemDesignSpecId(Document designSpec, String designSpecId, String tenant, String factory) {
        planDAO.updatePlanItems(new Document(PlanDefinitions.SYSTEM_PLAN_SKETCH_NUM,
                ((Document) designSpec.get(DesignSpecReader.SYS_TASK_PROFILE)).getString(DesignSpecReader.SYS_SKETCH_NUM))
                        .append("tenantId", tenant).append("factoryId", factory),
                new Document("$set", new Document(PlanDefinitions.SYSTEM_PLAN_DESIGN_SPEC_ID, designSpecId)));
    }
}
