/*
 * Reads a JSON number of seconds into a Duration, the reverse of the seconds serializer.
 */
package com.solrizo.blz.dto.formatter;

import java.io.IOException;
import java.time.Duration;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

/**
 * Deserializes java.time.Duration from seconds to reduce payload size
 */
public class DurationAsSecondsDeserializer extends JsonDeserializer<Duration> {

    @Override
    public Duration deserialize(JsonParser parser, DeserializationContext context) throws IOException,
            JsonProcessingException {
        // The branch depends on the token type, so the same field accepts 90 or 1.5.
        switch (parser.getCurrentToken()) {
            case VALUE_NUMBER_FLOAT:
                // fractional seconds
                return Duration.ofMillis(Math.round(parser.getDoubleValue() * 1000));
            case VALUE_NUMBER_INT:
                return Duration.ofSeconds(parser.getLongValue());
            case VALUE_NULL:
                return null;
            default:
                // Strings, arrays and other tokens go to Jackson, which reports a mismatch unless
                // a registered problem handler supplies a value.
                return (Duration) context.handleUnexpectedToken(Duration.class, parser);
        }
    }
}
