package com.solrizo.blz.controllers;

import com.google.inject.Inject;
import com.solrizo.blz.services.oss.OSSService;

import java.util.concurrent.CompletionStage;

import javax.inject.Singleton;

import play.mvc.Result;

/**
 * This is javax.inject.Singleton, not the Guice annotation used elsewhere. Guice honours both, so
 * one instance serves all requests.
 */
@Singleton
public class OSSController {
    private OSSService ossService;

    @Inject
    public OSSController(OSSService ossService) {
        throw new Error("Unresolved compilation problems: \n\tThe import com.fasterxml cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tController cannot be resolved to a type\n\tResult cannot be resolved to a type\n\tObjectMapper cannot be resolved to a type\n\tThe method request() is undefined for the type OSSController\n\tThe method thenApply(Function<? super List<OSSDTOs.OSSResponse>,? extends Result>) from the type CompletionStage<List<OSSDTOs.OSSResponse>> refers to the missing type Result\n\tThis lambda expression refers to the missing type Result\n\tJson cannot be resolved\n");
    }

    /**
     * The result is a CompletionStage, so the action completes asynchronously. Work chained onto
     * it must not block the calling thread.
     */
    public CompletionStage<Result> initOSSData() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tObjectMapper cannot be resolved to a type\n\tThe method request() is undefined for the type OSSController\n\tThe method thenApply(Function<? super List<OSSDTOs.OSSResponse>,? extends Result>) from the type CompletionStage<List<OSSDTOs.OSSResponse>> refers to the missing type Result\n\tThis lambda expression refers to the missing type Result\n\tJson cannot be resolved\n");
    }
}
