/*
 * Mutable BSON-mapped record that ties a tenant, factory and job function to a page name, with
 * Lombok supplying accessors and equality.
 */
package com.solrizo.blz.models;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.bson.codecs.pojo.annotations.BsonId;
import org.bson.types.ObjectId;

@Data
@NoArgsConstructor

public class AppConf {
    @BsonId
    private ObjectId id;
    private String tenantId;
    private String factoryId;
    private String jobFunction;
    private String pageName;
}
