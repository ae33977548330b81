package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.solrizo.blz.actors.Jobs;
import com.solrizo.blz.data.JobCardDAO;
import com.solrizo.blz.data.ModelSheetDAO;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import lombok.Value;
import org.bson.Document;

/**
 * The model sheets of the plans: the job card a plan record's sheet belongs to, the panels of a
 * garment's model sheet and the embellishment records of its panels.
 */
@Singleton
public class ModelSheetService {

    private final JobCardDAO jobCardDAO;
    private final ModelSheetDAO modelSheetDAO;

    @Inject
    public ModelSheetService(JobCardDAO jobCardDAO, ModelSheetDAO modelSheetDAO) {
        this.jobCardDAO = jobCardDAO;
        this.modelSheetDAO = modelSheetDAO;
    }

    /**
     * A panel row of a model sheet: the panel's label, quantity, groups and description, and the
     * embellishment operations it goes through (none when it needs no embellishment).
     */
    @Value
    public static class PanelRow {
        String panelLabel;
        int quantity;
        String groups;
        String description;
        List<PanelOperationRow> operations;
    }

    /** an embellishment operation of a panel row: its code, name and place in the panel's sequence */
    @Value
    public static class PanelOperationRow {
        String operationCode;
        String operationName;
        int sequence;
    }

    /**
     * The newest job card of the plan record's job card number (an empty card when there is none).
     * The tenant, factory, department, module and sheet type name where the record was uploaded;
     * job card numbers are unique across them.
     */
    public Jobs.JobCard getJobCard(Document planRecord, String tenant, String factory, String department, String module, String sheetType) {
        Document card = jobCardDAO.getLatestJobcardByQuery(new Document("data.jobCardNo", planRecord.getString("jobCardNo")));
        return new Jobs.JobCard(card == null ? new Document() : card);
    }

    /** the panels of the colour's section of the model sheet template of the id and type */
    public ArrayList<Document> getPanelList(String styleNo, String tempId, String modelsheetId, String type, String color) {
        return modelSheetDAO.getPanelList(styleNo, tempId, modelsheetId, type, color);
    }

    /** the panels of the style's section of the job card's model sheet become the ones given */
    public void updatePanel(String styleNo, String jobCardId, String modelSheetId, String type, ArrayNode panels) {
        modelSheetDAO.updatePanel(styleNo, jobCardId, modelSheetId, type, panels);
    }

    /** keeps a program of a model sheet's panel (by its barcode) for the embellishment task list */
    public void insertModelSheetForEMBTaskList(Document embDetail) {
        modelSheetDAO.insertModelSheetForEMBTaskList(embDetail);
    }
}
