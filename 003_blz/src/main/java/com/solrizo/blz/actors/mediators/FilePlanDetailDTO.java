package com.solrizo.blz.actors.mediators;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A detail of a file plan: its queries, each with the filters that narrow it.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilePlanDetailDTO {
    private List<SqlDTO> sqlDTOS = new ArrayList<>();

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SqlDTO {
        private List<FilePlanFilterDTO> filePlanFilterDTOS = new ArrayList<>();
    }
}
