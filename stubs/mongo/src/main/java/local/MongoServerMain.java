/*
 * Stand-in for MongoDB: a launcher for mongo-java-server (Maven Central), which speaks the wire
 * protocol and does the storage and queries. Known gaps: $lookup whose localField runs through an
 * array of subdocuments matches nothing; non-unique indexes are accepted but not built.
 */
package local;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;
import de.bwaldvogel.mongo.MongoBackend;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.ServerVersion;
import de.bwaldvogel.mongo.backend.h2.H2Backend;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.bson.Document;
import org.bson.json.JsonReader;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Standalone mongo-java-server process.
 * args: [host] [port] [backend: memory | h2mem | h2:/path/file.mv] [version: 3.6|4.0|5.0] [import folder]
 * The import folder holds one folder per database, each with one <collection>.json per collection:
 * a JSON array of documents (MongoDB extended JSON), inserted at start as mongoimport would.
 */
public class MongoServerMain {
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 27017;
        String kind = args.length > 2 ? args[2] : "memory";
        String ver = args.length > 3 ? args[3] : "3.6";
        MongoBackend backend;
        if (kind.equals("memory")) backend = new MemoryBackend();
        else if (kind.equals("h2mem")) backend = H2Backend.inMemory();
        else if (kind.startsWith("h2:")) backend = new H2Backend(kind.substring(3));
        else throw new IllegalArgumentException("backend: " + kind);
        switch (ver) {
            case "4.0": backend.version(ServerVersion.MONGO_4_0); break;
            case "5.0": backend.version(ServerVersion.MONGO_5_0); break;
            default: backend.version(ServerVersion.MONGO_3_6);
        }
        final MongoServer server = new MongoServer(backend);
        server.bind(host, port);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.shutdown();           // closes the backend too (H2 file is committed/closed)
            System.out.println("mongo-java-server stopped");
        }));
        System.out.println("mongo-java-server " + kind + " v" + ver + " listening on " + server.getConnectionString());
        if (args.length > 4) {
            importFolder(new File(args[4]), host, port);
        }
        Thread.currentThread().join();
    }

    private static void importFolder(File folder, String host, int port) throws Exception {
        File[] dbs = folder.listFiles(File::isDirectory);
        if (dbs == null) return;
        try (MongoClient client = new MongoClient(host, port)) {
            for (File dbFolder : dbs) {
                MongoDatabase db = client.getDatabase(dbFolder.getName());
                File[] files = dbFolder.listFiles((d, n) -> n.endsWith(".json"));
                for (File f : files == null ? new File[0] : files) {
                    String json = new String(Files.readAllBytes(f.toPath()), "UTF-8");
                    // parse the array through a wrapper document, keeping extended JSON types
                    Document wrapper = new DocumentCodec().decode(new JsonReader("{\"docs\": " + json + "}"),
                            DecoderContext.builder().build());
                    List<Document> docs = new ArrayList<>();
                    for (Object o : (List<?>) wrapper.get("docs")) docs.add((Document) o);
                    String collection = f.getName().substring(0, f.getName().length() - 5);
                    if (!docs.isEmpty()) db.getCollection(collection).insertMany(docs);
                    System.out.println("imported " + docs.size() + " into " + db.getName() + "." + collection);
                }
            }
        }
    }
}
