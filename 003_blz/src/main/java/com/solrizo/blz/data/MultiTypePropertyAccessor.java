package com.solrizo.blz.data;

import java.lang.reflect.Field;

import org.bson.codecs.pojo.PojoCodecProvider;
import org.bson.codecs.pojo.PropertyAccessor;

/**
 * Reads and writes a POJO property through its field: the field of the property's name, else the
 * field of the given name whatever its case, so a document key in snake_case reaches its camelCase
 * field. A stored number or string of another type than the field's is converted to the field's
 * type on the way in.
 */
public class MultiTypePropertyAccessor<T> implements PropertyAccessor<T> {

    private final String fieldName;
    private final Class<?> ownerType;
    private final String propertyName;
    /** The field found by the first successful {@link #field()}, kept for every access after it. */
    private volatile Field resolved;

    public MultiTypePropertyAccessor(String fieldName, Class<?> ownerType, PojoCodecProvider codecProvider, String propertyName) {
        this.fieldName = fieldName;
        this.ownerType = ownerType;
        this.propertyName = propertyName;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <S> T get(S instance) {
        try {
            return (T) field().get(instance);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + fieldName, e);
        }
    }

    @Override
    public <S> void set(S instance, T value) {
        Field field = field();
        try {
            field.set(instance, convert(value, field.getType()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot write " + fieldName, e);
        }
    }

    private Field field() {
        if (resolved != null) {
            return resolved;
        }
        // the camelCase conversion lowers the letters of a name that has no underscore
        // ("tenantId" gives "tenantid"), so the field is matched whatever its case, unless a field
        // has the property's own name (Member's "epfNo" and "epfno")
        Field found = null;
        for (Class<?> c = ownerType; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(propertyName) || found == null && field.getName().equalsIgnoreCase(fieldName)) {
                    found = field;
                }
            }
        }
        if (found == null) {
            throw new IllegalStateException("No field " + fieldName + " in " + ownerType);
        }
        found.setAccessible(true);
        resolved = found;
        return found;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        Number number = value instanceof Number ? (Number) value
                : value instanceof String && !((String) value).isEmpty() ? Double.valueOf((String) value) : null;
        if (number == null) {
            return value;
        }
        if (type == Integer.class || type == int.class) return number.intValue();
        if (type == Long.class || type == long.class) return number.longValue();
        if (type == Double.class || type == double.class) return number.doubleValue();
        if (type == Float.class || type == float.class) return number.floatValue();
        return value;
    }
}
