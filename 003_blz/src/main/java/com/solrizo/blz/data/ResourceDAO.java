/*
 * Reads and writes resource documents, uploaded spreadsheet bytes and job card files across
 * several MongoDB collections, through the mongoDatabase handle inherited from ExternalAPIDAO.
 * Lookups return the first matching document or null. Saves wrap file bytes in BSON Binary under
 * keys built as "byte_stream_" plus a name. Updates use $set on the first match. Job card versions
 * are the string "v" plus the current epoch milliseconds, and the latest card is found by sorting
 * on that string. Job card Excel bytes are fetched through JobCardDAO and returned as Base64.
 */
package com.solrizo.blz.data;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.eq;
import static com.mongodb.client.model.Sorts.descending;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.bson.Document;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.ObjectId;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.result.UpdateResult;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import play.libs.Json;

/**
 * Methods for resource documents and job card files in MongoDB.
 */
@Singleton
public class ResourceDAO extends ExternalAPIDAO {
    /**
     * Read from the dashboard.downloadableFilePath config key during construction. Typesafe
     * Config's getString throws if that key is absent, so the DAO cannot be built without it.
     */
    private String downloadableFile;
    private JobCardDAO jobCardDAO;
    private String filePath;
    /**
     * Each method declares its own local variable named collection, which shadows this field.
     */
    MongoCollection<Document> collection;
    @Inject
    public ResourceDAO(Mongo mongo,JobCardDAO jobCardDAO) {
        // The base constructor is given null here, not the injected mongo argument.
        super(null);
        // Location of downloadable files, from the application config
        Config config= ConfigFactory.load();
        this.downloadableFile =  config.getString("dashboard.downloadableFilePath");
        this.filePath=null;
        this.jobCardDAO=jobCardDAO;
    }

    /**
     * Search for resource by id.
     *
     * @param id Resource id.
     * @return Resource found or null.
     */
    public Document findResourceById(String id) {
        // new ObjectId(id) throws IllegalArgumentException when id is not a valid 24-character hex
        // string, before any query is sent.
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.LUMINA_COLLECTION_RESOURCE);
        // You can fetch a large file up to the max file document size which is 16MB
        return collection.find(eq(AppConstants.BLZ_RESOURCE_ID, new ObjectId(id))).first();
    }

    /**
     * Search for resource by name.
     *
     * @param resourceName the resource name.
     * @return Resource found or null.
     */
    public Document findResourceByName(String resourceName) {
        // The match on the name is exact. If several resources share the name, only the first one
        // in natural order is returned.
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.LUMINA_COLLECTION_RESOURCE);
        // You can fetch a large file up to the max file document size which is 16MB
        return collection.find(eq(AppConstants.BLZ_RESOURCE_NAME, resourceName)).first();
    }

    public Document getReviewSheetForJob(String factoryId, String moduleId, String departmentId, String jobId, String gridId){
        MongoCollection<Document> collection= mongoDatabase.getCollection(AppConstants.LUMINA_COLLECTION_RESOURCE);
        // The last key is a dotted path that uses moduleId itself as a field name. For example,
        // moduleId "m1" yields m1.table_data.jobCard_id, which must equal jobId.
        Document query = new Document(AppConstants.BLZ_FACTORY_ID, factoryId)
                .append(AppConstants.BLZ_DEPARTMENT_ID, departmentId)
                .append(AppConstants.BLZ_MODULE_ID, moduleId)
                .append(moduleId+".table_data.jobCard_id", jobId);
        return collection.find(query).first();
    }

    /**
     * Get a resource by tenant, factory, module, department and name.
     *
     * @param tenantId Tenant id.
     * @param factoryId Factory id.
     * @param moduleId Module id.
     * @param departmentId Department id.
     * @param resourceName Resource name.
     * @return Resource found or null.
     */
    public Document getResource(String tenantId, String factoryId, String moduleId, String departmentId,
                                String resourceName) {
        // All five fields must match exactly. A null argument matches documents where that field
        // is null or missing.
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.LUMINA_COLLECTION_RESOURCE);
        // You can fetch a large file up to the max file document size which is 16MB
        return collection.find(and(
                eq(TenantDefinitions.TENANT_ID, tenantId),
                eq(TenantDefinitions.FACTORY_ID, factoryId),
                eq(TenantDefinitions.MODULE_ID, moduleId),
                eq(TenantDefinitions.DEPARTMENT_ID, departmentId),
                eq(AppConstants.BLZ_RESOURCE_NAME, resourceName))).first();
    }

    /**
     * Get all resources.
     *
     * @return JSON structure with the resources under "success".
     */
    public JsonNode getAllResources() {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.LUMINA_COLLECTION_RESOURCE);
        // You can fetch a large file up to the max file document size which is 16MB
        MongoCursor<Document> resultsCursor = collection.find().iterator();
        ObjectNode allResourcesBody = Json.newObject();
        // The cursor is read to the end, so the whole collection is buffered in this list and the
        // response grows with the collection.
        List<Document> resourceList = new ArrayList<>();
        while (resultsCursor.hasNext()) {
            Document document = resultsCursor.next();
            resourceList.add(document);
        }
        // putPOJO stores the list as an object. It is turned into JSON only when the node is
        // serialised.
        allResourcesBody.putPOJO("success", resourceList);
        return allResourcesBody;
    }

    /**
     * Reads the whole file into memory and inserts one new document per call. The bytes are always
     * keyed by ResourceName.CAD_FILE_NAME. Any failure, including a missing file, is logged and
     * yields an empty Document instead of an exception.
     */
    public Document saveResource(File ExcelFile, String resourceName, String tenantId, String factoryId, String moduleId, String departmentId, long timestampMS) {
        try{
            byte[] byteArray = null;
            try (InputStream inputStream = new FileInputStream(ExcelFile)) {
                byteArray = IOUtils.toByteArray(inputStream);
            }
            Document body = new Document().append(TenantDefinitions.TENANT_ID, tenantId)
                    .append(TenantDefinitions.FACTORY_ID,factoryId)
                    .append(TenantDefinitions.DEPARTMENT_ID,departmentId)
                    .append(TenantDefinitions.MODULE_ID, moduleId)
                    .append("timestampMS", timestampMS)
                    .append("byte_stream_"+ResourceName.CAD_FILE_NAME, new Binary(byteArray));
            // insertOne adds a generated _id to body when it has none, so the returned document
            // carries the id that was stored.
            mongoDatabase.getCollection(AppConstants.COLLECTION_RESOURCE_DATABASE).insertOne(body);
            return body;
        }

        catch (Exception e){
            LOGGER.error(e.toString());
            return new Document();
        }

    }

    /**
     * Keys the bytes by fileName and records the version id, the saving user and a BSONTimestamp.
     * Although the method declares IOException, read and insert errors are caught, logged and
     * turned into an empty Document.
     */
    public Document saveResource(File excelFile, String fileName, String tenantId, String factoryId, String moduleId, String departmentId, String templateExtractedType, String RC_Version_id, String save_user_id) throws IOException {

        try{
            byte[] byteArray = null;
            try (InputStream inputStream = new FileInputStream(excelFile)) {
                byteArray = IOUtils.toByteArray(inputStream);
            }
            Document body = new Document().append(TenantDefinitions.TENANT_ID, tenantId)
                    .append(TenantDefinitions.FACTORY_ID,factoryId)
                    .append(TenantDefinitions.DEPARTMENT_ID,departmentId)
                    .append(TenantDefinitions.MODULE_ID, moduleId)
                    .append("byte_stream_"+fileName, new Binary(byteArray))
                    .append("RC_Version", RC_Version_id)
                    .append("timestampSaved", new BSONTimestamp())
                    .append("SavedUserId", save_user_id);

            mongoDatabase.getCollection(AppConstants.COLLECTION_RESOURCE_DATABASE).insertOne(body);
            return body;
        }
        catch (Exception e){
            LOGGER.error(e.toString());
            return new Document();
        }

    }

    /**
     * Keeps a file as a resource: its name, bytes and MD5 hash with the tenant, factory and module it
     * belongs to, who stored it and when. Returns the stored record with its id, which it also holds
     * as text under "key"; a file that cannot be read is logged and gives an empty Document, as the
     * other saves do.
     */
    public Document insertResource(File file, String resourceName, String tenantId, String factoryId, String moduleId, String createdBy, long timestampMS) {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
            ObjectId id = new ObjectId();
            Document resource = new Document(AppConstants.BLZ_RESOURCE_ID, id).append("key", id.toHexString())
                    .append(AppConstants.BLZ_RESOURCE_NAME, resourceName).append("FileName", resourceName)
                    .append("FileContents", new Binary(bytes)).append("md5hash", org.apache.commons.codec.digest.DigestUtils.md5Hex(bytes))
                    .append(TenantDefinitions.TENANT_ID, tenantId).append(TenantDefinitions.FACTORY_ID, factoryId)
                    .append(TenantDefinitions.MODULE_ID, moduleId).append("createdBy", createdBy)
                    .append(AppConstants.ASC_TIMESTAMPMS, timestampMS);
            mongoDatabase.getCollection(AppConstants.LUMINA_COLLECTION_RESOURCE).insertOne(resource);
            return resource;
        } catch (IOException e) {
            LOGGER.error(e.toString());
            return new Document();
        }
    }

    /**
     * Overwrites the bytes under "byte_stream_" plus templateExtractedType in the first document
     * that matches tenant, factory, department and module. When no document matches, nothing is
     * created.
     */
    public void updateResourceFile(byte[] fileAsBytes, String templateExtractedType, String tenantId, String factoryId, String moduleId, String departmentId)
            throws IOException {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.COLLECTION_RESOURCE_DATABASE);
        Document updatedDocument = new Document();
        updatedDocument.append("$set", new Document()
                .append("byte_stream_"+ templateExtractedType, new Binary(fileAsBytes)));

        UpdateResult res = collection.updateOne(
                Filters.and(
                        Filters.eq(AppConstants.BLZ_TENANT_ID, tenantId),
                        Filters.eq(TenantDefinitions.FACTORY_ID, factoryId),
                        Filters.eq(AppConstants.BLZ_DEPARTMENT_ID, departmentId),
                        Filters.eq(TenantDefinitions.MODULE_ID, moduleId)
                ),
                updatedDocument
        );
        // An acknowledged write only means the server accepted it, so this line is logged even
        // when no document matched.
        if (res.wasAcknowledged())
        {
            LOGGER.info("Updated CAD File");
        }
    }

    public String convertByteStreamToExcel(String jobId){
        Document document=jobCardDAO.getJobCardById(jobId);
        // Throws NullPointerException if no job card has this id, or if the card lacks the QR-code
        // byte stream field.
        Binary byteStream=document.get("byte_stream_"+ResourceName.CAD_FILE_NAME_QR_CODE,Binary.class);
        // Excel file bytes of the job card as Base64 text
        return Base64.getEncoder().encodeToString(byteStream.getData());
    }
    public ArrayList<Document> getFileUploadHistory( String tenantId,  int limit,String factoryId, String moduleId) {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.COLLECTION_RESOURCE_DATABASE);
        Document query = new Document();
        if (tenantId != null) query.append(AppConstants.BLZ_TENANT_ID, tenantId);
        if (factoryId != null) query.append(AppConstants.BLZ_FACTORY_ID, factoryId);
        if (moduleId != null) query.append(AppConstants.BLZ_MODULE_ID, moduleId);
        // newest first; a limit of 0 gives all; the file bytes are left out
        ArrayList<Document> history = collection.find(query).sort(Sorts.descending(AppConstants.ASC_TIMESTAMPMS))
                .limit(limit).into(new ArrayList<>());
        for (Document upload : history) {
            // the names of the files uploaded (byte_stream_<name>) under "files"
            List<String> files = new ArrayList<>();
            upload.keySet().stream().filter(field -> field.startsWith("byte_stream_")).forEach(field -> files.add(field.substring(12)));
            upload.keySet().removeIf(field -> field.startsWith("byte_stream_"));
            upload.append("files", files);
        }
        return history;
    }

    public void replaceBytearrayOfJC(byte[] fileAsBytes, String version) {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.JOB_CARD_COLLECTION_RESOURCE_DATABASE);
        // The new version is "v" plus this clock reading. For example, 1234 ms gives "v1234".
        long timestamp = System.currentTimeMillis();
        Document updatedDocument = new Document();

        updatedDocument.append("$set", new Document()
                .append(JobCard.URL_VERSION, "v" + timestamp)
                .append(JobCard.FILE, new Binary(fileAsBytes)));

        // Only the job card document with the given version receives the new bytes and version.
        // Other job card documents keep their old values.
        UpdateResult res = collection.updateOne(
                Filters.and(
                        Filters.eq(AppConstants.BLZ_RESOURCE_NAME, ResourceName.JOB_CARD),
                        Filters.eq(JobCard.URL_VERSION, version)
                ),
                updatedDocument
        );

        if (res.wasAcknowledged())
        {
            LOGGER.info("Updated Job Card File");
        }
    }

    /**
     * Finds the Job Card document with the given version.
     *
     * @param version The version of the Job Card.
     * @return JobCard Document found or null.
     */
    /** the job card upload reports (jobsummaries) of the file kept under this resource code */
    public ArrayList<Document> getUploadReports(String resourceCode) {
        return mongoDatabase.getCollection("jobsummaries").find(eq("resourceCode", resourceCode)).projection(new Document("_id", 0))
                .into(new ArrayList<>());
    }

    public Document getJobCardByVersion(String version) {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.JOB_CARD_COLLECTION_RESOURCE_DATABASE);
        // The argument must include the leading "v", because stored versions are written as "v"
        // plus milliseconds.
        return collection.find(eq(JobCard.URL_VERSION, version)).first();
    }
    /**
     * Saves the new JobCard file in the database.
     *
     * @param jobCardFileBytes The bytes of the JobCard file.
     * @param resourceName The name of the resource.
     */
    public void saveNewJobCard(byte[] jobCardFileBytes, String resourceName) {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.JOB_CARD_COLLECTION_RESOURCE_DATABASE);
        long timestamp = System.currentTimeMillis();

        Document document = new Document()
                .append(AppConstants.BLZ_RESOURCE_NAME, resourceName)
                .append(JobCard.FILE, new Binary(jobCardFileBytes))
                .append(JobCard.URL_VERSION, "v" + timestamp);
        // Each call inserts a new document, so earlier versions stay in the collection beside it.
        collection.insertOne(document);
    }
    public Document getLatestJobCard() {
        MongoCollection<Document> collection = mongoDatabase.getCollection(AppConstants.JOB_CARD_COLLECTION_RESOURCE_DATABASE);
        // The descending sort compares version strings lexicographically. This ranks by time only
        // while all versions have the same digit count: "v2000" ranks above "v1999", but "v999"
        // ranks above "v1000".
        return collection.find(eq(AppConstants.BLZ_RESOURCE_NAME, ResourceName.JOB_CARD)).sort(descending(JobCard.URL_VERSION)).first();
    }
    public Optional<String> getLatestResourceId(String moduleId) {
        MongoCollection<Document> workflowEntries = mongoDatabase.getCollection(AppConstants.COLLECTION_RESOURCE_DATABASE);
        List<Document> whereQuery = new ArrayList<>();
        // The filter is fixed to tenant "demo" with null factory and department ids, for the
        // module's resources. In MongoDB, null also matches documents where those fields are absent.
        whereQuery.add(new Document(AppConstants.BLZ_TENANT_ID, "demo"));
        whereQuery.add(new Document(AppConstants.BLZ_FACTORY_ID, null));
        whereQuery.add(new Document(AppConstants.BLZ_DEPARTMENT_ID, null));
        whereQuery.add(new Document(AppConstants.BLZ_MODULE_ID, moduleId));

        Document query = new Document(AppConstants.MONGO_AND_OP, whereQuery);
        Document latestResource = workflowEntries.find(query).sort(Sorts.descending(AppConstants.ASC_TIMESTAMPMS)).first();
        // requireNonNull throws when no document matches. Because a missing id field would fail
        // earlier in toString, the returned Optional is never empty.
        Objects.requireNonNull(latestResource);
        return Optional.ofNullable(latestResource.get(AppConstants.BLZ_RESOURCE_ID, ObjectId.class).toString());
    }

}
