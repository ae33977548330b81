/*
 * Runtime annotation on a field or method naming the codec class for that property;
 * UseBsonCodecConvention reads it and instantiates the class.
 */
package com.solrizo.blz.models.codec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.bson.codecs.Codec;

/**
 * Names the codec that stores a property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface UseBsonCodec {
    Class<? extends Codec> value();
}
