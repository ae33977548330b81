/*
 * Stores a ZonedDateTime as a BSON int64 count of milliseconds since the epoch and reads it back
 * as a ZonedDateTime in UTC. Decoding also accepts a double, truncated to whole milliseconds, and
 * maps BSON null or undefined to null. An int32 or any other type throws
 * CodecConfigurationException.
 */
package com.solrizo.blz.models.codec;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecConfigurationException;
import org.springframework.util.StringUtils;

public class UtcNumericLocalDateTimeCodec implements Codec<ZonedDateTime> {
    @Override
    public ZonedDateTime decode(final BsonReader bsonReader, final DecoderContext decoderContext) {
        switch (bsonReader.getCurrentBsonType()) {
            case NULL:
                bsonReader.readNull();
                return null;
            case UNDEFINED:
                bsonReader.readUndefined();
                return null;
            case INT64:
                long epochMillis = bsonReader.readInt64();
                // Epoch millis 1500 decodes to one and a half seconds after the epoch with offset
                // Z, whatever zone the value was written in.
                return StringUtils.isEmpty(epochMillis) ? null : ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneOffset.UTC);
            case DOUBLE:
                double epochMillisDouble = bsonReader.readDouble();
                return StringUtils.isEmpty(epochMillisDouble) ? null : ZonedDateTime.ofInstant(Instant.ofEpochMilli(Double.valueOf(epochMillisDouble).longValue()), ZoneOffset.UTC);
            default:
                throw new CodecConfigurationException("Invalid BSON type for field:" + bsonReader.getCurrentName());
        }
    }

    /**
     * Only the instant survives: the zone is dropped and any digits below the millisecond are
     * lost. A value written at +05:30 therefore reads back as the same moment at UTC.
     */
    @Override
    public void encode(final BsonWriter bsonWriter, final ZonedDateTime localDateTime, final EncoderContext encoderContext) {
        if (localDateTime == null) {
            bsonWriter.writeNull();
            return;
        }

        // Stored as epoch milliseconds so that decode can read it back
        bsonWriter.writeInt64(localDateTime.toInstant().toEpochMilli());
    }

    @Override
    public Class<ZonedDateTime> getEncoderClass() {
        return ZonedDateTime.class;
    }
}
