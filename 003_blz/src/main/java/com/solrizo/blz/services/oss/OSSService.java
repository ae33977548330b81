/*
 * Declares the asynchronous operation that builds OSS responses for an OSS request and a given
 * time, bound by default to OSSServiceImpl through Guice.
 */
package com.solrizo.blz.services.oss;

import com.google.inject.ImplementedBy;
import com.solrizo.blz.dtos.oss.OSSDTOs;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CompletionStage;

@ImplementedBy(OSSServiceImpl.class)
public interface OSSService {

    CompletionStage<List<OSSDTOs.OSSResponse>> initOSSData(OSSDTOs.OSSRequest ossRequest, LocalDateTime localDateTime);

}
