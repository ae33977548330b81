/*
 * Stores and reads per-job checklist submissions through JPA and builds a time-window report from
 * them. Each public method runs in its own transaction through JPAApi.withTransaction and hands
 * that transaction's EntityManager to the package-level query helpers at the bottom.
 * submitChecklist updates the job's existing submission or creates one, and getChecklist pairs the
 * category and item definitions with any saved answers. getChecklistReport joins the submissions
 * in a date range with the item definitions and with each job's Plan from PlanDAO, then filters by
 * business division and task profile.
 */
package com.solrizo.blz.services.cpi;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.dto.CPIChecklistDTOs;
import com.solrizo.blz.dto.CPIChecklistDTOs.CategoryInfo;
import com.solrizo.blz.dto.CPIChecklistDTOs.ChecklistItemSubmission;
import com.solrizo.blz.dto.CPIChecklistDTOs.ChecklistResponse;
import com.solrizo.blz.dto.CPIChecklistDTOs.ItemInfo;
import com.solrizo.blz.dto.CPIChecklistDTOs.UserDetails;
import com.solrizo.blz.dtos.reports.CPIChecklistReportDTOs;
import com.solrizo.blz.models.Plan;
import com.solrizo.blz.models.cpi.CPIChecklistCategory;
import com.solrizo.blz.models.cpi.CPIChecklistItem;
import com.solrizo.blz.models.cpi.CPIChecklistItemSubmission;
import com.solrizo.blz.models.cpi.CPIChecklistSubmission;
import play.db.jpa.JPAApi;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Guice shares one instance; its two fields are set only in the constructor, so no request state
 * lives on the object.
 */
@Singleton
public class CPIServiceImpl implements CPIService {

    /**
     * Package-private; Guice calls it with the JPA wrapper and with the plan lookup that the
     * report uses.
     */
    @Inject
    CPIServiceImpl(JPAApi jpaApi, PlanDAO planDAO) {
        this.jpaApi = jpaApi;
        this.planDAO = planDAO;
    }

    private JPAApi jpaApi;
    private PlanDAO planDAO;

    @Override
    public void submitChecklist(CPIChecklistDTOs.ChecklistSubmissionRequest request, LocalDateTime submittedTime) {

        // The lambda's return value is discarded; all the changes below commit or roll back
        // together.
        jpaApi.withTransaction((em) -> {
            // The first row found for the job id is reused, so a resubmission overwrites the
            // earlier answers instead of adding a second submission.
            CPIChecklistSubmission submission = getSubmissionByJobId(em, request.jobId).orElse(new CPIChecklistSubmission());
            submission.setJobId(request.jobId);
            submission.setUserId(request.userId);
            submission.setDefectsFound(request.defectsFound);
            submission.setUserJobCardId(request.userJobCardId);
            submission.setRemarks(request.remarks);
            submission.setSubmittedAt(submittedTime);

            // reuse existing item submissions for the same item definition, create new ones otherwise
            List<CPIChecklistItemSubmission> submittedItems = new LinkedList<>();
            // each item row links back to its submission while it is in the submission's list
            submission.getItemSubmissions().forEach(itemSubmission -> itemSubmission.setSubmission(null));
            // The old item rows were unlinked just above; only those matched again in this loop
            // get their link back, so rows for items missing from this request stay detached.
            for (CPIChecklistDTOs.ChecklistItemSubmission entry : request.itemSubmissions) {
                // getReference builds a proxy without loading the definition, so an unknown id
                // shows up only when the proxy is first used or flushed.
                CPIChecklistItem item = em.getReference(CPIChecklistItem.class, entry.itemId);
                // Matching is by item definition id, so entry.itemId must not be null; for
                // example, an old row for item 7 is updated in place when the request sends item 7
                // again.
                CPIChecklistItemSubmission itemSubmission = submission.getItemSubmissions().stream()
                    .filter(im -> im.getItemDefinition() != null && entry.itemId.equals(im.getItemDefinition().getId())).findFirst()
                    .orElse(new CPIChecklistItemSubmission());
                itemSubmission.setStatus(entry.status);
                itemSubmission.setItemDefinition(item);
                itemSubmission.setSubmission(submission);

                submittedItems.add(itemSubmission);
            }
            // The collection now holds exactly the request's items, in request order.
            submission.setItemSubmissions(submittedItems);

            // A new submission is inserted here; a loaded one is already managed, and its changes
            // flush at commit.
            em.persist(submission);
            return submission;
        });
    }

    @Override
    public ChecklistResponse getChecklist(String jobId, String businessDivision, String taskProfile) {
        return jpaApi.withTransaction((em) -> {
            Optional<CPIChecklistSubmission> submission = getSubmissionByJobId(em, jobId);
            List<CPIChecklistCategory> categories = getCategories(em, businessDivision, taskProfile);

            ChecklistResponse response = new ChecklistResponse();
            // Categories come from getCategories with the same two filters and are copied into
            // plain DTOs while their fetched items are still loaded inside the transaction.
            response.categories = categories.stream().map(cat -> new CategoryInfo(
                cat.getId(),
                cat.getTitle(),
                cat.getItems().stream().map(item -> new ItemInfo(
                    item.getId(),
                    item.getTitle(),
                    item.getDescription()
                )).collect(Collectors.toList())
            )).collect(Collectors.toList());

            // Without a stored submission only the categories are filled in; user details, the
            // defect flag and the answers are left as ChecklistResponse constructs them.
            if (submission.isPresent()) {
                response.userDetails = new UserDetails(
                    submission.get().getUserId(),
                    submission.get().getUserJobCardId());

                response.defectsFound = submission.get().isDefectsFound();

                // An item row without a definition is returned with a null item id rather than
                // skipped.
                response.itemSubmissions = submission.get().getItemSubmissions().stream().map(itemSub -> new ChecklistItemSubmission(
                    itemSub.getItemDefinition() != null ? itemSub.getItemDefinition().getId() : null, itemSub.getStatus()
                )).collect(Collectors.toList());
            }

            return response;
        });
    }

    @Override
    public CPIChecklistReportDTOs.CPIChecklistReport getChecklistReport(CPIChecklistReportDTOs.ChecklistReportRequest request) {
        return jpaApi.withTransaction(em -> {
            // Both ends of the window are inclusive; see getSubmissionsBetween.
            List<CPIChecklistSubmission> submissions = getSubmissionsBetween(em, request.getStartTime(), request.getEndTime());

            // Lookup tables over every category that has items: category titles map to categories
            // and item ids to item definitions; if two categories share a title, only the later
            // one is kept.
            Map<String, CPIChecklistCategory> categories = new HashMap<>();
            Map<Long, CPIChecklistItem> items = new HashMap<>();
            getCategories(em, null, null).forEach(cat -> {
                categories.put(cat.getTitle(), cat);
                cat.getItems().forEach(item -> items.put(item.getId(), item));
            });

            // Each submission becomes one info row; the items inside it are filtered first, and
            // then whole rows are dropped by the submission-level filters further down.
            CPIChecklistReportDTOs.CPIChecklistReport report = new CPIChecklistReportDTOs.CPIChecklistReport(submissions.stream().map(sub -> {
                CPIChecklistReportDTOs.CPIChecklistSubmissionInfo info = new CPIChecklistReportDTOs.CPIChecklistSubmissionInfo();
                info.setJobId(sub.getJobId());
                // A submission passes when no defects were found.
                info.setPass(!sub.isDefectsFound());

                Map<CPIChecklistCategory, List<CPIChecklistReportDTOs.CPIChecklistSubmissionItem>> itemsPerCategory = new HashMap<>();

                // For the item filters, a null list means no filter, an empty list drops every
                // item, and matching ignores case; for example, divisions ["a"] keep an item whose
                // definition has division "A".
                sub.getItemSubmissions().stream()
                    .filter(is -> {
                        boolean include = true;
                        if (request.getBusinessDivisionId() != null) {
                            include = false;
                            for (String divisionId : request.getBusinessDivisionId()) {
                                if (items.get(is.getItemDefinition().getId()).getBusinessDivision().equalsIgnoreCase(divisionId)) {
                                    include = true;
                                    break;
                                }
                            }
                        }
                        return include;
                    })
                    .filter(is -> {
                        boolean include = true;
                        if (request.getTaskProfile() != null) {
                            include = false;
                            for (String taskProfile : request.getTaskProfile()) {
                                if (items.get(is.getItemDefinition().getId()).getTaskProfile().equalsIgnoreCase(taskProfile)) {
                                    include = true;
                                    break;
                                }
                            }
                        }
                        return include;
                    })
                    .forEach(item -> {
                        CPIChecklistReportDTOs.CPIChecklistSubmissionItem itemInfo = new CPIChecklistReportDTOs.CPIChecklistSubmissionItem();
                        itemInfo.setType(item.getStatus());
                        itemInfo.setDefectCount(item.getDefectCount());
                        itemInfo.setRemark(item.getItemDefinition().getTitle());

                        // Grouping goes through the category title, so each item lands under the
                        // category object stored for that title in the lookup table.
                        CPIChecklistCategory category = categories.get(
                            items.get(item.getItemDefinition().getId()).getCategory().getTitle()
                        );

                        // The list is created on a category's first item; categories with no
                        // surviving item get no key.
                        if (!itemsPerCategory.containsKey(category)) {
                            itemsPerCategory.put(category, new LinkedList<>());
                        }
                        itemsPerCategory.get(category).add(itemInfo);
                    });
                // If every item was filtered out the map is empty, but the submission is still
                // reported unless the filters below drop it.
                info.setItemInfo(itemsPerCategory);

                // When no plan is found, the production date, division and task profile are not
                // set here.
                Plan plan = planDAO.getPlanByJobId(sub.getJobId(), "SBD");
                if (plan != null) {
                    info.setProductionDate(plan.getTargetDate());
                    info.setBusinessDivisionId(plan.getBusinessDivision());
                    info.setTaskProfile(plan.getTaskProfile().getSampleType());
                }
                // The checking date is the submit time, which each resubmission overwrites.
                info.setCheckingDate(sub.getSubmittedAt());

                return info;
            }).filter(subInfo -> {
                boolean include = true;
                if (request.getBusinessDivisionId() != null) {
                    include = false;
                    for (String id : request.getBusinessDivisionId()) {
                        if (id.equalsIgnoreCase(subInfo.getBusinessDivisionId())) {
                            include = true;
                            break;
                        }
                    }
                }
                return include;
            }).filter(subInfo -> {
                boolean include = true;
                if (request.getTaskProfile() != null) {
                    include = false;
                    for (String taskProfile : request.getTaskProfile()) {
                        if (taskProfile.equalsIgnoreCase(subInfo.getTaskProfile())) {
                            include = true;
                            break;
                        }
                    }
                }
                return include;
            }).collect(Collectors.toList()));

            return report;
        });
    }

    /**
     * The query has no ORDER BY, so if several rows share the job id, which one is returned is not
     * fixed; submitChecklist uses this to find the row it updates.
     */
    Optional<CPIChecklistSubmission> getSubmissionByJobId(EntityManager em, String jobId) {
        Query q = em.createQuery("SELECT s FROM CPIChecklistSubmission s WHERE s.jobId = :jobId");
        q.setParameter("jobId", jobId);

        return q.getResultList().stream().findFirst();
    }

    /**
     * A null argument drops that condition; with both null every category with at least one item
     * is returned, each once.
     */
    List<CPIChecklistCategory> getCategories(EntityManager em, String businessDivision, String taskProfile) {
        // distinct folds the one row per item that the fetch join yields back into one category.
        String queryString = "SELECT distinct c FROM CPIChecklistCategory c " +
            " join fetch c.items i ";
        // The where clause tests items, not categories, so a category is returned when any of its
        // items matches.
        if (businessDivision != null) {
            queryString += " where i.businessDivision = :businessDivision";
            if (taskProfile != null) {
                queryString += " and i.taskProfile = :taskProfile ";
            }
        } else if (taskProfile != null) {
            queryString += " where i.taskProfile = :taskProfile ";
        }

        // The parameter bindings mirror the string branches above; binding a name the query lacks
        // throws, so both sets of branches must change together.
        Query q = em.createQuery(queryString);
        if (businessDivision != null) {
            q.setParameter("businessDivision", businessDivision);
            if (taskProfile != null) {
                q.setParameter("taskProfile", taskProfile);
            }
        } else if (taskProfile != null) {
            q.setParameter("taskProfile", taskProfile);
        }

        return q.getResultList();
    }

    List<CPIChecklistSubmission> getSubmissionsBetween(EntityManager em, LocalDateTime fromTime, LocalDateTime toTime) {
        // BETWEEN includes both ends: a window from 10:00 to 11:00 keeps a submission stamped
        // exactly 11:00.
        Query q = em.createQuery("SELECT s from CPIChecklistSubmission s WHERE s.submittedAt BETWEEN :fromDate AND :toDate");
        q.setParameter("fromDate", fromTime);
        q.setParameter("toDate", toTime);

        return q.getResultList();
    }
}
