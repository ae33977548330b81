/*
 * Asynchronous operations of the QC app: starting and advancing QC rounds, issuing garment tags,
 * recording and updating garment issues, marking garments reworked, and reading the dashboard and
 * the garment lists. Guice's @ImplementedBy binds QCAppServiceImpl as the default implementation.
 * Every write method takes the caller's requestTime, and the implementation uses it for all of its
 * timestamps.
 */
package com.solrizo.blz.services.qc_app;

import com.google.inject.ImplementedBy;
import com.solrizo.blz.dtos.qc_app.QCAppDTOs;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletionStage;

@ImplementedBy(QCAppServiceImpl.class)
public interface QCAppService {
	
	CompletionStage<String> initQCApp(String jobId, String function, Integer round, LocalDateTime requestTime);
	
	CompletionStage<String> incrementQCRound(String jobId, String function, LocalDateTime requestTime);
	
	CompletionStage<QCAppDTOs.QCOperationsResponse> getQCAppDashboard(String factory, String tenant, String team, String userEPF);
	
	CompletionStage<List<Integer>> getNewGarmentTags(String jobId, String function, Integer count, QCAppDTOs.QCGarmentStatus status, LocalDateTime requestTime);
	
	CompletionStage<String> addGarmentIssues(QCAppDTOs.AddGarmentIssuesRequest addGarmentIssuesRequest, LocalDateTime requestTime);
	
	CompletionStage<String> updateGarmentIssues(QCAppDTOs.UpdateGarmentIssuesRequest updateGarmentIssuesRequest, LocalDateTime requestTime);
	
	CompletionStage<QCAppDTOs.GarmentsResponse> getGarments(String jobId, String function);
	
	CompletionStage<String> updateReworkedGarments(QCAppDTOs.ReworkGarmentsRequest reworkGarmentsRequest, LocalDateTime requestTime);

}
