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

    // Lombok makes no setter for epfno beside epfNo's (their names differ in case only); with it
    // a stored "epfno" is decoded
    public void setEpfno(String epfno) {
        this.epfno = epfno;
    }
}
