/*
 * Per-plan QC round counter whose default Guice binding is QCRoundServiceImpl; it records a
 * round's time and reports the next round number.
 */
package com.solrizo.blz.services.qc;

import com.google.inject.ImplementedBy;

import java.time.LocalDateTime;

@ImplementedBy(QCRoundServiceImpl.class)
public interface QCRoundService {
  public void incrementQCRound(String planId, LocalDateTime localDateTime);
  public int getNextQCRound(String planId);
}
