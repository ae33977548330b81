package com.solrizo.blz.controllers;

import com.fasterxml.jackson.annotation.JsonInclude;

import play.libs.Json;

/**
 * The response envelope of the controllers: a status and, when there is one, the data or message.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Results {

    public static final String Ok = "Ok";
    public static final String Error = "Error";

    public final String status;
    public final Object data;

    public Results(String status) {
        this(status, null);
    }

    /**
     * A Gson element (the embellishment lists) is carried as the JSON it holds.
     */
    public Results(String status, Object data) {
        this.status = status;
        this.data = data instanceof com.google.gson.JsonElement ? Json.parse(data.toString()) : data;
    }
}
