/*
 * Dashboard HTTP endpoints that read reference, test and node data through DashBoardDAO, delete
 * plans through CutBankFlowDAO and render the dashboard page. The read actions share one pattern:
 * a Mongo Document from the DAO is turned into JSON, copied into a fresh ObjectNode and wrapped in
 * a Results envelope. When the DAO returns null, they send a Results.Error envelope instead. Every
 * action answers with HTTP 200, so callers must check the status inside the envelope. Several
 * actions send fixed replies without touching any DAO.
 */
package com.solrizo.blz.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Inject;
import com.solrizo.blz.data.dashboard.CutBankFlowDAO;
import com.solrizo.blz.data.dashboard.CutTableDAO;
import com.solrizo.blz.data.dashboard.DashBoardDAO;
import com.solrizo.blz.data.dashboard.SewingFlowDAO;
import com.solrizo.blz.data.dashboard.StoresSummaryDAO;
import org.bson.Document;
import play.data.DynamicForm;
import play.data.Form;
import play.libs.Json;
import play.mvc.Controller;
import play.mvc.Result;

public class DashboardController extends Controller{
    private DashBoardDAO dashBoardDAO;
    private CutBankFlowDAO cutBankFlowDAO;
    private SewingFlowDAO sewingFlowDAO;
    private CutTableDAO cutTableDAO;
    private StoresSummaryDAO storesSummaryDAO;

    @Inject
    public DashboardController(DashBoardDAO dashBoardDAO,
                               CutBankFlowDAO cutBankFlowDAO,
                               SewingFlowDAO sewingFlowDAO,
                               StoresSummaryDAO storesSummaryDAO,
                               CutTableDAO cutTableDAO){
        this.dashBoardDAO=dashBoardDAO;
        this.cutBankFlowDAO=cutBankFlowDAO;
        this.sewingFlowDAO=sewingFlowDAO;
        this.cutTableDAO=cutTableDAO;
        this.storesSummaryDAO=storesSummaryDAO;
    }
    public Result getHelpData(String type,String dbname){
        // The third argument is passed as null, so the DAO is queried with only type and dbname.
        Document referenceData=dashBoardDAO.getHelpData(type, dbname, null);
        ObjectNode referenceJSON= new ObjectNode(JsonNodeFactory.instance);
        // Json.toJson of a Document gives an object node, which is cast so its fields can be
        // copied into referenceJSON. setAll returns referenceJSON itself, so any non-null Document
        // always yields a non-null node.
        JsonNode referenceJSONNode= referenceData!=null ? referenceJSON.setAll((ObjectNode) Json.toJson(referenceData)) : null;
        if(referenceJSONNode!=null){
            return ok(Json.toJson(new Results(Results.Ok, referenceJSONNode)));
        }else{
            return ok(Json.toJson(new Results(Results.Error, "Error reading Reference data!")));
        }

    }

    public Result dashboardView(){
        return ok(com.solrizo.blz.views.html.dashboard.render());
    }

    public Result generateJobUpdate(){
        DynamicForm form = Form.form().bindFromRequest();

        ObjectNode jobJson= new ObjectNode(JsonNodeFactory.instance);
        // put returns the same ObjectNode, so the reply is a fixed object holding only a message
        // field.
        JsonNode jobJsonNode= jobJson.put("message","dummy response");
        return ok(Json.toJson(new Results(Results.Ok, jobJsonNode)));
    }

    public Result deleteData(){
        DynamicForm plan = Form.form().bindFromRequest();
        // The planID form value is turned into a JSON node and read back with asText before it is
        // compared.
        String planID =Json.toJson(plan.get("planID")).asText();
        // The literal "default" means no plan was chosen and returns an error before any deletion.
        if(planID.equals("default")){
            return ok(Json.toJson(new Results(Results.Error, "No plan specified.")));
        }
        // The plan id and the form fields collectionName, collectionName1, customerName and
        // planName go straight from the request to the DAO, and its JSON result becomes the
        // payload.
        JsonNode deletedPlan = cutBankFlowDAO.deletePlan(
                planID,
                plan.get("collectionName"),
                plan.get("collectionName1"),
                plan.get("customerName"),
                plan.get("planName")
                );
        return ok(Json.toJson(new Results(Results.Ok, deletedPlan)));
    }

    public Result getTestData(String type, String dbname, String name, String helpText){
        Document referenceData=dashBoardDAO.getTestData(type, dbname, name,helpText);
        ObjectNode referenceJSON= new ObjectNode(JsonNodeFactory.instance);
        JsonNode referenceJSONNode= referenceData!=null ? referenceJSON.setAll((ObjectNode) Json.toJson(referenceData)) : null;
        if(referenceJSONNode!=null){
            return ok(Json.toJson(new Results(Results.Ok, referenceJSONNode)));
        }else{
            return ok(Json.toJson(new Results(Results.Error, "Error reading Reference data!")));
        }
    }

    public Result getNodeData(){
        JsonNode jsonNode=request().body().asJson();
        // findPath searches the whole request tree for each key, so the fields may sit at any
        // depth. A missing key gives a missing node, whose asText is an empty string.
        Document nodeData=dashBoardDAO.getNodeFunctionData(jsonNode.findPath("dbPlanID").asText(),jsonNode.findPath("rscName").asText(),jsonNode.findPath("type").asText(),jsonNode.findPath("name").asText());
        ObjectNode nodeJSON= new ObjectNode(JsonNodeFactory.instance);
        JsonNode nodeJSONNode= nodeData!=null ? nodeJSON.setAll((ObjectNode) Json.toJson(nodeData)) : null;
        if(nodeJSONNode!=null){
            return ok(Json.toJson(new Results(Results.Ok, nodeJSONNode)));
        }else{
            return ok(Json.toJson(new Results(Results.Error, "Error reading Reference data!")));
        }
    }

    /**
     * Fixed success reply; no DAO is called.
     */
    public Result testQuery(){
        return ok(Json.toJson(new Results(Results.Ok, "success")));
    }

    /**
     * Fixed success reply; no DAO is called.
     */
    public Result insertQuery(){
        return ok(Json.toJson(new Results(Results.Ok, "success")));
    }
    /**for Testing Time query*/
    public Result testTime(String planID){
        // Unlike the other reads, this DAO call already returns JSON, so the result goes into the
        // envelope with no Document conversion.
        JsonNode nodeData=dashBoardDAO.timeTest(planID);
        if(nodeData!=null){
            return ok(Json.toJson(new Results(Results.Ok, nodeData)));
        }else{
            return ok(Json.toJson(new Results(Results.Error, "Error reading Reference data!")));
        }
    }

}
