/*
 * Builds the application's MongoDB client when first injected, from the configured connection
 * string or else the server setting, then opens the configured database. Indexes are ensured on
 * employees, dcs, thumbnails, audits, styles and communication. Only then is the database put into
 * Play's cache under "db", where the DAOs' Cache.get("db") calls read it. Every client, including
 * those connect opens for other servers, uses one codec registry with driver defaults, a LocalDate
 * codec and automatic POJO codecs. mongoClose shuts the main client and every client connect has
 * kept.
 */
package com.solrizo.blz.data;

import static org.bson.codecs.configuration.CodecRegistries.fromProviders;
import static org.bson.codecs.configuration.CodecRegistries.fromRegistries;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.text.CaseUtils;
import com.solrizo.blz.models.codec.LocalDateCodecWithEmptyStringProvider;
import com.solrizo.blz.models.codec.UseBsonCodecConvention;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.codecs.pojo.ClassModelBuilder;
import org.bson.codecs.pojo.Convention;
import org.bson.codecs.pojo.Conventions;
import org.bson.codecs.pojo.PojoCodecProvider;
import org.bson.codecs.pojo.PropertyModelBuilder;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientOptions.Builder;
import com.mongodb.MongoClientURI;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.Indexes;

import play.Logger;
import play.cache.CacheApi;
import util.Configurations;

@Singleton
public class Mongo {

    /**
     * Public and set once in the constructor; db is also what getDatabase returns and what the
     * cache holds.
     */
    public MongoClient mongoClient;
    public com.mongodb.client.MongoDatabase db;

    @Inject
    public Mongo(CacheApi cache) {
        MongoClientURI uri = null;
        if (Configurations.getMongoConnection() != null && !Configurations.getMongoConnection().isEmpty()) {
            uri = new MongoClientURI(Configurations.getMongoConnection(), getConnectionOptionBuilder());
        }
        else {
            uri = new MongoClientURI(Configurations.getMongoServer(), getConnectionOptionBuilder());
        }
        mongoClient = new com.mongodb.MongoClient(uri);
        db = mongoClient.getDatabase(Configurations.getDatabaseName());

        Logger.info(""+db.toString());

        // A failed index build closes the client before rethrowing, so no connection pool stays
        // open and the cache never receives a database.
        try {
            this.createIndices();
        } catch (RuntimeException e) {
            mongoClient.close();
            throw e;
        }

        // Stored only after the indexes exist, so code reading "db" from the cache gets a database
        // whose indexes are in place.
        cache.set("db", db);

    }

    /**
     * createIndex does nothing when an identical index exists, so this runs at every start. An
     * existing index with the same keys but other options, or duplicate data under a unique index,
     * makes it throw.
     */
    private void createIndices() {
        com.mongodb.client.MongoCollection<org.bson.Document> employes = db.getCollection("employees");
        com.mongodb.client.MongoCollection<org.bson.Document> dc = db.getCollection("dcs");


        // (employee.userId) field entry should be unique
        employes.createIndex(Indexes.ascending("userId"), new IndexOptions().unique(true));

        employes.createIndex(Indexes.ascending("buCodes"),
                new IndexOptions().unique(false));

        // index for (filtered) DC's records
        // no need to apply a uniq cons
        dc.createIndex(Indexes.ascending("buCode",
                "buCode",
                "workflow.status"),
                new IndexOptions().unique(false));


        com.mongodb.client.MongoCollection<org.bson.Document> thumbnails = db.getCollection("thumbnails");


        thumbnails.createIndex(Indexes.ascending("refWebResourceId"), new IndexOptions().unique(true));



        // Repeats the index above; the server treats it as already present.
        thumbnails.createIndex(Indexes.ascending("refWebResourceId"), new IndexOptions().unique(true));

        com.mongodb.client.MongoCollection<org.bson.Document> audits =       db.getCollection("audits");

        // Queries that filter or sort on lastUpdate, alone or followed by the next keys in this
        // order, can use this index.
        audits.createIndex(Indexes.ascending("lastUpdate",
                "id",
                "cfm.id",
                "cfmStage.id",
                "action.id"),
                new IndexOptions().unique(false));


        com.mongodb.client.MongoCollection<org.bson.Document> styles =       db.getCollection("styles");

        // Both keys descending; owner leads here and in the index below.
        styles.createIndex(Indexes.descending(
                FieldNameAliases.COSTING_PROFILE_OWNER,
                FieldNameAliases.COSTING_PROFILE_CREATED),
                new IndexOptions().unique(false));


        styles.createIndex(Indexes.ascending(Arrays.asList(
                FieldNameAliases.COSTING_PROFILE_OWNER,
                FieldNameAliases.COSTING_PROFILE_COLOR_WAYS,
                FieldNameAliases.COSTING_PROFILE_CREATED)),
                new IndexOptions().unique(false));

        // hashed indexes cannot be unique
        styles.createIndex(Indexes.hashed("customer"),new IndexOptions().unique(false));

        com.mongodb.client.MongoCollection<org.bson.Document> communication =       db.getCollection("communication");

        // Unique over the three fields together, so a second document with the same styleId,
        // userId and created is rejected. Documents lacking them count as nulls, so only one such
        // document can exist.
        communication.createIndex(Indexes.ascending("styleId",
                "userId",
                "created"),new IndexOptions().unique(true));

    }

    /** the clients of the other Mongos that the dashboards read, by connection url */
    private final java.util.Map<String, MongoClient> otherClients = new java.util.concurrent.ConcurrentHashMap<>();

    /** the database dbName of another Mongo, by its connection url (one client a url, kept) */
    public com.mongodb.client.MongoDatabase connect(String url, String dbName) {
        // computeIfAbsent on a concurrent map creates at most one client per url, even with
        // concurrent callers, and keeps it until mongoClose. Two calls with the same url and
        // different dbName share one client.
        return otherClients.computeIfAbsent(url, u -> new MongoClient(new MongoClientURI(u, getConnectionOptionBuilder()))).getDatabase(dbName);
    }

    public com.mongodb.client.MongoDatabase getDatabase() {
        return db;
    }

    public void mongoClose() {
        mongoClient.close();
        // Also closes every client that connect opened.
        otherClients.values().forEach(MongoClient::close);
    }

    /**
     * Codec lookup order: driver defaults first, then the LocalDate codec, then automatic POJO
     * codecs using the annotation, snake-case and @UseBsonCodec conventions.
     */
    private CodecRegistry pojoCodecRegistry() {
        Convention[] customConventions = new Convention[]{
                Conventions.ANNOTATION_CONVENTION,
                new SnakeCaseConvention(),
                new UseBsonCodecConvention()
        };

        CodecRegistry codecRegistry = fromRegistries(MongoClient.getDefaultCodecRegistry(),
                fromProviders(new LocalDateCodecWithEmptyStringProvider()),
                fromProviders(PojoCodecProvider.builder()
                        .automatic(true)
                        .conventions(Arrays.asList(customConventions))
                        .build()));
        return codecRegistry;
    }

    private Builder getConnectionOptionBuilder() {
        Builder builder = MongoClientOptions.builder();
        // The main client and the clients from connect all get the same registry through this
        // builder.
        return builder.codecRegistry(pojoCodecRegistry());
    }

    private static String snakeCaseConversion(String fieldName) {
        // Splits on underscores and joins in camel case with a lower-case start, lowering the
        // rest, so "with_sample" gives "withSample". The replaceAll then removes text up to a '/'
        // written between single quotes.
        return CaseUtils.toCamelCase(fieldName, false, new char[]{'_'})
                .replaceAll(".*'/'", "");
    }

    public static class SnakeCaseConvention implements Convention {
        @Override
        public void apply(ClassModelBuilder<?> classModelBuilder) {
            // Each property keeps its name; only its accessor is replaced, built from the
            // converted name, the class type, a new default POJO provider and the original name.
            for (PropertyModelBuilder<?> b: classModelBuilder.getPropertyModelBuilders()) {
                String replacedValue = Mongo.snakeCaseConversion(b.getName());
                b.propertyAccessor(new MultiTypePropertyAccessor(replacedValue, classModelBuilder.getType(), PojoCodecProvider.builder().build(), b.getName()));
            }
        }
    }
}
