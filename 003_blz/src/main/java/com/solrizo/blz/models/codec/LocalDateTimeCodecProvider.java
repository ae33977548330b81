/*
 * Gives a MongoDB codec registry a LocalDateTime codec that stores date-times as
 * ISO_LOCAL_DATE_TIME strings: the date, a 'T', then the time of day. get answers only for
 * LocalDateTime and returns null for any other class, so the registry consults its next provider.
 * The codec maps an empty string, BSON null or undefined to a null value. Any type that is neither
 * a string nor null is rejected with a CodecConfigurationException.
 */
package com.solrizo.blz.models.codec;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.configuration.CodecConfigurationException;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.configuration.CodecRegistry;
import org.springframework.util.StringUtils;

public class LocalDateTimeCodecProvider implements CodecProvider {

    private LocalDateTimeCodecWithEmptyString codecInstance;

    @Override
    public <T> Codec<T> get(final Class<T> clazz, final CodecRegistry registry) {
        if (clazz == LocalDateTime.class) {
            // Each LocalDateTime request builds a fresh codec with no state and overwrites
            // codecInstance with it.
            codecInstance = new LocalDateTimeCodecWithEmptyString();
            return (Codec<T>) codecInstance;
        }
        return null;
    }

    public static class LocalDateTimeCodecWithEmptyString implements Codec<LocalDateTime> {

        @Override
        public LocalDateTime decode(final BsonReader bsonReader, final DecoderContext decoderContext) {
            switch (bsonReader.getCurrentBsonType()) {
                case STRING:
                    String dateString = bsonReader.readString();
                    // Parsing is strict: text without the 'T' separator, or text that carries a
                    // zone or offset, throws DateTimeParseException instead of yielding null.
                    return StringUtils.isEmpty(dateString) ? null : LocalDateTime.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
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
        public void encode(final BsonWriter bsonWriter, final LocalDateTime localDateTime, final EncoderContext encoderContext) {
            if (localDateTime == null) {
                bsonWriter.writeNull();
                return;
            }
            // No zone or offset is written, so decoding restores the same wall-clock value with no
            // instant attached.
            bsonWriter.writeString(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(localDateTime));
        }

        @Override
        public Class<LocalDateTime> getEncoderClass() {
            return LocalDateTime.class;
        }
    }

}
