/*
 * Declares an empty class with no fields or methods.
 */
package com.solrizo.blz.services.dashboard;

public class QueryBuilder {
}
