/*
 * Hooks into the POJO codec's class-model building. For every property of a class model it checks
 * the property's read annotations. When one of them has the simple name UseCodec, the property is
 * assigned a new DocumentCodec. All other properties keep their default codec.
 */
package com.solrizo.blz.models.codec;

import java.lang.annotation.Annotation;
import org.bson.codecs.Codec;
import org.bson.codecs.DocumentCodec;
import org.bson.codecs.pojo.ClassModelBuilder;
import org.bson.codecs.pojo.Convention;
import org.bson.codecs.pojo.PropertyModelBuilder;

public class UseCodecAnnotationConvention implements Convention {

    @Override
    public void apply(ClassModelBuilder<?> builder) {
        for (PropertyModelBuilder<?> propertyBuilder : builder.getPropertyModelBuilders()) {
            processPropertyAnnotations(builder, propertyBuilder);
        }
    }

    void processPropertyAnnotations(ClassModelBuilder<?> builder, PropertyModelBuilder<?> propertyBuilder) {
        // Matched by simple name so any annotation called "UseCodec" is honoured
        String codecAnnotation = "UseCodec";
        for (final Annotation annotation : propertyBuilder.getReadAnnotations()) {
            if (annotation.annotationType().getSimpleName().equals(codecAnnotation)) {
                // The raw cast lets a DocumentCodec be set on a property of any declared type,
                // whatever its generic parameter.
                propertyBuilder.codec((Codec) new DocumentCodec());
            }
        }
    }
}
