package com.solrizo.blz.services.embellishment;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.dto.EmbellishmentDTOs;
import com.solrizo.blz.models.embellishment.Panel;
import com.solrizo.blz.services.app.ResourceService;
import com.solrizo.blz.services.nirmaana.ModelSheetService;
import lombok.AllArgsConstructor;
import lombok.ToString;
import play.db.jpa.JPAApi;
import play.db.jpa.Transactional;
import javax.persistence.EntityManager;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.Function;

/**
 * One instance is shared by every caller, so fields hold only injected collaborators and never
 * per-request or per-job state.
 */
@Singleton
class EmbellishmentServiceImpl implements EmbellishmentService {

	/**
	 * Used by the generic transaction helper below, which runs each unit of work against an
	 * EntityManager.
	 */
	private JPAApi jpaApi;
	/**
	 * Resource lookups for a panel go through this service by the panel's resource id.
	 */
	private ResourceService resourceService;

	@Inject
	EmbellishmentServiceImpl(JPAApi jpaApi, ResourceService resourceService) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	The import lombok cannot be resolved\n"
				+ "	The import lombok cannot be resolved\n"
				+ "	The import play cannot be resolved\n"
				+ "	The import play cannot be resolved\n"
				+ "	The import play cannot be resolved\n"
				+ "	The import javax.persistence cannot be resolved\n"
				+ "	JPAApi cannot be resolved to a type\n"
				+ "	JPAApi cannot be resolved to a type\n"
				+ "	JPAApi cannot be resolved to a type\n"
				+ "	Transactional cannot be resolved to a type\n"
				+ "	The method withTransaction(Function<EntityManager,Object>) from the type EmbellishmentServiceImpl refers to the missing type EntityManager\n"
				+ "	This lambda expression refers to the missing type EntityManager\n"
				+ "	The method getSequence() is undefined for the type Panel\n"
				+ "	Type mismatch: cannot convert from Object to EmbellishmentDTOs.EmbellishmentDetails\n"
				+ "	This lambda expression refers to the missing type EntityManager\n"
				+ "	Logger cannot be resolved\n"
				+ "	The method getCompletedAt() is undefined for the type Panel\n"
				+ "	The method getRequirement() is undefined for the type Panel\n"
				+ "	The method getCompletedAt() is undefined for the type Panel\n"
				+ "	The method getPanelLabel() is undefined for the type Panel\n"
				+ "	The method getOperations() is undefined for the type Panel\n"
				+ "	The method builder() is undefined for the type EmbellishmentDTOs.PanelEmbellishmentInfo\n"
				+ "	The method getId() is undefined for the type Panel\n"
				+ "	The method getPanelLabel() is undefined for the type Panel\n"
				+ "	The method getQuantity() is undefined for the type Panel\n"
				+ "	The method getDescription() is undefined for the type Panel\n"
				+ "	The method getGroups() is undefined for the type Panel\n"
				+ "	The method map(Function<? super Panel,? extends U>) in the type Optional<Panel> is not applicable for the arguments (Panel::getResourceId)\n"
				+ "	The type Panel does not define getResourceId(Panel) that is applicable here\n"
				+ "	The method getResource(String) from the type ResourceService refers to the missing type Document\n"
				+ "	The method builder() is undefined for the type EmbellishmentDTOs.EmbellishmentDetails\n"
				+ "	The method builder() is undefined for the type EmbellishmentDTOs.PanelsWithoutEmbellishmentInfo\n"
				+ "	The method withTransaction(Function<EntityManager,Object>) from the type EmbellishmentServiceImpl refers to the missing type EntityManager\n"
				+ "	This lambda expression refers to the missing type EntityManager\n"
				+ "	The method withTransaction(Function<EntityManager,Object>) from the type EmbellishmentServiceImpl refers to the missing type EntityManager\n"
				+ "	This lambda expression refers to the missing type EntityManager\n"
				+ "	The method withTransaction(Function<EntityManager,Object>) from the type EmbellishmentServiceImpl refers to the missing type EntityManager\n"
				+ "	This lambda expression refers to the missing type EntityManager\n"
				+ "	The constructor EmbellishmentServiceImpl.ConcurrentUpdateForPanelsWithoutEmbellishment(String, LocalDateTime, List<Long>, int) is undefined\n"
				+ "	EntityManager cannot be resolved to a type\n"
				+ "	JPAApi cannot be resolved to a type\n"
				+ "	The method getOperations() is undefined for the type ModelSheetService.PanelRow\n"
				+ "	The method getOperationCode() is undefined for the type ModelSheetService.PanelOperationRow\n"
				+ "	The method getOperationName() is undefined for the type ModelSheetService.PanelOperationRow\n"
				+ "	The method getSequence() is undefined for the type ModelSheetService.PanelOperationRow\n"
				+ "	The method setJobId(String) is undefined for the type Panel\n"
				+ "	The method setSequence(int) is undefined for the type Panel\n"
				+ "	The method setStatus(PanelStatus) is undefined for the type Panel\n"
				+ "	The method getPanelLabel() is undefined for the type ModelSheetService.PanelRow\n"
				+ "	The method getQuantity() is undefined for the type ModelSheetService.PanelRow\n"
				+ "	The method setRequirement(PanelEmbellishmentRequirement) is undefined for the type Panel\n"
				+ "	The method setOperations(List<PanelOperation>) is undefined for the type Panel\n"
				+ "	The method getGroups() is undefined for the type ModelSheetService.PanelRow\n"
				+ "	The method getDescription() is undefined for the type ModelSheetService.PanelRow\n"
				+ "	The method setOperations(List<PanelOperation>) is undefined for the type Panel\n"
				+ "	The method setResourceId(String) is undefined for the type Panel\n"
				+ "	The method setWorkStatus(EmbellishmentDTOs.PanelEmbellishmentWorkStatus) is undefined for the type Panel\n"
				+ "	The method setCreatedAt(LocalDateTime) is undefined for the type Panel\n"
				+ "	ToString cannot be resolved to a type\n" + "	AllArgsConstructor cannot be resolved to a type\n");
	}

	/**
	 * Stores the panels built from the model sheet rows for one job, all stamped with the caller's
	 * currentTime and tied to one resourceId.
	 */
	@Override
	@Transactional
	public void savePanels(String jobId, List<ModelSheetService.PanelRow> panelRows, String resourceId,
			LocalDateTime currentTime) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	Transactional cannot be resolved to a type\n"
				+ "	The method withTransaction(Function<EntityManager,Object>) from the type EmbellishmentServiceImpl refers to the missing type EntityManager\n"
				+ "	This lambda expression refers to the missing type EntityManager\n"
				+ "	The method getSequence() is undefined for the type Panel\n");
	}

	/**
	 * Reads everything recorded for a job and assembles the details object, separating panels that
	 * need embellishment from those that do not.
	 */
	@Override
	public EmbellishmentDTOs.EmbellishmentDetails getEmbellishmentDetails(String jobId) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	Type mismatch: cannot convert from Object to EmbellishmentDTOs.EmbellishmentDetails\n"
				+ "	This lambda expression refers to the missing type EntityManager\n"
				+ "	Logger cannot be resolved\n" + "	The method getCompletedAt() is undefined for the type Panel\n"
				+ "	The method getRequirement() is undefined for the type Panel\n"
				+ "	The method getCompletedAt() is undefined for the type Panel\n"
				+ "	The method getPanelLabel() is undefined for the type Panel\n"
				+ "	The method getOperations() is undefined for the type Panel\n"
				+ "	The method builder() is undefined for the type EmbellishmentDTOs.PanelEmbellishmentInfo\n"
				+ "	The method getId() is undefined for the type Panel\n"
				+ "	The method getPanelLabel() is undefined for the type Panel\n"
				+ "	The method getQuantity() is undefined for the type Panel\n"
				+ "	The method getDescription() is undefined for the type Panel\n"
				+ "	The method getGroups() is undefined for the type Panel\n"
				+ "	The method map(Function<? super Panel,? extends U>) in the type Optional<Panel> is not applicable for the arguments (Panel::getResourceId)\n"
				+ "	The type Panel does not define getResourceId(Panel) that is applicable here\n"
				+ "	The method getResource(String) from the type ResourceService refers to the missing type Document\n"
				+ "	The method builder() is undefined for the type EmbellishmentDTOs.EmbellishmentDetails\n"
				+ "	The method builder() is undefined for the type EmbellishmentDTOs.PanelsWithoutEmbellishmentInfo\n");
	}

	/**
	 * The caller's currentTime is passed in so that completion timestamps stay consistent within
	 * one request.
	 */
	@Override
	public void completeOperation(Long panelOpId, EmbellishmentDTOs.CompleteOperationType operationType,
			LocalDateTime currentTime) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	The method withTransaction(Function<EntityManager,Object>) from the type EmbellishmentServiceImpl refers to the missing type EntityManager\n"
				+ "	This lambda expression refers to the missing type EntityManager\n");
	}

	/**
	 * Marks a single panel as done at the given time, identified by its database id.
	 */
	@Override
	public void completePanel(Long panelId, LocalDateTime currentTime) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	The method withTransaction(Function<EntityManager,Object>) from the type EmbellishmentServiceImpl refers to the missing type EntityManager\n"
				+ "	This lambda expression refers to the missing type EntityManager\n");
	}

	/**
	 * Completes, in one step, every panel of the job that has no embellishment requirement. A
	 * mismatch between the panels expected and the rows changed is reported through
	 * ConcurrentUpdateForPanelsWithoutEmbellishment.
	 */
	@Override
	public void completePanelsWithoutEmbellishment(String jobId, LocalDateTime currentTime) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	The method withTransaction(Function<EntityManager,Object>) from the type EmbellishmentServiceImpl refers to the missing type EntityManager\n"
				+ "	This lambda expression refers to the missing type EntityManager\n"
				+ "	The constructor EmbellishmentServiceImpl.ConcurrentUpdateForPanelsWithoutEmbellishment(String, LocalDateTime, List<Long>, int) is undefined\n");
	}

	/**
	 * Generic so that each public method can return its own result type from inside the
	 * transaction without casting.
	 */
	private <T> T withTransaction(Function<EntityManager, T> work) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	EntityManager cannot be resolved to a type\n" + "	JPAApi cannot be resolved to a type\n");
	}

	/**
	 * Turns model sheet rows into Panel entities for one job. All panels share panelGroupId,
	 * currentTime and resourceId.
	 */
	private List<Panel> convertToPanel(String jobId, List<ModelSheetService.PanelRow> panelRows, int panelGroupId,
			LocalDateTime currentTime, String resourceId) {
		throw new Error("Unresolved compilation problems: \n"
				+ "	The method getOperations() is undefined for the type ModelSheetService.PanelRow\n"
				+ "	The method getOperationCode() is undefined for the type ModelSheetService.PanelOperationRow\n"
				+ "	The method getOperationName() is undefined for the type ModelSheetService.PanelOperationRow\n"
				+ "	The method getSequence() is undefined for the type ModelSheetService.PanelOperationRow\n"
				+ "	The method setJobId(String) is undefined for the type Panel\n"
				+ "	The method setSequence(int) is undefined for the type Panel\n"
				+ "	The method setStatus(PanelStatus) is undefined for the type Panel\n"
				+ "	The method getPanelLabel() is undefined for the type ModelSheetService.PanelRow\n"
				+ "	The method getQuantity() is undefined for the type ModelSheetService.PanelRow\n"
				+ "	The method setRequirement(PanelEmbellishmentRequirement) is undefined for the type Panel\n"
				+ "	The method setOperations(List<PanelOperation>) is undefined for the type Panel\n"
				+ "	The method getGroups() is undefined for the type ModelSheetService.PanelRow\n"
				+ "	The method getDescription() is undefined for the type ModelSheetService.PanelRow\n"
				+ "	The method setOperations(List<PanelOperation>) is undefined for the type Panel\n"
				+ "	The method setResourceId(String) is undefined for the type Panel\n"
				+ "	The method setWorkStatus(EmbellishmentDTOs.PanelEmbellishmentWorkStatus) is undefined for the type Panel\n"
				+ "	The method setCreatedAt(LocalDateTime) is undefined for the type Panel\n");
	}

	/**
	 * Unchecked, so it can leave the transaction lambda without being declared. The generated
	 * toString lists all four fields for diagnosis.
	 */
	@ToString
	@AllArgsConstructor
	private class ConcurrentUpdateForPanelsWithoutEmbellishment extends RuntimeException {
		String jobId;
		LocalDateTime currentTime;
		/**
		 * Ids that the bulk completion meant to change. Comparing this list's size with
		 * updatedCount shows how many rows were changed by someone else in the meantime.
		 */
		List<Long> toBeUpdatedPanelIds;
		/**
		 * Number of rows the update actually touched. This is a primitive int, so it is never
		 * null.
		 */
		int updatedCount;
	}

	/**
	 * Formats a local timestamp with DATE_FORMAT for display alongside Nirmaana data.
	 */
	private String toNirmaanFormattedString(final LocalDateTime time) {
		throw new Error("Unresolved compilation problem: \n" + "");
	}

	/**
	 * The day is zero-padded, the month is not, and the hour runs on a 12-hour clock with an AM/PM
	 * marker. For example, day 5, month 3, 14:07 gives "05-3-<year> 02:07 PM". The text of the
	 * marker depends on the formatter's locale.
	 */
	private static final String DATE_FORMAT = "dd-M-yyyy hh:mm a";
	/**
	 * DateTimeFormatter is immutable and thread-safe, so a single static instance can serve the
	 * shared singleton.
	 */
	private static DateTimeFormatter formatter;

	/**
	 * Overload for epoch milliseconds. The value has to be placed in a time zone,
	 * ZONE_ID_NIRMAANA, before it can be formatted as a local time.
	 */
	private String toNirmaanFormattedString(final Long nirmaanMillis) {
		throw new Error("Unresolved compilation problem: \n" + "");
	}

	/**
	 * The zone used to interpret Nirmaana millisecond timestamps. Changing it shifts every
	 * formatted time from that source.
	 */
	private static ZoneId ZONE_ID_NIRMAANA;

}
