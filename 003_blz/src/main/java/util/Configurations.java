package util;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigObject;

/**
 * Static access to application.conf for the code that reads settings outside injection.
 */
public class Configurations {

    private static Config config() {
        return ConfigFactory.load();
    }

    private static String string(String path) {
        return config().hasPath(path) ? config().getString(path) : null;
    }

    /** A full connection string; when empty, the server setting is used. */
    public static String getMongoConnection() {
        return string("mongo.connection");
    }

    public static String getMongoServer() {
        return string("mongo.server");
    }

    public static String getDatabaseName() {
        return string("mongo.database");
    }

    /** The collection of the users' profiles, in the database above. */
    public static String getProfileCollection() {
        return string("auth.profile-collection");
    }

    /** Minutes until a sign-in expires. */
    public static int getSessionTimeout() {
        return config().getInt("auth.session-timeout-minutes");
    }

    /** The secret that signs the JWTs; HS256 wants at least 32 bytes. */
    public static String getJwsSecret() {
        return string("auth.jws-secret");
    }

    /** The most rows a worksheet takes. */
    public static int getWorksheetRowLimit() {
        return config().getInt("worksheet.row-limit");
    }

    public static java.util.List<String> stringList(String path) {
        return config().getStringList(path);
    }

    public static ConfigObject singleObject(String path) {
        return config().getObject(path);
    }
}
