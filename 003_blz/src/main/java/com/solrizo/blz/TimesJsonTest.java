/*
 * Checks that Jackson can turn a Times into JSON and read one back using a plain ObjectMapper with
 * no added modules or settings. The serialization test only looks for the substrings start and end
 * in the output. The deserialization test only checks that an empty JSON object yields a non-null
 * Times.
 */
package com.solrizo.blz;
import com.solrizo.blz.dtos.Times;

import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.LocalDateTime;

import org.junit.Test;

public class TimesJsonTest {


    @Test
    public void jsonSerializationTest() {
        Times times = new Times(LocalDateTime.now(), LocalDateTime.now(), true);

        ObjectMapper objectMapper = new ObjectMapper();

        String timesStr = null;
        try {
            timesStr = objectMapper.writeValueAsString(times);
        } catch(JsonProcessingException jpe) {
            // assertTrue with false always throws, so the contains check below is never reached
            // with a null string.
            assertTrue("Serialization threw Exception", false);
        }

        assertTrue("Serialized times lack start or end", timesStr.contains("start") && timesStr.contains("end"));



    }

    @Test
    public void jsonDeserializationTest() {
        ObjectMapper objectMapper = new ObjectMapper();

        Times resTimes = null;
        try {
            resTimes = objectMapper.readValue("{}", Times.class);
        } catch (IOException ioe) {
            throw new AssertionError("Deserialization failed", ioe);
        }

        assert resTimes != null : "Deserialization failed";
    }


}
