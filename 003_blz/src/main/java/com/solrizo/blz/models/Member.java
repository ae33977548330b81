/*
 * Person attached to an event, whose EPF number may arrive under either of two field spellings.
 */
package com.solrizo.blz.models;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Objects;

@Data
@NoArgsConstructor
public class Member {
    String name;
    String epfNo;
    String epfno;
    String group;

    // The EPF number may be stored under either spelling
    public String getEpfNumber() {
        return Objects.requireNonNullElse(epfno, epfNo);
    }
}
