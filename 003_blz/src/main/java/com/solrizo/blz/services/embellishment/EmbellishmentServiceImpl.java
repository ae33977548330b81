/*
 * Stores the panels of a job's model sheet as embellishment work, then reports and records their
 * progress through JPA. savePanels turns sheet rows into a new group of active panels and retires
 * all earlier ones. getEmbellishmentDetails reads only the active group back into DTOs, and the
 * complete methods stamp send, receive and completion times. Each public method does its database
 * work inside withTransaction. Times are shown in a fixed GMT+05:30 zone through a formatter held
 * in static fields that the constructor sets.
 */
package com.solrizo.blz.services.embellishment;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.data.AppConstants;
import com.solrizo.blz.dto.EmbellishmentDTOs;
import com.solrizo.blz.models.embellishment.Panel;
import com.solrizo.blz.models.embellishment.PanelEmbellishmentRequirement;
import com.solrizo.blz.models.embellishment.PanelOperation;
import com.solrizo.blz.models.embellishment.PanelStatus;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.nirmaana.ModelSheetService;
import lombok.AllArgsConstructor;
import lombok.ToString;
import org.bson.Document;
import org.bson.types.ObjectId;
import play.Logger;
import play.db.jpa.JPAApi;
import play.db.jpa.Transactional;
import javax.persistence.EntityManager;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

@Singleton
class EmbellishmentServiceImpl implements EmbellishmentService {

	private JPAApi jpaApi;
	private ResourceService resourceService;

	@Inject
	EmbellishmentServiceImpl(JPAApi jpaApi, ResourceService resourceService) {
		this.jpaApi = jpaApi;
		this.resourceService = resourceService;
		// These static fields are written by the instance constructor, so the formatting helpers
		// rely on the singleton having been built first; GMT+05:30 is a fixed offset, so no
		// daylight-saving shift applies.
		formatter = DateTimeFormatter.ofPattern(DATE_FORMAT);
		ZONE_ID_NIRMAANA = ZoneId.of("GMT+05:30");
	}

	@Override
	@Transactional
	public void savePanels(String jobId, List<ModelSheetService.PanelRow> panelRows, String resourceId,
			LocalDateTime currentTime) {
		// a new model sheet is the next panel group of the job; the panels of the earlier ones go
		// inactive
		withTransaction(em -> {
			// Panels of every status are loaded so that the new group number is higher than all
			// earlier ones, inactive groups included.
			List<Panel> earlier = em.createQuery("select p from Panel p where p.jobId = :jobId", Panel.class)
					.setParameter("jobId", jobId).getResultList();
			// Sequence holds the group number: with no panels the first group is 1, and with
			// groups 1 and 2 already stored the new one is 3.
			int panelGroupId = earlier.stream().mapToInt(Panel::getSequence).max().orElse(0) + 1;
			// These are managed entities, so the status change is written when the transaction
			// commits without an explicit update.
			earlier.forEach(panel -> panel.setStatus(PanelStatus.IN_ACTIVE));
			convertToPanel(jobId, panelRows, panelGroupId, currentTime, resourceId).forEach(em::persist);
			return panelGroupId;
		});
	}

	@Override
	public EmbellishmentDTOs.EmbellishmentDetails getEmbellishmentDetails(String jobId) {
		// Only the current group is read, because panels of earlier model sheets were set inactive
		// by savePanels.
		List<Panel> panels = withTransaction(em -> em.createQuery("select p from Panel p where p.jobId = :jobId and p.status = :status", Panel.class)
				.setParameter("jobId", jobId).setParameter("status", PanelStatus.ACTIVE).getResultList());
		// An empty result is only logged; the method still returns empty lists, a DONE status and
		// a null resource id and upload time.
		if (panels.isEmpty()) {
			Logger.info("No embellishment panels for job " + jobId);
		}
		List<EmbellishmentDTOs.PanelEmbellishmentInfo> withEmbellishment = new ArrayList<>();
		List<String> withoutEmbellishment = new ArrayList<>();
		// Starts true, so with no panels that need no embellishment the collective status is DONE;
		// one uncompleted such panel makes it NOT_DONE.
		boolean allDone = true;
		for (Panel panel : panels) {
			if (panel.getRequirement() == PanelEmbellishmentRequirement.NOT_REQUIRED) {
				withoutEmbellishment.add(panel.getPanelLabel());
				allDone &= panel.getCompletedAt() != null;
				continue;
			}
			List<EmbellishmentDTOs.OperationInfo> operations = new ArrayList<>();
			// The state comes from the timestamps, latest first: a received time wins even when
			// the sent time is null, and that null is then passed on as the sent field.
			for (PanelOperation operation : panel.getOperations()) {
				if (operation.getReceivedTime() != null) {
					operations.add(new EmbellishmentDTOs.ReceivedOperationInfo(operation.getId(), operation.getSequence(), operation.getOperationName(),
							operation.getOperationCode(), toNirmaanFormattedString(operation.getSentTime()), toNirmaanFormattedString(operation.getReceivedTime())));
				} else if (operation.getSentTime() != null) {
					operations.add(new EmbellishmentDTOs.SentOperationInfo(operation.getId(), operation.getSequence(), operation.getOperationName(),
							operation.getOperationCode(), toNirmaanFormattedString(operation.getSentTime())));
				} else {
					operations.add(new EmbellishmentDTOs.NotSentOperationInfo(operation.getId(), operation.getSequence(), operation.getOperationName(),
							operation.getOperationCode()));
				}
			}
			// The order from getOperations is not relied on; operations with sequences 3, 1, 2 are
			// listed as 1, 2, 3.
			operations.sort(Comparator.comparingInt(EmbellishmentDTOs.OperationInfo::getSequenceNumber));
			withEmbellishment.add(EmbellishmentDTOs.PanelEmbellishmentInfo.builder().panelId(panel.getId()).panelLabel(panel.getPanelLabel())
					.quantity(panel.getQuantity()).description(panel.getDescription()).groups(panel.getGroups()).operations(operations)
					.status(panel.getCompletedAt() != null ? EmbellishmentDTOs.PanelEmbellishmentWorkStatus.COMPLETE
							: EmbellishmentDTOs.PanelEmbellishmentWorkStatus.NOT_COMPLETE).build());
		}
		// The resource id is taken from the first active panel; convertToPanel gives every panel
		// of a group the same id.
		Optional<String> resourceId = panels.stream().findFirst().map(Panel::getResourceId);
		// Only a valid ObjectId string is looked up, so any other id yields a null upload time
		// while still being returned as resourceId.
		Optional<Document> resource = resourceId.filter(ObjectId::isValid).map(resourceService::getResource);
		// The upload time is read as a Number of epoch milliseconds, so an integer or long stored
		// value both work, and it goes through the Long overload into GMT+05:30.
		return EmbellishmentDTOs.EmbellishmentDetails.builder().panelsWithEmbellishmentInfo(withEmbellishment)
				.panelsWithoutEmbellishmentInfo(EmbellishmentDTOs.PanelsWithoutEmbellishmentInfo.builder().panels(withoutEmbellishment)
						.status(allDone ? EmbellishmentDTOs.PanelsWithoutEmbellishmentCollectiveStatus.DONE
								: EmbellishmentDTOs.PanelsWithoutEmbellishmentCollectiveStatus.NOT_DONE).build())
				.fileUploadTime(resource.map(r -> toNirmaanFormattedString(r.get(AppConstants.ASC_TIMESTAMPMS, Number.class).longValue())).orElse(null))
				.resourceId(resourceId.orElse(null)).build();
	}

	@Override
	public void completeOperation(Long panelOpId, EmbellishmentDTOs.CompleteOperationType operationType,
			LocalDateTime currentTime) {
		withTransaction(em -> {
			// The operation is found by primary key as a managed entity, so the setter below is
			// saved on commit.
			PanelOperation operation = em.find(PanelOperation.class, panelOpId);
			// SENT stamps the send time and every other type stamps the receive time; repeating a
			// call overwrites the earlier time.
			if (operationType == EmbellishmentDTOs.CompleteOperationType.SENT) {
				operation.setSentTime(currentTime);
			} else {
				operation.setReceivedTime(currentTime);
			}
			return operation;
		});
	}

	/**
	 * A bulk JPQL update is used, so Panel entities already loaded are not refreshed; an unknown
	 * id updates no row and raises no error.
	 */
	@Override
	public void completePanel(Long panelId, LocalDateTime currentTime) {
		// a panel is completed once: a second completion keeps the first time
		withTransaction(em -> em.createQuery("update Panel p set p.completedAt = :time, p.workStatus = :complete where p.id = :id and p.completedAt is null")
				.setParameter("time", currentTime).setParameter("complete", EmbellishmentDTOs.PanelEmbellishmentWorkStatus.COMPLETE)
				.setParameter("id", panelId).executeUpdate());
	}

	@Override
	public void completePanelsWithoutEmbellishment(String jobId, LocalDateTime currentTime) {
		withTransaction(em -> {
			// Selects the ids of active panels that need no embellishment and have no completion
			// time yet.
			List<Long> toBeUpdatedPanelIds = em.createQuery("select p.id from Panel p where p.jobId = :jobId and p.status = :active"
					+ " and p.requirement = :notRequired and p.completedAt is null", Long.class).setParameter("jobId", jobId)
					.setParameter("active", PanelStatus.ACTIVE).setParameter("notRequired", PanelEmbellishmentRequirement.NOT_REQUIRED).getResultList();
			// With nothing to complete, the method stops here and never runs the update with an
			// empty id list.
			if (toBeUpdatedPanelIds.isEmpty()) {
				return 0;
			}
			// The completedAt guard is repeated so that a panel completed by another transaction
			// since the select drops out of the count.
			int updatedCount = em.createQuery("update Panel p set p.completedAt = :time, p.workStatus = :complete where p.id in :ids and p.completedAt is null")
					.setParameter("time", currentTime).setParameter("complete", EmbellishmentDTOs.PanelEmbellishmentWorkStatus.COMPLETE)
					.setParameter("ids", toBeUpdatedPanelIds).executeUpdate();
			// Example: three ids selected but two rows updated means one was completed
			// concurrently; the exception then leaves withTransaction instead of a count being
			// returned.
			if (updatedCount != toBeUpdatedPanelIds.size()) {
				throw new ConcurrentUpdateForPanelsWithoutEmbellishment(jobId, currentTime, toBeUpdatedPanelIds, updatedCount);
			}
			return updatedCount;
		});
	}

	/**
	 * Runs work in a transaction from the injected JPAApi and hands back its result.
	 */
	private <T> T withTransaction(Function<EntityManager, T> work) {
		return jpaApi.withTransaction(work);
	}

	/**
	 * Builds unsaved Panel entities, one per row and in row order, for savePanels to persist.
	 */
	private List<Panel> convertToPanel(String jobId, List<ModelSheetService.PanelRow> panelRows, int panelGroupId,
			LocalDateTime currentTime, String resourceId) {
		List<Panel> panels = new ArrayList<>();
		for (ModelSheetService.PanelRow row : panelRows) {
			Panel panel = new Panel();
			List<PanelOperation> operations = new ArrayList<>();
			for (ModelSheetService.PanelOperationRow operationRow : row.getOperations()) {
				PanelOperation operation = new PanelOperation();
				operation.setOperationCode(operationRow.getOperationCode());
				operation.setOperationName(operationRow.getOperationName());
				operation.setSequence(operationRow.getSequence());
				// The operation points back to its panel and the panel later receives the list, so
				// both sides of the link are set.
				operation.setPanel(panel);
				operations.add(operation);
			}
			panel.setJobId(jobId);
			// Every panel of this sheet shares the group number, which a later savePanels reads
			// back as the maximum.
			panel.setSequence(panelGroupId);
			panel.setStatus(PanelStatus.ACTIVE);
			panel.setPanelLabel(row.getPanelLabel());
			panel.setQuantity(row.getQuantity());
			// a panel with no operation needs no embellishment
			panel.setRequirement(operations.isEmpty() ? PanelEmbellishmentRequirement.NOT_REQUIRED : PanelEmbellishmentRequirement.REQUIRED);
			panel.setOperations(operations);
			panel.setGroups(row.getGroups());
			panel.setDescription(row.getDescription());
			panel.setResourceId(resourceId);
			// New panels start NOT_COMPLETE with no completedAt, including those that need no
			// embellishment.
			panel.setWorkStatus(EmbellishmentDTOs.PanelEmbellishmentWorkStatus.NOT_COMPLETE);
			panel.setCreatedAt(currentTime);
			panels.add(panel);
		}
		return panels;
	}

	@ToString
	@AllArgsConstructor
	private class ConcurrentUpdateForPanelsWithoutEmbellishment extends RuntimeException {
		String jobId;
		LocalDateTime currentTime;
		List<Long> toBeUpdatedPanelIds;
		int updatedCount;
	}

	/**
	 * A null time passes through as null, so a missing timestamp reaches the DTOs as null.
	 */
	private String toNirmaanFormattedString(final LocalDateTime time) {
		return time == null ? null : time.format(formatter);
	}

	/**
	 * Two-digit day, unpadded month, four-digit year and a 12-hour clock with an AM/PM marker.
	 */
	private static final String DATE_FORMAT = "dd-M-yyyy hh:mm a";
	private static DateTimeFormatter formatter;

	/**
	 * Converts epoch milliseconds to wall-clock time in GMT+05:30 before formatting; an instant at
	 * 18:45 UTC becomes 12:15 AM of the next day.
	 */
	private String toNirmaanFormattedString(final Long nirmaanMillis) {
		return toNirmaanFormattedString(Instant.ofEpochMilli(nirmaanMillis).atZone(ZONE_ID_NIRMAANA).toLocalDateTime());
	}

	private static ZoneId ZONE_ID_NIRMAANA;

}
