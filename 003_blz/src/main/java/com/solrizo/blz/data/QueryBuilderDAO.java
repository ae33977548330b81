/*
 * An injectable DAO with nothing beyond the inherited Mongo-backed constructor.
 */
package com.solrizo.blz.data;

import javax.inject.Inject;

/**
 * QueryBuilder Data Access Object
 */
public class QueryBuilderDAO extends ExternalAPIDAO{
    @Inject
    public QueryBuilderDAO(Mongo mongo) {
        super(mongo);
    }
}
