/*
 * Declares the embellishment operations bound by default to EmbellishmentServiceImpl through
 * Guice: saving a job's panel rows, reading its details, and marking operations, panels, or panels
 * without embellishment as complete, with each write taking its timestamp from the caller.
 */
package com.solrizo.blz.services.embellishment;

import com.google.inject.ImplementedBy;
import com.solrizo.blz.dto.EmbellishmentDTOs;
import com.solrizo.blz.services.nirmaana.ModelSheetService;

import java.time.LocalDateTime;
import java.util.List;

@ImplementedBy(EmbellishmentServiceImpl.class)
public interface EmbellishmentService {

    /**
     * resourceId is passed through as free text; currentTime is supplied by the caller.
     */
    void savePanels(String jobId, List<ModelSheetService.PanelRow> panelRows, String resourceId, LocalDateTime currentTime);
    EmbellishmentDTOs.EmbellishmentDetails getEmbellishmentDetails(String jobId);
    void completeOperation(Long bleemaOperationId, EmbellishmentDTOs.CompleteOperationType completeOperationType, LocalDateTime editTime);
    void completePanel(Long bleemaPanelId, LocalDateTime editTime);
    void completePanelsWithoutEmbellishment(String jobId, LocalDateTime editTime);
}
