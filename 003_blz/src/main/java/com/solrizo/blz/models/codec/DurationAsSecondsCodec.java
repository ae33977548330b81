/*
 * Maps java.time.Duration to and from a BSON whole number of seconds for the MongoDB Java driver's
 * codec registry. Decoding accepts int32, int64 or double and turns BSON null or undefined into a
 * null Duration. Encoding always writes an int64, so a value read from an int32 or a double is
 * written back as an int64.
 */
package com.solrizo.blz.models.codec;

import java.time.Duration;
import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecConfigurationException;

public class DurationAsSecondsCodec implements Codec<Duration> {
    @Override
    public Duration decode(final BsonReader bsonReader, final DecoderContext decoderContext) {
        switch (bsonReader.getCurrentBsonType()) {
            case INT32:
                return Duration.ofSeconds(bsonReader.readInt32());
            case INT64:
                return Duration.ofSeconds(bsonReader.readInt64());
            case DOUBLE:
                // A double is truncated toward zero, so 2.9 becomes two seconds and -1.5 becomes
                // minus one second.
                return Duration.ofSeconds(Double.valueOf(bsonReader.readDouble()).longValue());
            case NULL:
                bsonReader.readNull();
                return null;
            case UNDEFINED:
                bsonReader.readUndefined();
                return null;
            default:
                throw new CodecConfigurationException("Invalid BSON type for field:" + bsonReader.getCurrentName());
        }
    }

    @Override
    public void encode(final BsonWriter bsonWriter, final Duration localDateTime, final EncoderContext encoderContext) {
        if (localDateTime == null) {
            bsonWriter.writeNull();
            return;
        }

        // Only whole seconds are kept: Duration.ofMillis(1500) is written as 1.
        bsonWriter.writeInt64(localDateTime.getSeconds());
    }

    @Override
    public Class<Duration> getEncoderClass() {
        return Duration.class;
    }
}
