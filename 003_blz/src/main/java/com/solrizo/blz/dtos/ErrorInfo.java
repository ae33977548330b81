/*
 * Immutable error payload of a code, a message and details, created through its builder; Jackson
 * reads it through the same builder and uses snake_case names such as error_code.
 */
package com.solrizo.blz.dtos;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.extern.jackson.Jacksonized;

@EqualsAndHashCode
@Builder
@ToString
@AllArgsConstructor
@Getter
@Jacksonized
@JsonNaming(value = PropertyNamingStrategy.SnakeCaseStrategy.class)
public class ErrorInfo {
	private final String errorCode;
	private final String message;
	private final String details;
}
