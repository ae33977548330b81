/*
 * Coordinates plan uploads by holding a calendar service, an Akka actor system, a named upload
 * actor, a resource service and two data-access objects, all supplied once through dependency
 * injection. Outcomes are reported through the nested PlanUploadResult bean, which carries a file
 * name, status, message type and untyped result and warning lists. As a singleton, the class gives
 * every caller the same collaborator references.
 */
package com.solrizo.blz.services.plan;

import com.solrizo.blz.actors.JobFunctionMessages;
import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanUploadExceptionDAO;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.nirmaana.CalendarService;
import com.solrizo.blz.services.plan.planReaders.PlanReader;
import com.solrizo.blz.services.plan.planReaders.SCDAndPackageReadyListReader;
import com.solrizo.blz.services.plan.planReaders.SampleProductionPlanReader;
import com.solrizo.blz.services.plan.planReaders.DraftingPlanReader;
import com.solrizo.blz.services.plan.planReaders.KnittingPlanReader;
import com.solrizo.blz.services.plan.planReaders.SketchPlanReader;
import com.solrizo.blz.services.plan.planReaders.TechnicalPlanReader;
import com.solrizo.blz.services.nirmaana.CutLoadingPlanReader;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.solrizo.blz.services.timers.AitcTimer;
import com.solrizo.blz.data.PlanDAO;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.bson.Document;

/**
 * PlanUpload accepts a file which has records which contains work plan.
 */
@Singleton
public class PlanUploadService {

    /**
     * Public, static and final, so other code can refer to these plan-kind identifiers without an
     * instance of the service.
     */
    public static final String SCD_PLAN = "scd_plan";
    public static final String PRODUCTION_PLAN = "production_plan";
    public static final String CUT_LOADING_PLAN = "cut_loading_plan";
    public static final String SKETCH_PLAN = "sketch_plan";
    public static final String DRAFTING_PLAN = "drafting_plan";
    public static final String KNITTING_PLAN = "knitting_plan";
    public static final String TECHNICAL_PLAN = "technical_plan";
    private CalendarService calendarService;
    private ActorSystem actorSystem;
    private ActorRef planUploadActor;
    private ResourceService resourceService;
    private JobCardDAO jobCardDAO;
    private PlanUploadExceptionDAO invalidPlanDAO;
    private PlanDAO planDAO;
    private PlanFilterService planFilterService;
    private AitcTimer aitcTimer;

    @Inject
    public PlanUploadService(CalendarService calendarService, ActorSystem actorSystem, ResourceService resourceService,
                             JobCardDAO jobCardDAO, @Named("planUploadActor") ActorRef planUploadActor, PlanUploadExceptionDAO invalidPlanDAO,
                             PlanDAO planDAO, PlanFilterService planFilterService, AitcTimer aitcTimer) {
        this.planDAO = planDAO;
        this.planFilterService = planFilterService;
        this.aitcTimer = aitcTimer;
        this.calendarService = calendarService;
        this.actorSystem = actorSystem;
        this.resourceService = resourceService;
        this.jobCardDAO = jobCardDAO;
        this.planUploadActor = planUploadActor;
        this.invalidPlanDAO = invalidPlanDAO;
    }

    /**
     * Mutable bean with a no-argument constructor and matching getters and setters, so bean-based
     * serializers can build and read it; every field stays null until set, and the lists are raw
     * ArrayList, so element types are not checked.
     */
    public static class PlanUploadResult {
        private String fileName;
        private String status;
        private String message_type;
        private ArrayList result;
        private ArrayList warnings;

        public PlanUploadResult() {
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

        /**
         * Under JavaBeans naming this accessor pair exposes a property called message_type,
         * underscore included.
         */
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
     * Reads a plan workbook of the type (scd_plan: SCDAndPackageReadyListReader, production_plan:
     * SampleProductionPlanReader, sketch_plan, drafting_plan, knitting_plan and technical_plan:
     * their readers; cut_loading_plan: see uploadCutLoadingPlan) for the tenant's factory. A
     * workbook the reader refuses is recorded as a plan upload exception and answered with its
     * errors (E). Otherwise the file is kept as a resource of the plan type and its rows go to the
     * plan upload actor, which makes plans of them; the answer counts the rows, with the reader's
     * warnings and the dropped rows as warnings (W) or none (S).
     */
    public PlanUploadResult upload(File file, String tenantId, String factoryId, String planType, String fileName, String uploadedBy) {
        if (CUT_LOADING_PLAN.equals(planType)) {
            return uploadCutLoadingPlan(file, tenantId, factoryId, fileName, uploadedBy);
        }
        Date today = new Date();
        PlanReader.PlanReaderResult read;
        try {
            switch (planType) {
                case SKETCH_PLAN:
                    read = new SketchPlanReader(file, today, tenantId, factoryId, jobCardDAO).read(today);
                    break;
                case DRAFTING_PLAN:
                    read = new DraftingPlanReader(file, today, tenantId, factoryId, jobCardDAO).read(today);
                    break;
                case KNITTING_PLAN:
                    read = new KnittingPlanReader(file, today, tenantId, factoryId, jobCardDAO).read(today);
                    break;
                case TECHNICAL_PLAN:
                    read = new TechnicalPlanReader(file, today, tenantId, factoryId, jobCardDAO, calendarService).read(today);
                    break;
                case SCD_PLAN:
                    read = new SCDAndPackageReadyListReader(file, today, tenantId, factoryId).read(today);
                    break;
                case PRODUCTION_PLAN:
                    read = new SampleProductionPlanReader(file, today, tenantId, factoryId).read(today);
                    break;
                default:
                    throw new IllegalArgumentException("No reader for plans of type " + planType);
            }
        } catch (IOException | ParseException e) {
            read = new PlanReader.PlanReaderResult(false, new ArrayList<>(), new ArrayList<>(),
                    new ArrayList<>(Arrays.asList(new Document("details", "Unreadable file " + fileName + ": " + e.getMessage()))), new ArrayList<>());
        }
        PlanUploadResult result = new PlanUploadResult();
        result.setFileName(fileName);
        if (!read.isSuccess()) {
            invalidPlanDAO.recordPlanUploadException(tenantId, factoryId, fileName, null, null, read.getErrors().toString());
            result.setStatus("failed");
            result.setMessage_type("E");
            result.setResult(read.getErrors());
            result.setWarnings(read.getWarnings());
            return result;
        }
        Document resource = resourceService.saveResource(file, planType, fileName, tenantId, factoryId, uploadedBy, file.length());
        planUploadActor.tell(new JobFunctionMessages.PlanUpload(fileName, read.getValidPlanRows(), read.getDropPlanRows(), uploadedBy, tenantId,
                factoryId, Optional.of(resource.getString("resourceCode"))), ActorRef.noSender());
        ArrayList warnings = new ArrayList(read.getWarnings());
        read.getDropPlanRows().forEach(dropped -> warnings.add(new Document("details", "Dropped: " + dropped.getString("jobCardNo"))));
        result.setStatus("success");
        result.setMessage_type(warnings.isEmpty() ? "S" : "W");
        result.setResult(new ArrayList<>(Arrays.asList(read.getValidPlanRows().size() + " plan rows uploaded, "
                + read.getDropPlanRows().size() + " dropped")));
        result.setWarnings(warnings);
        return result;
    }

    /**
     * Reads a cut loading plan workbook (CutLoadingPlanReader: its second sheet, "Cut loading
     * plan") for the tenant's factory. A workbook the reader refuses is recorded as a plan upload
     * exception and answered with its errors (E); otherwise the file is kept as a resource of the
     * plan type and the plan's dockets are stored as its rows (S).
     */
    PlanUploadResult uploadCutLoadingPlan(File file, String tenantId, String factoryId, String fileName, String uploadedBy) {
        CutLoadingPlanReader reader = new CutLoadingPlanReader(planDAO, planFilterService, aitcTimer);
        PlanUploadResult result = new PlanUploadResult();
        result.setFileName(fileName);
        result.setWarnings(new ArrayList());
        HashMap read;
        try {
            read = reader.read(file);
        } catch (IOException e) {
            read = new HashMap();
            read.put("status", "error");
            read.put("result", new ArrayList<>(Arrays.asList(new Document("details", "Unreadable file " + fileName + ": " + e.getMessage()))));
        }
        if ("error".equals(read.get("status"))) {
            invalidPlanDAO.recordPlanUploadException(tenantId, factoryId, fileName, null, null, read.get("result").toString());
            result.setStatus("failed");
            result.setMessage_type("E");
            result.setResult((ArrayList) read.get("result"));
            return result;
        }
        resourceService.saveResource(file, CUT_LOADING_PLAN, fileName, tenantId, factoryId, uploadedBy, file.length());
        reader.savePlan(read, read.get("result"), tenantId, factoryId);
        result.setStatus("success");
        result.setMessage_type("S");
        result.setResult(new ArrayList<>(Arrays.asList("Cut loading plan " + fileName + " uploaded")));
        return result;
    }

}
