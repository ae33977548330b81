/*
 * Records and reads quality-control progress for a job and function: QC rounds, garment tags,
 * garment issues and reworks. Each public method runs asynchronously inside a JPA transaction from
 * the injected JPAApi, so any exception, including get() on an empty Optional, fails the returned
 * stage and rolls back that call's writes. A QCOperation row per job and function holds the round,
 * the tag range end and the balance. getNewGarmentTags creates QCGarment rows, addGarmentIssues
 * marks them faulty with OPEN issues, updateGarmentIssues changes issue status, and
 * updateReworkedGarments marks garments reworked. Each write method also appends history rows next
 * to the entity it changes.
 */
package com.solrizo.blz.services.qc_app;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.dtos.qc_app.QCAppDTOs;
import com.solrizo.blz.dtos.qc_app.QCAppDTOs.QCIssueStatus;
import com.solrizo.blz.models.OperationActionHistory;
import com.solrizo.blz.models.qc_app.QCAppIssueHistory;
import com.solrizo.blz.models.qc_app.QCAppIssues;
import com.solrizo.blz.models.qc_app.QCGarment;
import com.solrizo.blz.models.qc_app.QCGarmentHistory;
import com.solrizo.blz.models.qc_app.QCOperation;
import com.solrizo.blz.models.qc_app.QCOperationHistory;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import play.db.jpa.JPAApi;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

@Singleton
public class QCAppServiceImpl implements QCAppService {
	
	/**
	 * Set once through the constructor; every public method uses it both to open the transaction
	 * and to fetch the EntityManager bound to it.
	 */
	private JPAApi jpaApi;
	
	@Inject
	QCAppServiceImpl(JPAApi jpaApi) {
		this.jpaApi = jpaApi;
	}
	
	@Override
	public CompletionStage<String> initQCApp(String jobId, String function, Integer round, LocalDateTime requestTime) {
		// supplyAsync gets no executor, so the transaction runs on the common ForkJoinPool instead
		// of the caller's thread, and a failure reaches the caller as an exceptionally completed
		// stage.
		return CompletableFuture.supplyAsync(() -> jpaApi.withTransaction(() -> {
			EntityManager entityManager = jpaApi.em();
			
			// The operation must exist; an empty Optional throws NoSuchElementException and the
			// transaction rolls back.
			QCOperation qcOperation = getQCOperationByJobIdAndFunction(entityManager, jobId, function).get();
			// A round of 0 means QC has not started; any other value means it already has, so the
			// call is refused before anything is written.
			if (qcOperation.getQcRound() != 0) {
				throw new ActionValidationException(String.format("QC already initiated for Job ID, [%s] function, [%s]", jobId, function));
			}
			qcOperation.setQcRound(round);
			
			// The recorded quantity is starting minus completed, read before updateBalanceQuantity
			// runs; for example 100 started and 30 completed records 70.
			OperationActionHistory operationActionHistory = new OperationActionHistory(qcOperation.getJobId(), 
					qcOperation.getTeam(), 
					qcOperation.getTenant(), 
					"Balance", 
					qcOperation.getStartingQuantity() - qcOperation.getCompletedQuantity(), 
					qcOperation.getStatus(),
					requestTime);
			entityManager.persist(operationActionHistory);
			
			// The entity recomputes its own balance; incrementQCRound refuses a new round while
			// this balance stays above 0.
			qcOperation.updateBalanceQuantity();
			qcOperation.setLastUpdatedAt(requestTime);
			entityManager.merge(qcOperation);
			
			return "QC Initiated";
		}));
	}

	@Override
	public CompletionStage<String> incrementQCRound(String jobId, String function, LocalDateTime requestTime) {
		return CompletableFuture.supplyAsync(() -> jpaApi.withTransaction(() -> {
			EntityManager entityManager = jpaApi.em();
			
			QCOperation qcOperation = getQCOperationByJobIdAndFunction(entityManager, jobId, function).get();
			// A new round needs both QC started (round not 0) and the previous round's balance
			// down to 0 or below; round 1 with balance 5 is refused, round 1 with balance 0
			// becomes round 2.
			if (qcOperation.getQcRound() == 0 || qcOperation.getBalanceQuantity() > 0) {
				throw new ActionValidationException(String.format("QC not initiated for Job ID, [%s] function, [%s] Or Previous round is still ongoing", jobId, function));
			}
			qcOperation.setQcRound(qcOperation.getQcRound() + 1);
			
			OperationActionHistory operationActionHistory = new OperationActionHistory(qcOperation.getJobId(), 
					qcOperation.getTeam(), 
					qcOperation.getTenant(), 
					"Balance", 
					qcOperation.getStartingQuantity() - qcOperation.getCompletedQuantity(), 
					qcOperation.getStatus(),
					requestTime);
			entityManager.persist(operationActionHistory);
			
			// Same order as initQCApp: the history row keeps the quantity from before the balance
			// is recomputed for the new round.
			qcOperation.updateBalanceQuantity();
			qcOperation.setLastUpdatedAt(requestTime);
			entityManager.merge(qcOperation);
			
			return "QC Encremented";
		}));
	}

	@Override
	public CompletionStage<QCAppDTOs.QCOperationsResponse> getQCAppDashboard(String factory, String tenant, String team, String userEPF) {
		// The team's latest QC operation in the factory, with its job's garments counted by status;
		// the good ones are those still NEW.
		return CompletableFuture.supplyAsync(() -> jpaApi.withTransaction(() -> {
			EntityManager entityManager = jpaApi.em();
			// With no operation for the factory, tenant and team, getSingleResult throws
			// NoResultException, which is not caught, so the stage fails; setMaxResults(1) keeps
			// several matches from being a non-unique error.
			QCOperation qcOperation = entityManager.createQuery("select o from QCOperation as o where o.factory = :factory and o.tenant = :tenant and o.team = :team order by o.lastUpdatedAt desc", QCOperation.class)
					.setParameter("factory", factory)
					.setParameter("tenant", tenant)
					.setParameter("team", team)
					.setMaxResults(1)
					.getSingleResult();
			// A status with no garments gets no entry, so the builder below falls back to 0 for
			// it.
			Map<QCAppDTOs.QCGarmentStatus, Integer> counts = new HashMap<>();
			// The operation holds jobId as a String but garments hold a Long, hence Long.valueOf;
			// a non-numeric jobId throws NumberFormatException. JPQL count yields a Long, narrowed
			// to int.
			entityManager.createQuery("select g.status, count(g) from QCGarment as g where g.jobId = :jobId and g.function = :function group by g.status", Object[].class)
					.setParameter("jobId", Long.valueOf(qcOperation.getJobId()))
					.setParameter("function", qcOperation.getFunction())
					.getResultList()
					.forEach(row -> counts.put((QCAppDTOs.QCGarmentStatus) row[0], ((Long) row[1]).intValue()));
			return QCAppDTOs.QCOperationsResponse.builder()
					.jobId(qcOperation.getJobId())
					.jobFunction(qcOperation.getFunction())
					.receivedQty(qcOperation.getStartingQuantity())
					.currentRound(qcOperation.getQcRound())
					.goodGarmentsQty(counts.getOrDefault(QCAppDTOs.QCGarmentStatus.NEW, 0))
					.reworkedGarmentsQty(counts.getOrDefault(QCAppDTOs.QCGarmentStatus.REWORKED, 0))
					.defectiveGarmentsQty(counts.getOrDefault(QCAppDTOs.QCGarmentStatus.FAULTY, 0))
					.rejectedGarmentsQty(counts.getOrDefault(QCAppDTOs.QCGarmentStatus.REJECTED, 0))
					.build();
		}));
	}
	
	@Override
	public CompletionStage<List<Integer>> getNewGarmentTags(String jobId, String function, Integer count, QCAppDTOs.QCGarmentStatus status, LocalDateTime requestTime) {
		return CompletableFuture.supplyAsync(() -> jpaApi.withTransaction(() -> {
			EntityManager entityManager = jpaApi.em();
			
			// The operation must exist or get() throws and nothing is written.
			QCOperation qcOperation = getQCOperationByJobIdAndFunction(entityManager, jobId, function).get();
			
			// The starting tag comes from the range end of the latest history row, or of the
			// operation itself while the job and function have no history row yet.
			QCOperationHistory qcOperationHistory = getLatestQCOperationHistoryByJobIdAndFunction(entityManager, jobId, function).orElse(null);
			// A null tagRangeEnd on the operation counts as 0, so the first candidate tag is 1.
			int maxTag = qcOperationHistory != null ? qcOperationHistory.getTagRangeEnd() : Objects.requireNonNullElse(qcOperation.getTagRangeEnd(), 0);

			// count must be at least 1: with 0 or less the loop never runs and newTagList.get(0)
			// below throws, rolling the call back.
			List<Integer> newTagList = new ArrayList<>();
			
			for (int i = 0; i < count; i++) {
				// Each tag begins one past the last one, for example range end 40 gives 41 as the
				// first candidate.
				maxTag++;
				// Skip over tags that already have a garment until a free tag is reached
				do {
					// One query per candidate tag; with 41 and 42 taken, the search moves on to
					// 43.
					Optional<QCGarment> garmentOptional = getQCGarment(entityManager, Long.valueOf(jobId), maxTag);
					if (garmentOptional.isEmpty()) {
						break;
					}
					
					maxTag++;
				} while(true);
				// The free tag gets its garment; the first tag and the final maxTag become the
				// bounds of the new history range.
				entityManager.persist(QCGarment.builder().qcOperation(qcOperation).jobId(Long.valueOf(jobId)).tag(maxTag)
						.function(function).tenant(qcOperation.getTenant()).status(status).reworkedCount(0)
						.createdAt(requestTime).lastUpdatedAt(requestTime).build());
				newTagList.add(maxTag);
			}
			
			// Worked through: range end 40, tags 41 and 42 taken, count 2 gives tags 43 and 44,
			// and this row spans 43 to 44.
			qcOperationHistory = new QCOperationHistory(qcOperation.getJobId(), 
					qcOperation.getFunction(), 
					qcOperation.getQcRound(), 
					qcOperation.getFactory(), 
					qcOperation.getTenant(), 
					qcOperation.getTag(), 
					newTagList.get(0), 
					maxTag,
					qcOperation.getBalanceQuantity(),
					requestTime);
			entityManager.persist(qcOperationHistory);
			
			// Also stored on the operation, which is the fallback read above while no history row
			// exists.
			qcOperation.setTagRangeEnd(maxTag);
			qcOperation.setLastUpdatedAt(requestTime);
			entityManager.merge(qcOperation);
			
			return newTagList;
		}));
	}
	
	@Override
	public CompletionStage<String> addGarmentIssues(QCAppDTOs.AddGarmentIssuesRequest addGarmentIssuesRequest, LocalDateTime requestTime) {
		return CompletableFuture.supplyAsync(() -> jpaApi.withTransaction(() -> {
			EntityManager entityManager = jpaApi.em();
			
			// The keys are tags of the job and each must have a garment; one missing tag makes
			// get() throw and nothing from the request is kept.
			for (int tag : addGarmentIssuesRequest.getGarmentIssues().keySet()) {
				QCGarment garment = getQCGarment(entityManager, Long.valueOf(addGarmentIssuesRequest.getJobId()), tag).get();
						
				// The status becomes FAULTY whatever it was before, REWORKED included, and every
				// issue listed for the tag becomes a new OPEN issue row.
				garment.setStatus(QCAppDTOs.QCGarmentStatus.FAULTY);
				entityManager.merge(garment);
				
				List<QCAppDTOs.QCIssueDTO> qcIssues = addGarmentIssuesRequest.getGarmentIssues().get(tag);
				for (QCAppDTOs.QCIssueDTO issue : qcIssues) {
					addQCAppIssues(entityManager, garment, issue, requestTime);
				}
			}
			
			// The quantity is the number of tags, not of issues: 2 tags with 3 issues each record
			// 2. An empty map still writes a row with 0.
			OperationActionHistory operationActionHistory = new OperationActionHistory(
					addGarmentIssuesRequest.getJobId(), 
					addGarmentIssuesRequest.getTeam(), 
					addGarmentIssuesRequest.getTenant(), 
					"Faulty", 
					addGarmentIssuesRequest.getGarmentIssues().keySet().size(), 
					addGarmentIssuesRequest.getFunction(),
					requestTime);
			entityManager.persist(operationActionHistory);
						
			return "Issues Added";
		}));
	}
	
	@Override
	public CompletionStage<String> updateGarmentIssues(QCAppDTOs.UpdateGarmentIssuesRequest updateGarmentIssuesRequest, LocalDateTime requestTime) {
		return CompletableFuture.supplyAsync(() -> jpaApi.withTransaction(() -> {
			EntityManager entityManager = jpaApi.em();
			
			for (QCAppDTOs.UpdateQCIssueDTO updateIssueDTO : updateGarmentIssuesRequest.getUpdateGarmentIssuesList()) {
				// Ids with no history row are skipped silently while the rest of the list still
				// applies.
				Optional<QCAppIssueHistory> qcAppIssueHistoryOptional = QCAppIssueHistory.getQCAppIssueHistoryById(entityManager, updateIssueDTO.getId());
				if (qcAppIssueHistoryOptional.isPresent()) {
					QCAppIssueHistory orgIssueHistory = qcAppIssueHistoryOptional.get();
					
					// The history row's unique issue id leads to the current issue, which must
					// exist. Both status values come from valueOf, so an unknown status name
					// throws IllegalArgumentException and the whole list rolls back.
					QCAppIssues qcAppIssues = QCAppIssues.getQCAppIssues(entityManager, orgIssueHistory.getUniqueIssueId()).get();
					qcAppIssues.setStatus(QCIssueStatus.valueOf(updateIssueDTO.getStatus()));
					entityManager.merge(qcAppIssues);

					// The descriptive fields come from the request, while tag and round come from
					// the stored issue.
					QCAppIssueHistory updatedIssueHistory = new QCAppIssueHistory(updateIssueDTO.getUniqueIssueCode(), 
							qcAppIssues.getTag(), 
							updateGarmentIssuesRequest.getFunction(), 
							qcAppIssues.getQcRound(), 
							updateIssueDTO.getIssueCode(), 
							updateIssueDTO.getIssueTitle(), 
							updateIssueDTO.getCategory(), 
							updateIssueDTO.getPlacement(), 
							QCAppDTOs.QCIssueSeverity.valueOf(updateIssueDTO.getSeverity()), 
							QCIssueStatus.valueOf(updateIssueDTO.getStatus()), 
							updateIssueDTO.getAddedByEPF(), 
							requestTime);
					entityManager.persist(updatedIssueHistory);
				}
			}
						
			return "Issues Updated";
		}));
	}

	@Override
	public CompletionStage<QCAppDTOs.GarmentsResponse> getGarments(String jobId, String function) {
		return CompletableFuture.supplyAsync(() -> jpaApi.withTransaction(() -> {
			QCAppDTOs.GarmentsResponse response = new QCAppDTOs.GarmentsResponse();
			// Every status starts with an empty list, so the response has a key for each status
			// even when there are no garments, and get(...).add below never finds a missing key.
			for (QCAppDTOs.QCGarmentStatus status : QCAppDTOs.QCGarmentStatus.values()) {
				response.getGarments().put(status, new ArrayList<>());
			}
			
			Map<Integer, QCAppDTOs.GarmentDTO> garmentDTOMap = new HashMap<>();
			
			// Each returned int is used as a tag, and its garment is loaded separately; a tag with
			// no garment is skipped.
			for (int tag : QCGarment.getQcGarmentsByJobId(jpaApi.em(), jobId)) {
				Optional<QCGarment> garmentOptional = getQCGarment(jpaApi.em(), Long.valueOf(jobId), tag);
				if (garmentOptional.isEmpty()) {
					continue;
				}
				
				QCGarment garment = garmentOptional.get();
				response.getGarments().get(garment.getStatus()).add(garment.getTag());
				
				QCAppDTOs.GarmentDTO garmentDTO = new QCAppDTOs.GarmentDTO();
				garmentDTO.setTag(garment.getTag());
				garmentDTO.setStatus(garment.getStatus());
				garmentDTO.setLastUpdated(garment.getLastUpdatedAt());
				
				// Keyed by tag so that the issues below can be attached through their own
				// getTag().
				garmentDTOMap.put(tag, garmentDTO);
			}
			
			// Each returned int is looked up with getQCAppIssues, and the issue is attached by the
			// issue's tag, not by the loop value.
			for (int tag : QCAppIssues.getQCAppIssuesForGarments(jpaApi.em(), Long.valueOf(jobId), new ArrayList<>(garmentDTOMap.keySet()))) {
				Optional<QCAppIssues> appIssuesOptional = QCAppIssues.getQCAppIssues(jpaApi.em(), tag);
				if (appIssuesOptional.isEmpty()) {
					continue;
				}
				
				QCAppIssues qcAppIssues = appIssuesOptional.get();
				QCAppDTOs.QCIssueDTO qcIssueDTO = new QCAppDTOs.QCIssueDTO(qcAppIssues.getIssueCode(), 
						qcAppIssues.getIssueTitle(), 
						QCAppDTOs.QCIssueSeverity.valueOf(qcAppIssues.getSeverity()), 
						qcAppIssues.getPlacement(), 
						qcAppIssues.getCategory(), 
						null, 
						qcAppIssues.getQcRound(), 
						QCIssueStatus.valueOf(qcAppIssues.getStatus()));
				
				QCAppDTOs.GarmentDTO garmentDTO = garmentDTOMap.get(qcAppIssues.getTag());
				garmentDTO.getIssues().add(qcIssueDTO);
			}
			
			// Sorts each list ascending by tag; this runs before FLAGGED is replaced, so the
			// FLAGGED list keeps HashMap iteration order.
			response.getGarments().keySet().forEach(key -> {
				response.getGarments().get(key).sort(Integer::compare);
			});
			
			// A garment is flagged when it has exactly one open issue and no faulty ones
			response.getGarments().put(QCAppDTOs.QCGarmentStatus.FLAGGED, garmentDTOMap.values().stream().filter(garmentDTO -> {
				int openCount = 0;
				int faultyCount = 0;
				for (var issue : garmentDTO.getIssues()) {
					if (issue.getStatus() == QCIssueStatus.OPEN) {
						openCount++;
					} else if (issue.getStatus() == QCIssueStatus.FAULTY) {
						faultyCount++;
					}
				}
				if (openCount == 1 && faultyCount == 0) {
					return true;
				}
				return false;
			}).map(QCAppDTOs.GarmentDTO::getTag).collect(Collectors.toList()));

			return response;
		}));
	}

	@Override
	public CompletionStage<String> updateReworkedGarments(QCAppDTOs.ReworkGarmentsRequest reworkGarmentsRequest, LocalDateTime requestTime) {
		return CompletableFuture.supplyAsync(() -> jpaApi.withTransaction(() -> {
			EntityManager entityManager = jpaApi.em();
			
			for (Integer tag : reworkGarmentsRequest.getReworkGarmentTags()) {
				// Looks up by job, tag and tenant; the garment has to exist or the whole batch is
				// rolled back.
				QCGarment qcGarment = QCGarment.getQcGarmentByJobIdAndTag(entityManager, Long.valueOf(reworkGarmentsRequest.getJobId()), tag, reworkGarmentsRequest.getTenant()).get();
				// A tag listed twice is processed twice, so its reworkedCount grows by 2.
				qcGarment.setStatus(QCAppDTOs.QCGarmentStatus.REWORKED);
				qcGarment.setReworkedCount(qcGarment.getReworkedCount() + 1);
				qcGarment.setLastUpdatedAt(requestTime);
				entityManager.merge(qcGarment);
				
				// The from-state is always written as FAULTY, whatever status the garment held
				// before this call.
				QCGarmentHistory qcGarmentHistory = new QCGarmentHistory(qcGarment.getJobId(), 
						qcGarment.getTag(), 
						QCAppDTOs.QCGarmentStatus.FAULTY.name(), 
						qcGarment.getStatus().name(), 
						reworkGarmentsRequest.getEpfNumber(), 
						qcGarment.getTenant(), 
						requestTime);
				entityManager.persist(qcGarmentHistory);
			}
			
			// An operation must be found for the tenant and job or the batch rolls back.
			QCOperation qcOperation = QCOperation.getQCOperationByJobIdAndCreatedAt(entityManager, reworkGarmentsRequest.getTenant(), reworkGarmentsRequest.getJobId()).get();
			// The quantity is negative: 3 reworked tags record -3 under the same "Faulty" action
			// that addGarmentIssues records with a positive count.
			OperationActionHistory operationActionHistory = new OperationActionHistory(qcOperation.getJobId(), 
					qcOperation.getTeam(), 
					qcOperation.getTenant(), 
					"Faulty", 
					-reworkGarmentsRequest.getReworkGarmentTags().size(), 
					reworkGarmentsRequest.getEpfNumber(),
					requestTime);
			entityManager.persist(operationActionHistory);

			return "Re Issued Garments";
		}));
	}
	
	/**
	 * Expects one operation per job and function: no row gives empty, and more than one makes
	 * getSingleResult throw NonUniqueResultException, which is not caught.
	 */
	Optional<QCOperation> getQCOperationByJobIdAndFunction(EntityManager entityManager, String jobId, String function) {
		try {
			return Optional.of(entityManager.createQuery("select o from QCOperation as o where o.jobId = :jobId and o.function = :function", QCOperation.class)
					.setParameter("jobId", jobId)
					.setParameter("function", function)
					.getSingleResult());
		} catch (NoResultException nrex) {
			return Optional.empty();
		}
	}
	
	/**
	 * Returns the newest history row by endTime; setMaxResults(1) means several rows never cause a
	 * non-unique error, and no row gives empty.
	 */
	Optional<QCOperationHistory> getLatestQCOperationHistoryByJobIdAndFunction(EntityManager entityManager, String jobId, String function) {
		try {
			return Optional.of(entityManager.createQuery("select h from QCOperationHistory as h where h.jobId = :jobId and h.function = :function order by h.endTime desc", QCOperationHistory.class)
					.setParameter("jobId", jobId)
					.setParameter("function", function)
					.setFirstResult(0)
					.setMaxResults(1)
					.getSingleResult());
		} catch (NoResultException nrex) {
			return Optional.empty();
		}
	}
	
	/**
	 * Expects at most one garment per job and tag; a second match throws NonUniqueResultException
	 * instead of returning empty.
	 */
	Optional<QCGarment> getQCGarment(EntityManager entityManager, Long jobId, Integer tag) {
		try {
			return Optional.of(entityManager.createQuery("select g from QCGarment as g where g.jobId = :jobId and g.tag = :tag", QCGarment.class)
					.setParameter("jobId", jobId)
					.setParameter("tag", tag)
					.getSingleResult());
		} catch (NoResultException nrex) {
			return Optional.empty();
		}
	}
	
	/**
	 * Returns the newest garment history row for the tag by createdAt, or empty when there is
	 * none.
	 */
	Optional<QCGarmentHistory> getLatestQCGarmentHistory(EntityManager entityManager, Long jobId, Integer tag) {
		try {
			return Optional.of(entityManager.createQuery("select h from QCGarmentHistory as h where h.jobId = :jobId and h.tag = :tag order by h.createdAt desc", QCGarmentHistory.class)
					.setParameter("jobId", jobId)
					.setParameter("tag", tag)
					.setFirstResult(0)
					.setMaxResults(1)
					.getSingleResult());
		} catch (NoResultException nrex) {
			return Optional.empty();
		}
	}
	
	/**
	 * New issues always start OPEN. The issue is persisted first, and its history row is then
	 * built from getUniqueIssueId(), the id that updateGarmentIssues later follows from a history
	 * row back to the issue.
	 */
	void addQCAppIssues(EntityManager entityManager, QCGarment garment, QCAppDTOs.QCIssueDTO issue, LocalDateTime requestTime) {
		QCAppIssues qcAppIssues = new QCAppIssues(garment.getJobId(), 
				garment.getTag(), 
				issue.getCode(), 
				issue.getName(), 
				issue.getCategory(), 
				issue.getPlacement(), 
				issue.getSeverity().name(), 
				issue.getRound(), 
				QCIssueStatus.OPEN.name(), 
				garment.getTenant(), 
				requestTime);
		entityManager.persist(qcAppIssues);
		
		QCAppIssueHistory issueHistory = new QCAppIssueHistory(qcAppIssues.getUniqueIssueId(), 
				garment.getTag(), 
				issue.getCode(), 
				issue.getName(), 
				issue.getCategory(), 
				issue.getPlacement(), 
				issue.getSeverity().name(), 
				issue.getRound(), 
				QCIssueStatus.OPEN.name(), 
				garment.getFunction(), 
				requestTime);
		entityManager.persist(issueHistory);
	}

}
