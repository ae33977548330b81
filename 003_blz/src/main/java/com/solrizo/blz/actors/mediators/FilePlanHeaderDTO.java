package com.solrizo.blz.actors.mediators;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The header of a file plan: the plan (uuid), the job it belongs to (jobUUID) and its details.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilePlanHeaderDTO {
    private String uuid;
    private String jobUUID;
    private List<FilePlanDetailDTO> filePlanDetails = new ArrayList<>();
}
