/*
 * Immutable pair of planned and completed quantities, exchanged as snake_case JSON. Unknown
 * properties are skipped on read, and equality compares the BigDecimal values including their
 * scale, so 1.0 differs from 1.00.
 */
package com.solrizo.blz.dtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.jackson.Jacksonized;

@EqualsAndHashCode
@ToString
@Builder
@AllArgsConstructor
@Getter
@Jacksonized
@JsonNaming(value = PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuantityDetails {
	private final BigDecimal plannedQuantity;
	private final BigDecimal completedQuantity;
}
