/*
 * Supplies a MongoDB codec registry with a LocalDate codec that stores dates as ISO year-month-day
 * strings and reads an empty string back as null. The registry calls get with each class it needs
 * a codec for. This provider answers only for LocalDate and returns null for any other class,
 * which lets the registry move on to its next provider. Decoding and encoding use the same
 * ISO_LOCAL_DATE formatter, so a date written here round-trips unchanged.
 */
package com.solrizo.blz.models.codec;

import java.time.LocalDate;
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

public class LocalDateCodecWithEmptyStringProvider implements CodecProvider {

    private LocalDateCodecWithEmptyString codecInstance;

    @Override
    public <T> Codec<T> get(final Class<T> clazz, final CodecRegistry registry) {
        if (clazz == LocalDate.class) {
            // Each LocalDate request builds a new codec and replaces the one held in
            // codecInstance. The codec keeps no state, so every instance behaves the same.
            codecInstance = new LocalDateCodecWithEmptyString();
            return (Codec<T>) codecInstance;
        }
        return null;
    }

    public static class LocalDateCodecWithEmptyString implements Codec<LocalDate> {

        @Override
        public LocalDate decode(final BsonReader bsonReader, final DecoderContext decoderContext) {
            switch (bsonReader.getCurrentBsonType()) {
                case STRING:
                    String dateString = bsonReader.readString();
                    // Non-empty text that is not a valid ISO date makes LocalDate.parse throw a
                    // DateTimeParseException, which aborts the decode.
                    return StringUtils.isEmpty(dateString) ? null : LocalDate.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE);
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
        public void encode(final BsonWriter bsonWriter, final LocalDate localDateTime, final EncoderContext encoderContext) {
            if (localDateTime == null) {
                bsonWriter.writeNull();
                return;
            }
            bsonWriter.writeString(DateTimeFormatter.ISO_LOCAL_DATE.format(localDateTime));
        }

        @Override
        public Class<LocalDate> getEncoderClass() {
            return LocalDate.class;
        }
    }

}
