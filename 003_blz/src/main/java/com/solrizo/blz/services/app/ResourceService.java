package com.solrizo.blz.services.app;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.AppConstants;
import com.solrizo.blz.data.ResourceDAO;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
        return resourceDAO.findResourceById(resourceId);

    }
    public HashMap getReviewSheetForJob(String reviewSheetId, String factoryId, String tenantId, String moduleId, String moduleVersion) {
        Document doc = this.resourceDAO.getReviewSheetForJob(reviewSheetId,factoryId,tenantId,moduleId,moduleVersion);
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
    public byte[] getResourceData(String departmentId, String factoryId, String tenantId, String resourceId, String resourceVersionId){
        Document doc = this.resourceDAO.getResource(departmentId, factoryId, tenantId, resourceId, resourceVersionId);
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
       return this.resourceDAO.getAllResources().deepCopy();
    }

    /**
     * Keeps an uploaded file as a resource of a type (the module it is stored under) for a tenant's
     * plant (factory) and the user who uploaded it. Answers the stored record with its resource
     * code (the record's id), plant code, file name, user and size, by which the upload is read back.
     */
    public Document saveResource(File file, String resourceType, String fileName, String tenantId, String plantCode, String userId, long fileSize) {
      Document resource = this.resourceDAO.insertResource(file, fileName, tenantId, plantCode, resourceType, userId, System.currentTimeMillis());
      return resource.append("resourceCode", String.valueOf(resource.get(AppConstants.BLZ_RESOURCE_ID))).append("plantCode", plantCode)
              .append("fileName", fileName).append("userId", userId).append("fileSize", fileSize);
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
            throw new UncheckedIOException(e);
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

    public void replaceJCByteArray(byte[] data, String resourceId){
        this.resourceDAO.replaceBytearrayOfJC(data, resourceId);
    }
    public byte[] getResourceDataName(String filename){
        Document doc = getResourceName(filename);
        Binary data = (Binary)doc.get("FileContents");
        return data.getData();
    }

    public Document getResourceName(String filename){
        // null when no resource has this file name
        return resourceDAO.findResourceByName(filename);

    }

    /**
     * The stored upload with this resource code as a file of its name in the plant's folder under
     * the upload folder (file_upload.io_path); null when no upload has the code.
     */
    public File getResource(String plantCode, String fileName, String resourceCode) throws IOException {
        Document upload = ObjectId.isValid(resourceCode) ? resourceDAO.findResourceById(resourceCode) : null;
        if (upload == null) {
            return null;
        }
        File file = new File(ConfigFactory.load().getString("file_upload.io_path"),
                new File(plantCode).getName() + "/" + resourceCode + "/" + new File(fileName).getName());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ((Binary) upload.get("FileContents")).getData());
        return file;
    }

    /**
     * The answer to an upload: its resource code and file name, when the upload was stored and the
     * upload reports of the job cards read from it, or a failure when no upload has the code.
     */
    public JSONObject getFileUploadResponse(String resourceCode, String fileName) {
        Document upload = ObjectId.isValid(resourceCode) ? resourceDAO.findResourceById(resourceCode) : null;
        JSONObject response = new JSONObject();
        response.put("status", upload == null ? "failed" : "success");
        response.put("resourceCode", resourceCode);
        response.put("fileName", fileName);
        if (upload != null) {
            response.put("tenantId", upload.get(AppConstants.BLZ_TENANT_ID));
            response.put("plantCode", upload.get(AppConstants.BLZ_FACTORY_ID));
            response.put("uploadedAt", upload.get(AppConstants.ASC_TIMESTAMPMS));
            response.put("jobCards", resourceDAO.getUploadReports(resourceCode));
        }
        return response;
    }

    /**
     * The folders of the resources by name (resource_paths in the configuration), e.g. rscTemplate,
     * the folder of the blank document templates.
     */
    public Map<String, String> getResourcePaths() {
        Map<String, String> paths = new HashMap<>();
        ConfigFactory.load().getConfig("resource_paths").entrySet()
                .forEach(path -> paths.put(path.getKey(), path.getValue().unwrapped().toString()));
        return paths;
    }

    /** the path resolved against the working directory of the application */
    public String makeAbsolutePath(String path) {
        return new File(path).getAbsolutePath();
    }

    public Optional<String> getLatestResourceId(String moduleId) {
        return resourceDAO.getLatestResourceId(moduleId);
    }
}
