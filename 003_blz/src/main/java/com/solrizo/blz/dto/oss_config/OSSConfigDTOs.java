/*
 * Immutable JSON-bound lists of group nodes, each pairing a node and group name with job
 * functions, split into four production-related categories.
 */
package com.solrizo.blz.dto.oss_config;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

public class OSSConfigDTOs {

	@Value
	@Jacksonized
	@Builder
	@AllArgsConstructor
	public static class OSSGroups {
		@NonNull
        List<OSSGroupNode> productionOSSGroups;
		@NonNull
        List<OSSGroupNode> sewingOperatorProductionOSSGroups;
		@NonNull
        List<OSSGroupNode> cpiAndProductionOSSGroups;
		@NonNull
	    List<OSSGroupNode> cpdAndProductionOSSGroups;
	}
	
	@Value
	@Jacksonized
	@Builder
	@AllArgsConstructor
	public static class OSSGroupNode {
		@NonNull
	    String node;
		@NonNull
	    String groupName;
		@NonNull
	    List<String> jobFunctions;
	}
	
}
