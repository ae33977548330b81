/*
 * Gives each property of a POJO class model that is marked @UseBsonCodec a new instance of the
 * codec it names (a public class with a public no-argument constructor).
 */
package com.solrizo.blz.models.codec;

import org.bson.codecs.Codec;
import org.bson.codecs.configuration.CodecConfigurationException;
import org.bson.codecs.pojo.ClassModelBuilder;
import org.bson.codecs.pojo.Convention;
import org.bson.codecs.pojo.PropertyModelBuilder;

public class UseBsonCodecConvention implements Convention {

    @Override
    public void apply(ClassModelBuilder<?> classModelBuilder) {
        for (PropertyModelBuilder<?> property : classModelBuilder.getPropertyModelBuilders()) {
            property.getReadAnnotations().stream().filter(UseBsonCodec.class::isInstance).findFirst()
                    .ifPresent(annotation -> property.codec(codecOf((UseBsonCodec) annotation)));
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Codec codecOf(UseBsonCodec annotation) {
        try {
            return annotation.value().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new CodecConfigurationException("Cannot create the codec " + annotation.value().getName(), e);
        }
    }
}
