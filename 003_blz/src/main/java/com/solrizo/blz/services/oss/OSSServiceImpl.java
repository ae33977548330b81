/*
 * Builds one OSS response per task profile from the plans that PlanDAO returns for a request.
 * Plans without a task profile, or whose name is not in oss.plan-names, are dropped. The rest are
 * grouped by profile, and each group becomes a response. That response lists the configured
 * job-function groups with tags read from the plans' job-function lists, plus dates read from the
 * production plan. Configuration is read once in the constructor into fields that every call
 * shares. The DAO and PlanFilterService come in by field injection.
 */
package com.solrizo.blz.services.oss;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.data.PlanDAO;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solrizo.blz.dto.oss_config.OSSConfigDTOs;
import com.solrizo.blz.dtos.oss.OSSDTOs;
import com.solrizo.blz.dtos.plan.PlanDTOs;
import com.solrizo.blz.models.JobCompletedDates;
import com.solrizo.blz.models.Plan;
import com.solrizo.blz.models.PlanDatesIso;
import com.solrizo.blz.models.PlanTaskProfile;
import com.solrizo.blz.services.nirmaana.PlanFilterService;
import com.typesafe.config.ConfigObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import play.Logger;
import scala.Tuple2;
import util.Configurations;

@Singleton
public class OSSServiceImpl implements OSSService {
    @Override
    public CompletionStage<List<OSSDTOs.OSSResponse>> initOSSData(OSSDTOs.OSSRequest ossRequest, LocalDateTime localDateTime) {
        // The DAO query runs on the calling thread. Only the filtering, grouping and response
        // building run asynchronously in the default pool.
        List<Plan> plans = planDAO.getPlansByOSSRequest(ossRequest);
        Logger.info("OSS of tenant " + ossRequest.getTenant() + ", factory " + ossRequest.getFactory() + ": " + plans.size() + " plans");
        // LinkedHashMap keeps the profiles in the order their first plan appears in the DAO
        // result, so the responses follow that order.
        return CompletableFuture.supplyAsync(() -> plans.stream()
                .filter(plan -> plan.getTaskProfile() != null && ossPlanNames.contains(plan.getPlanName()))
                .collect(Collectors.groupingBy(Plan::getTaskProfile, LinkedHashMap::new, Collectors.toList()))
                .values().stream().map(this::getOSSResponse).collect(Collectors.toList()));
    }

    /** The OSS of the plans of one task profile: the SCD plan gives its job functions, the production plan the rest. */
    private OSSDTOs.OSSResponse getOSSResponse(List<Plan> plans) {
        // When two plans in a profile share a name, the merge function keeps the first one.
        // Without it, toMap would throw IllegalStateException.
        Map<String, Plan> planByName = plans.stream().collect(Collectors.toMap(Plan::getPlanName, plan -> plan, (first, other) -> first));
        // The first plan with a non-null starting point picks the group layout. If no plan has
        // one, the empty string falls through to the default production groups.
        String workFlowStartingPoint = plans.stream().map(Plan::getWorkFlowStartingPoint).filter(Objects::nonNull).findFirst().orElse("");
        List<OSSConfigDTOs.OSSGroupNode> groups;
        switch (workFlowStartingPoint) {
            case "cpi_inspection": groups = ossGroups.getCpiAndProductionOSSGroups(); break;
            case "cpi_distribution": groups = ossGroups.getCpdAndProductionOSSGroups(); break;
            case "sewing_operator": groups = ossGroups.getSewingOperatorProductionOSSGroups(); break;
            default: groups = ossGroups.getProductionOSSGroups();
        }
        // Entry 0 of oss.plan-names names the SCD plan and entry 1 the production plan, so that
        // list needs at least two entries. When the group has no production plan, the SCD plan
        // stands in, and either may be null.
        Plan scdPlan = planByName.get(ossPlanNames.get(0));
        Plan productionPlan = planByName.getOrDefault(ossPlanNames.get(1), scdPlan);
        List<OSSDTOs.OSSNode> nodes = new ArrayList<>();
        for (OSSConfigDTOs.OSSGroupNode group : groups) {
            List<OSSDTOs.OSSSubNode> subNodes = new ArrayList<>();
            for (String jobFunction : group.getJobFunctions()) {
                // A job function listed in oss.scd-plan-job-functions is read from the SCD plan
                // when it exists; any other is read from the production plan. A job function with
                // no plan is skipped, yet positions stay consecutive: if the second of three is
                // skipped, the others get "1" and "2".
                Plan plan = scdPlanJobFunctions.contains(jobFunction) && scdPlan != null ? scdPlan : productionPlan;
                if (plan == null) {
                    continue;
                }
                String status = plan.getCurrentStatus() == null ? null : plan.getCurrentStatus().getStatus();
                subNodes.add(getOSSSubNode(plan, jobFunction, String.valueOf(subNodes.size() + 1), status));
            }
            // A group is added even when all its job functions were skipped, leaving it with an
            // empty sub-node list.
            nodes.add(new OSSDTOs.OSSNode(group.getNode(), group.getGroupName(), subNodes));
        }
        // Grouping never yields an empty list, so plans.get(0) is safe here as the fallback for
        // the details plan.
        Plan plan = productionPlan != null ? productionPlan : plans.get(0);
        PlanTaskProfile profile = plan.getTaskProfile();
        // An empty PlanDatesIso stands in so the date getters below need no null check.
        PlanDatesIso dates = plan.getPlanDatesIso() == null ? new PlanDatesIso() : plan.getPlanDatesIso();
        // The committed recut date wins over the ISO sample cut date, and the sewing-info start
        // date wins over the ISO sewing start date-time.
        LocalDate scd = plan.getCommittedDates() != null && plan.getCommittedDates().getReCutDate() != null
                ? plan.getCommittedDates().getReCutDate() : day(dates.getSampleCutDate());
        LocalDate ssd = plan.getSewingInfo() != null && plan.getSewingInfo().getSewingStartDate() != null
                ? plan.getSewingInfo().getSewingStartDate() : day(dates.getSewingStartDateTime());
        OSSDTOs.OSSResponse response = new OSSDTOs.OSSResponse();
        response.setPlanDetails(new PlanDTOs.BasicPlanDetails(plan.getTenantId(), plan.getFactoryId(),
                new PlanDTOs.NirmaanaPlanInfo(scd, ssd, day(dates.getSampleEndDateTime()), day(dates.getProductionEndDateTime()),
                        new PlanDTOs.NirmaanaPlanTaskProfile(profile.getStyle(), profile.getSeason(), profile.getSampleType()), null)));
        response.setOssNodesInfo(nodes);
        return response;
    }

    /**
     * Keeps only the calendar day of the date-time, and passes null through.
     */
    private static LocalDate day(LocalDateTime dateTime) {
        return dateTime == null ? null : dateTime.toLocalDate();
    }

    @Inject
    public OSSServiceImpl() {
        // All four settings are read once here and shared by every later call. Jackson converts
        // the unwrapped oss.groups map into OSSGroups and throws IllegalArgumentException if the
        // shape does not fit.
        ossPlanNames = Configurations.stringList("oss.plan-names");
        scdPlanJobFunctions = Configurations.stringList("oss.scd-plan-job-functions");
        currentStatusApplicableStatuses = Configurations.stringList("oss.current-status-applicable-statuses");
        ConfigObject groups = Configurations.singleObject("oss.groups");
        ossGroups = new ObjectMapper().convertValue(groups.unwrapped(), OSSConfigDTOs.OSSGroups.class);
    }

    private List<String> currentStatusApplicableStatuses;

    private List<String> scdPlanJobFunctions;
    private List<String> ossPlanNames;
    private OSSConfigDTOs.OSSGroups ossGroups;

    /**
     * The primary tag is the first match in this order: completed, current, to-do, upcoming,
     * workflow end, advance. If none matches, the primary tag stays unset. A completed job
     * function gets its secondary tag from its dates alone, ignoring the delay and advance lists.
     * For example, a to-do job function that is also in both the delay and advance lists, on a
     * plan in an applicable status, becomes CURRENT and DELAYED.
     */
    private OSSDTOs.OSSSubNode getOSSSubNode(Plan plan, String name, String position, String status) {
        String planId = plan.getId().toHexString();
        OSSDTOs.OSSNodeTag ossNodeTag = new OSSDTOs.OSSNodeTag();
        if (contains(plan.getCompletedJobFunctions(), name)) {
            ossNodeTag.setPrimaryTag(OSSDTOs.PrimaryTag.COMPLETED);
        } else if (plan.getCurrentStatus() != null && currentStatusApplicableStatuses.contains(plan.getCurrentStatus().getStatus())
                && contains(plan.getTodoJobFunctions(), name)) {
            // the plan's to-do job functions are under way
            ossNodeTag.setPrimaryTag(OSSDTOs.PrimaryTag.CURRENT);
        } else if (contains(plan.getTodoJobFunctions(), name)) {
            ossNodeTag.setPrimaryTag(OSSDTOs.PrimaryTag.TODO);
        } else if (contains(plan.getUpcommingFunctions(), name)) {
            ossNodeTag.setPrimaryTag(OSSDTOs.PrimaryTag.UPCOMING);
        } else if (name.equals(plan.getWorkflowEndFunction())) {
            ossNodeTag.setPrimaryTag(OSSDTOs.PrimaryTag.WORKFLOW_END);
        } else if (contains(plan.getAdvanceJobFunctions(), name)) {
            ossNodeTag.setPrimaryTag(OSSDTOs.PrimaryTag.ADVANCE);
        }
        if (ossNodeTag.getPrimaryTag() == OSSDTOs.PrimaryTag.COMPLETED) {
            // The same name fills all three job-function parameters of the expected-date lookup.
            getSecondaryTagForCompletedJobFunction(plan.getJobCompletedDates(), planId, name, name, name).ifPresent(ossNodeTag::setSecondaryTag);
        } else if (contains(plan.getDelayFunctions(), name)) {
            ossNodeTag.setSecondaryTag(OSSDTOs.SecondaryTag.DELAYED);
        } else if (contains(plan.getAdvanceJobFunctions(), name)) {
            ossNodeTag.setSecondaryTag(OSSDTOs.SecondaryTag.ADVANCED);
        }
        OSSDTOs.OSSSubNode subNode = new OSSDTOs.OSSSubNode();
        subNode.setTag(ossNodeTag);
        subNode.setName(name);
        // Start and end dates are left null, and the status is the whole plan's current status,
        // not one specific to the job function.
        subNode.setJobFunctionInfo(new OSSDTOs.JobFunctionInfo(planId, position, new OSSDTOs.JobFunctionDateInfo(null, null, status)));
        return subNode;
    }

    /**
     * A null list counts as not containing the job function.
     */
    private static boolean contains(List<String> jobFunctions, String jobFunction) {
        return jobFunctions != null && jobFunctions.contains(jobFunction);
    }

    /**
     * Guice injects fields only after the constructor has run, so the constructor cannot use
     * planDAO or planFilterService.
     */
    @Inject
    private PlanDAO planDAO;
    @Inject private PlanFilterService planFilterService;

    /**
     * Returns an Optional so that callers can skip setting a secondary tag when none applies.
     */
    private Optional<OSSDTOs.SecondaryTag> getSecondaryTagForCompletedJobFunction(JobCompletedDates completedDates, String planId, String jobFunction, String dueJobFunction, String delayedJobFunction) {
        // Without a recorded completion for the job function there is nothing to compare, so no
        // secondary tag is set.
        LocalDateTime completed = completedDates == null || completedDates.getJobFunctionToCompletedDates() == null ? null
                : completedDates.getJobFunctionToCompletedDates().get(jobFunction);
        if (completed == null) {
            return Optional.empty();
        }
        // Expected dates are compared as UTC days, while the completion date-time is cut to its
        // day as stored. With an expected pair of days 10 and 12, completion on day 9 gives
        // ADVANCED, day 13 gives DELAYED, and days 10 to 12 give none. A null bound skips its
        // check.
        Tuple2<Date, Date> expected = planFilterService.getExpectedCompletionDates(planId, jobFunction, dueJobFunction, delayedJobFunction);
        LocalDate completedDay = completed.toLocalDate();
        if (expected._1() != null && completedDay.isBefore(expected._1().toInstant().atZone(ZoneOffset.UTC).toLocalDate())) {
            return Optional.of(OSSDTOs.SecondaryTag.ADVANCED);
        }
        if (expected._2() != null && completedDay.isAfter(expected._2().toInstant().atZone(ZoneOffset.UTC).toLocalDate())) {
            return Optional.of(OSSDTOs.SecondaryTag.DELAYED);
        }
        return Optional.empty();
    }
}
