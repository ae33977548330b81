package com.solrizo.blz.actors;

import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;
import org.bson.Document;

/**
 * The actors' object settings of application.conf, as documents.
 */
public final class Configuration {

    private Configuration() {
    }

    /** the object setting at the path, or null when there is none */
    public static Document getObjectConfig(Object path) {
        com.typesafe.config.Config config = ConfigFactory.load();
        return config.hasPath(path.toString())
                ? Document.parse(config.getObject(path.toString()).render(ConfigRenderOptions.concise())) : null;
    }
}
