package com.solrizo.blz.services.app;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.ResourceDAO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.json.simple.JSONObject;

@Singleton
public class ResourceService {

    private ResourceDAO resourceDAO;

    @Inject
    public ResourceService(ResourceDAO resourceDAO){
        this.resourceDAO = resourceDAO;
    }

    /**
     * Expects "FileContents" stored as BSON Binary; an unknown id makes the Optional get throw.
     */
    public byte[] getResourceData(String resourceId){
        Document doc = getResource(resourceId);
        Binary data = (Binary)doc.get("FileContents");
        return data.getData();
    }

    public Document getResource(String resourceId){
        // null when no resource matches the id
        Document resource = resourceDAO.findResourceById(resourceId);
        return resource;

    }
    public HashMap getReviewSheetForJob(String reviewSheetzId, String factoryId, String tenantId, String moduleId, String moduleVersion) {
        Document doc = this.resourceDAO.getReviewSheetForJob(reviewSheetzId,factoryId,tenantId,moduleId,moduleVersion);
        HashMap data = new HashMap();
        byte[] fileData = new byte[0];
        // "FileContents" may come back either as Binary or as a raw byte array, so the cast is
        // tried first and the byte[] form used on ClassCastException.
        try {
            Binary raw = (Binary)doc.get("FileContents");
            fileData = raw.getData();
        } catch (ClassCastException e) {
            fileData = (byte[])doc.get("FileContents");
        }
        // The map keeps the original "_id" under "resourceId" so callers can refer back to the
        // stored resource.
        data.put("md5hash",doc.get("md5hash"));
        data.put("FileName",doc.get("FileName"));
        data.put("FileContents",fileData);
        data.put("resourceId",doc.get("_id"));
        return data;
    }
    public byte[] getResourceData(String departmentId, String factoryId, String tenantId, String resouceid, String resourceVersionId){
        Document doc = this.resourceDAO.getResource(departmentId, factoryId, tenantId, resouceid, resourceVersionId);
        byte[] fileData = new byte[0];
        // Same Binary-or-byte[] handling as for review sheets.
        try {
            Binary raw = (Binary)doc.get("FileContents");
            fileData = raw.getData();
        }
        catch (ClassCastException e) {
            fileData = (byte[])doc.get("FileContents");
        }
        return fileData;
    }
    public JsonNode getAllResources(){
       JsonNode all = this.resourceDAO.getAllResources().deepCopy();
       return all;
    }

    public Document saveResource(File file, String createdTs, String resourceName, String creator, String tenant, String md5hash, long resourceSize){
      return this.resourceDAO.saveResource(file, createdTs, resourceName, creator, tenant, md5hash, resourceSize);

    }
    public Document saveResource(File file,
                                 String tenantId,
                                 String resourceId,
                                 String reviewSheetId,
                                 String moduleId,
                                 String moduleVersion,
                                 String resourceMD5hash,
                                 String fileName,
                                 String createdBy
    ){
        try {
            return this.resourceDAO.saveResource(file, tenantId, resourceId, reviewSheetId, moduleId, moduleVersion, resourceMD5hash, fileName, createdBy);
        } catch (IOException e) {
            return new Document();
        }
    }
    public String saveResourceModelSheet(File file, String moduleId, String creator, String tenant, String md5hash, long resourceSize){
        // The current epoch milliseconds is used as the created timestamp and the moduleId as the
        // resource name.
        Document doc = this.resourceDAO.saveResource(file, String.valueOf(System.currentTimeMillis()), moduleId, creator, tenant, md5hash, resourceSize);
        // Assumes the DAO returns the saved document with its generated ObjectId under "_id".
        ObjectId oid = (ObjectId)doc.get("_id");
        return oid.toString();
    }
    /**
     * The files uploaded for a module (plan) of a factory and tenant, newest first, under
     * "history"; rec_Count 0 gives all.
     */
    public JSONObject getFileUploadHistory(String userId, int rec_Count, String factory, String tenant) {
        List<Document> history = resourceDAO.getFileUploadHistory(tenant, rec_Count, factory, userId);
        JSONObject result = new JSONObject();
        result.put("history", history);
        return result;
    }

    /**
     * The components a plan row still needs, as one comma-separated list.
     */
    public String getRequiredComponents(Document planRow) {
        return String.join(",", (List<String>) planRow.get("requiredComponents", new ArrayList<String>()));
    }

    public void replaceJCByteArray(byte[] data, String resourseId){
        this.resourceDAO.replaceBytearrayOfJC(data, resourseId);
    }
    public byte[] getResourceDataName(String filename){
        Document doc = getResourceName(filename);
        Binary data = (Binary)doc.get("FileContents");
        return data.getData();
    }

    public Document getResourceName(String filename){
        // null when no resource has this file name
        Document resource = resourceDAO.findResourceByName(filename);
        return resource;

    }

    // The files of the job-card and plan uploads (D13) kept by resource code, and the answer to such
    // an upload, are not written yet: these refuse until they are.
    public File getResource(String plantCode, String fileName, String resourceCode) {
        throw new UnsupportedOperationException();
    }

    public JSONObject getFileUploadResponse(String resourceCode, String fileName) {
        throw new UnsupportedOperationException();
    }

    public Optional<String> getLatestResourceId(String moduleId) {
        return resourceDAO.getLatestResourceId(moduleId);
    }
}
