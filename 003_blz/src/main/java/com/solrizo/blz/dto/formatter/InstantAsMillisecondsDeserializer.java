/*
 * Reads an Instant from epoch milliseconds given as JSON text.
 */
package com.solrizo.blz.dto.formatter;

import java.io.IOException;
import java.time.Instant;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

/**
 * Deserializes java.time.Instant from milliseconds to reduce payload size
 */
public class InstantAsMillisecondsDeserializer extends JsonDeserializer<Instant> {

    @Override
    public Instant deserialize(JsonParser parser, DeserializationContext context) throws IOException,
            JsonProcessingException {
        // getText returns the token's text, so both 1500 and "1500" parse, giving 1.5 s after the
        // epoch.
        String raw = parser.getText();

        // Fractional or non-numeric text, such as 1.5, throws NumberFormatException.
        return Instant.ofEpochMilli(Long.parseLong(raw));
    }
}
