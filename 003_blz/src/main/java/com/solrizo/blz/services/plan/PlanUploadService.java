/*
 * Coordinates plan uploads by holding a calendar service, an Akka actor system, a named upload
 * actor, a resource service and two data-access objects, all supplied once through dependency
 * injection. Outcomes are reported through the nested PlanUploadResult bean, which carries a file
 * name, status, message type and untyped result and warning lists. As a singleton, the class gives
 * every caller the same collaborator references.
 */
package com.solrizo.blz.services.plan;

import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.PlanUploadExceptionDAO;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.nirmaana.CalendarService;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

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
    private String SKETCH_PLAN;
    private String DRAFTING_PLAN;
    private String KNITTING_PLAN;
    private String TECHNICAL_PLAN;
    private CalendarService calendarService;
    private ActorSystem actorSystem;
    private ActorRef planUploadActor;
    private ResourceService resourceService;
    private JobCardDAO jobCardDAO;
    private PlanUploadExceptionDAO invalidPlanDAO;

    @Inject
    public PlanUploadService(CalendarService calendarService, ActorSystem actorSystem, ResourceService resourceService,
                             JobCardDAO jobCardDAO, @Named("planUploadActor") ActorRef planUploadActor, PlanUploadExceptionDAO invalidPlanDAO) {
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


    public PlanUploadResult upload(File file, String tenantId, String factoryId, String planType, String fileName, String uploadedBy) {
        throw new UnsupportedOperationException();
    }

}
