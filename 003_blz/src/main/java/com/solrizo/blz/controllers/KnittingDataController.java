package com.solrizo.blz.controllers;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.solrizo.blz.services.knittingapp.KnittingDataService;

import play.mvc.Result;

@Singleton
public class KnittingDataController {
    private KnittingDataService knittingDataService;

    @Inject
    public KnittingDataController(KnittingDataService knittingDataService) {
        throw new Error("Unresolved compilation problems: \n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tController cannot be resolved to a type\n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type KnittingDataController\n\tObjectMapper cannot be resolved to a type\n\tObjectMapper cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tThe method badRequest(String) is undefined for the type KnittingDataController\n\tThe method badRequest() is undefined for the type KnittingDataController\n\tResult cannot be resolved to a type\n\tJson cannot be resolved\n\tThe method getKnittingAppItemStatus(String, String, String, String) from the type KnittingDataService refers to the missing type Document\n");
    }

    public Result saveKnittingAppItemStatus() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type KnittingDataController\n\tObjectMapper cannot be resolved to a type\n\tObjectMapper cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tObjectNode cannot be resolved to a type\n\tJson cannot be resolved\n\tThe method badRequest(String) is undefined for the type KnittingDataController\n\tThe method badRequest() is undefined for the type KnittingDataController\n");
    }

    /**
     * The four path values are passed as strings in the order account, branch, job card, user.
     * Swapping them changes which record is addressed without any type error.
     */
    public Result getKnittingAppItemStatus(String accountId, String branchName, String jobCardId, String user) {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tJson cannot be resolved\n\tThe method getKnittingAppItemStatus(String, String, String, String) from the type KnittingDataService refers to the missing type Document\n");
    }
}
