/*
 * Builds two QC reports per sewing start date and team for one job function. Both report methods
 * take the same path: plans in the request's SED range for the tenant and factory that list the
 * function are grouped by SED and team, activity members are loaded for their job ids, and the QC
 * operations for those job ids and that function are read in one JPA transaction. Each group then
 * gives one row. The performance report sums planned, completed and starting quantities along with
 * certified output, and the defect analysis counts logged and distinct issues; both rows list the
 * group's distinct members.
 */
package com.solrizo.blz.services.qc_app;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.data.ActivityDAO;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.dtos.reports.QCReportDTOs;
import com.solrizo.blz.models.Activity;
import com.solrizo.blz.models.Plan;
import com.solrizo.blz.models.qc_app.QCAppIssues;
import com.solrizo.blz.models.qc_app.QCOperation;
import com.solrizo.blz.services.nirmaana.reports.ReportsServiceImpl;
import javax.persistence.EntityManager;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;
import play.db.jpa.JPAApi;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Singleton
public class QCReportServiceImpl implements QCReportsService {
	@Inject
	private PlanDAO planDAO;

	@Inject
	private JPAApi jpaApi;
	
	@Inject
	private ActivityDAO activityDAO;

	@AllArgsConstructor @Getter
	private static class IssueIdentifier {
		private String code;
		private String category;
		private String title;

		@Override
		public int hashCode() {
			return Objects.hash(code, category, title);
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			IssueIdentifier that = (IssueIdentifier) o;
			return code.equals(that.code) && category.equals(that.category) && title.equals(that.title);
		}
	}

	@Data
	private static class SEDAndTeam {
		@NonNull LocalDate sed;
		@NonNull String team;
	}

	@Override
	public QCReportDTOs.QCPerformanceReportResponse getPerformanceReport(QCReportDTOs.QCReportRequest request) {
		String function = request.getJobFunctionDisplayName();
		List<Plan> applicablePlans = getApplicablePlans(request, function);
		
		Map<SEDAndTeam, List<Plan>> plansMap = getPlansBySEDAndTeam(applicablePlans);
		// Holds the job ids of all groups together, so each group's operations below are matched
		// by team and creation date, not by the job ids of its own plans.
		List<String> jobIds = applicablePlans.stream()
				.map(Plan::getJobId)
				.collect(Collectors.toList());

		// Loaded before the transaction opens, through the DAO.
		Map<String, List<Activity.ActivityMember>> jobIdToMember = getJobIdToMembers(jobIds, request.getFactory());

		return jpaApi.withTransaction(() -> {
			List<QCOperation> qcOperations = getAllQCOperations(jpaApi.em(), jobIds, function);

			List<QCReportDTOs.QCTeamPerformanceInfo> reports = new ArrayList<>();
			// The groups come from a HashMap, so the report rows have no set order.
			for (Map.Entry<SEDAndTeam, List<Plan>> entry : plansMap.entrySet()) {
				// The certified output of the group's plans over that single day.
				double certifiedOutput = ReportsServiceImpl.computeCSO(jpaApi, entry.getValue(), entry.getKey().sed, entry.getKey().sed);

				int teamPlannedQuantity = entry.getValue().stream().mapToInt(Plan::getTotalQuantity).sum();
				// Both sums take the team's operations whose createdAt falls on the SED's calendar
				// date, with the time of day dropped; this one adds completed quantities and the
				// next adds starting quantities.
				int teamDefectiveQuantity = qcOperations.stream()
						.filter(op -> {
							LocalDate createdAtDate = op.getCreatedAt().toLocalDate();
							return op.getTeam().equals(entry.getKey().team) && createdAtDate.equals(entry.getKey().sed);
						}).mapToInt(QCOperation::getCompletedQuantity).sum();

				int teamTotalQuantity = qcOperations.stream()
						.filter(op -> {
							LocalDate createdAtDate = op.getCreatedAt().toLocalDate();
							return op.getTeam().equals(entry.getKey().team) && createdAtDate.equals(entry.getKey().sed);
						}).mapToInt(QCOperation::getStartingQuantity).sum();

				// Members are taken from each plan's activities, with duplicates removed; a plan
				// with no activities contributes no members.
				List<QCReportDTOs.MemberInfo> memberInfoList =
						entry.getValue().stream().flatMap(p -> toMemberInfo(jobIdToMember.get(p.getJobId())).stream())
								.distinct()
								.collect(Collectors.toList());

				reports.add(new QCReportDTOs.QCPerformanceReport(
						entry.getKey().sed.toString(), entry.getKey().team, certifiedOutput, 
						teamPlannedQuantity, teamDefectiveQuantity, teamTotalQuantity,
						memberInfoList));
			}
			return new QCReportDTOs.QCPerformanceReportResponse(reports);
		});
	}

	@Override
	public QCReportDTOs.DefectAnalysisReportResponse getDefectAnalysisReport(QCReportDTOs.QCReportRequest request) {
		String function = request.getJobFunctionDisplayName();
		List<Plan> applicablePlans = getApplicablePlans(request, function);

		Map<SEDAndTeam, List<Plan>> plansMap = getPlansBySEDAndTeam(applicablePlans);
		List<String> jobIds = applicablePlans.stream()
				.map(Plan::getJobId)
				.collect(Collectors.toList());

		Map<String, List<Activity.ActivityMember>> jobIdToMember = getJobIdToMembers(jobIds, request.getFactory());

		return jpaApi.withTransaction(() -> {
			List<QCOperation> qcOperations = getAllQCOperations(jpaApi.em(), jobIds, function);
			
			// Team level SEV sums the logged issues; unique issues are distinct by code, category and title.

			List<QCReportDTOs.TeamDefectAnalysisDetails> defectAnalyses = new ArrayList<>();
			for (Map.Entry<SEDAndTeam, List<Plan>> entry : plansMap.entrySet()) {
				// Created fresh for each group. Arrays.asList compares element by element, so
				// operations that share job, function, tenant and factory have their issues
				// fetched only once; the stateful filter depends on the stream being sequential.
				Set<List<Object>> fetched = new HashSet<>();
				List<QCAppIssues> issues = qcOperations.stream()
						.filter(op -> {
							LocalDate createdAtDate = op.getCreatedAt().toLocalDate();
							return op.getTeam().equals(entry.getKey().team) && createdAtDate.equals(entry.getKey().sed);
						})
						.filter(op -> fetched.add(Arrays.asList(op.getJobId(), op.getFunction(), op.getTenant(), op.getFactory())))
						.flatMap(op -> QCAppIssues.getQcAppIssues(jpaApi.em(), op.getJobId(), op.getFunction(), op.getTenant(), op.getFactory()).stream())
						.collect(Collectors.toList());

				// groupingBy throws NullPointerException for a null issue code. Codes A, A and B
				// with matching categories and titles give a sev of 3 and 2 unique issues.
				Map<String, List<QCAppIssues>> codeToIssues = issues.stream()
						.collect(Collectors.groupingBy(QCAppIssues::getIssueCode));

				int sev = codeToIssues.values().stream()
						.mapToInt(List::size)
						.sum();

				Set<IssueIdentifier> uniqueIssues = issues.stream().map(issue -> new IssueIdentifier(issue.getIssueCode(), issue.getCategory(), issue.getIssueTitle())).collect(Collectors.toSet());
				List<QCReportDTOs.MemberInfo> memberInfoList =
						entry.getValue().stream().flatMap(p -> toMemberInfo(jobIdToMember.get(p.getJobId())).stream())
								.distinct()
								.collect(Collectors.toList());

				defectAnalyses.add(new QCReportDTOs.DefectAnalysis(entry.getKey().sed.toString(), entry.getKey().team,
						sev, uniqueIssues.size(), memberInfoList));

			}
			
			return new QCReportDTOs.DefectAnalysisReportResponse(defectAnalyses);
		});
	}
	
	/**
	 * Loads plans between the start and end SEDs for the tenant and factory, keeping only those
	 * whose job-function lists hold the function.
	 */
	private List<Plan> getApplicablePlans(QCReportDTOs.QCReportRequest request, String function) {
		String tenant = request.getTenant();
		String factory = request.getFactory();
		LocalDate startSED = request.getStartSED();
		LocalDate endSED = request.getEndSED();
		
		// tenant must be non-null because it is the receiver of equals; a null function list is
		// skipped rather than matched.
		return planDAO.getPlansWithSEDInDateRange(factory, null, startSED, endSED).stream()
		.filter(p -> tenant.equals(p.getTenantId()))
		.filter(p -> Stream.of(p.getUpcommingFunctions(), p.getTodoJobFunctions(), p.getAdvanceJobFunctions(), p.getDelayFunctions(),
				p.getCompletedJobFunctions()).anyMatch(functions -> functions != null && functions.contains(function)))
		.collect(Collectors.toList());
	}
	
	private Map<SEDAndTeam, List<Plan>> getPlansBySEDAndTeam(List<Plan> plans) {
		// Collected into a HashMap, so grouping depends on SEDAndTeam equality and the iteration
		// order is unspecified.
		return plans.stream()
				.collect(
						Collectors.groupingBy(
								p -> new SEDAndTeam(p.getSewingInfo().getSewingStartDate(), p.getPlanDetails().getTeam()),
								HashMap::new,
								Collectors.toList()
						)
				);
	}
	
	/**
	 * The members of every activity of the jobs.
	 */
	private Map<String, List<Activity.ActivityMember>> getJobIdToMembers(List<String> jobIds, String factory) {
		return activityDAO.getJobIdToMembers(jobIds, null, null);
	}

	/**
	 * members must be non-null, since the stream is opened on it directly.
	 */
	private List<QCReportDTOs.MemberInfo> toMemberInfo(List<Activity.ActivityMember> members) {
		return members.stream()
				.map(m -> new QCReportDTOs.MemberInfo(m.getEpfNumber(), m.getName()))
				.collect(Collectors.toList());
	}
	
	/**
	 * No plan in the period means no operation; an empty IN clause is no SQL.
	 */
	List<QCOperation> getAllQCOperations(EntityManager entityManager, List<String> jobIds, String function) {
		if (jobIds.isEmpty()) {
			return new ArrayList<>();
		}
		// A job id that appears in several plans is simply repeated in the IN list, which does not
		// duplicate rows.
		return entityManager.createQuery("select q from QCOperation as q where q.function = :function and q.jobId in (:jobIds)", QCOperation.class)
				.setParameter("jobIds", jobIds)
				.setParameter("function", function)
				.getResultList();
	}
}
