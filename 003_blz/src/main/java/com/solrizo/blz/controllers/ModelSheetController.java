package com.solrizo.blz.controllers;

import com.google.inject.Inject;
import com.solrizo.blz.data.PlanDAO;
import com.solrizo.blz.services.nirmaana.ModelSheetService;

import play.mvc.Result;

public class ModelSheetController {
    private ModelSheetService modelSheetService;
    private PlanDAO planDAO;

    /**
     * PlanDAO is injected directly alongside the service. This controller therefore depends on the
     * data layer as well as the service layer.
     */
    @Inject
    public ModelSheetController(ModelSheetService modelSheetService, PlanDAO planDAO) {
        throw new Error("Unresolved compilation problems: \n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import com.fasterxml cannot be resolved\n\tThe import org.bson cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tThe import play cannot be resolved\n\tController cannot be resolved to a type\n\tResult cannot be resolved to a type\n\tHttp cannot be resolved to a type\n\tThe method request() is undefined for the type ModelSheetController\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type ModelSheetController\n\tThe method ok(String) is undefined for the type ModelSheetController\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tResults cannot be resolved\n\tResult cannot be resolved to a type\n\tHttp cannot be resolved to a type\n\tThe method request() is undefined for the type ModelSheetController\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type ModelSheetController\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tResults cannot be resolved\n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type ModelSheetController\n\tArrayNode cannot be resolved to a type\n\tArrayNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tThe method findPlanRow(String) from the type PlanDAO refers to the missing type Document\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tResults cannot be resolved\n");
    }

    public Result getPanelList() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tHttp cannot be resolved to a type\n\tThe method request() is undefined for the type ModelSheetController\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type ModelSheetController\n\tThe method ok(String) is undefined for the type ModelSheetController\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tResults cannot be resolved\n");
    }

    public Result updatePanel() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tHttp cannot be resolved to a type\n\tThe method request() is undefined for the type ModelSheetController\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type ModelSheetController\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tResults cannot be resolved\n");
    }

    /**
     * This takes no parameters. Any plan identifier it needs must come from the request rather
     * than the route.
     */
    public Result insertEmbTestDataForPlan() {
        throw new Error("Unresolved compilation problems: \n\tResult cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tThe method request() is undefined for the type ModelSheetController\n\tArrayNode cannot be resolved to a type\n\tArrayNode cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tThe method findPlanRow(String) from the type PlanDAO refers to the missing type Document\n\tDocument cannot be resolved to a type\n\tDocument cannot be resolved to a type\n\tJsonNode cannot be resolved to a type\n\tDocument cannot be resolved\n\tJsonNode cannot be resolved to a type\n\tJson cannot be resolved\n\tResults cannot be resolved\n");
    }
}
