/*
 * Reads LocalDate values stored as BSON strings in ISO year-month-day form and writes them back in
 * the same form. An empty string, BSON null or undefined decodes to a null date. Unlike the
 * provider-built LocalDate codec in this package, a string that fails to parse is logged and
 * decoded as null rather than failing the whole document read. Any other BSON type still throws.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class LocalDateCodecWithEmptyStringAndIgnoredInvalidString implements Codec<LocalDate> {

    private static Logger logger = LoggerFactory.getLogger(LocalDateCodecWithEmptyStringAndIgnoredInvalidString.class);

    @Override
    public LocalDate decode(final BsonReader bsonReader, final DecoderContext decoderContext) {
        switch (bsonReader.getCurrentBsonType()) {
            case STRING:
                String dateString = bsonReader.readString();
                // An empty string returns null without a log entry, so only non-empty text that
                // cannot be parsed reaches the error log below.
                if (StringUtils.isEmpty(dateString)) {
                    return null;
                }
                try {
                    return LocalDate.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE);
                } catch (Exception e) {
                    logger.error("Unable to be parsed to date: {}", dateString);
                }
                // This is reached only after a failed parse. The bad text is dropped, so encoding
                // this object again writes null in its place.
                return null;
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
