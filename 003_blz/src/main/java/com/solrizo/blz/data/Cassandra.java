/*
 * Opens one Cassandra session when the singleton is injected and keeps it for its life. The
 * contact point comes from configuration, then the environment, then localhost.
 */
package com.solrizo.blz.data;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;
import play.Configuration;
import play.Logger;

@Singleton
public class Cassandra {

    private Session session;

    @Inject
    public Cassandra(Configuration conf) {
        Cluster cluster = null;
        try {
            String contactPoint = conf.getString("cassandra.contact-point");
            // Configuration wins over CASSANDRA_CONTACT_POINT, and localhost is used only when
            // both are absent.
            if(contactPoint == null) {
                String env_cp = System.getenv("CASSANDRA_CONTACT_POINT");
                if(env_cp == null) {
                    contactPoint = "localhost";
                } else {
                    contactPoint = env_cp;
                }
            }

            Logger.info("Connecting to {}", contactPoint);
            Configuration credentials = conf.getConfig("credentials");
            // With a credentials section present, its username and password are sent; otherwise
            // the cluster is built without authentication.
            if (credentials != null) {
                cluster = Cluster.builder()
                        .withCredentials(credentials.getString("username"), credentials.getString("password"))
                        .addContactPoint(contactPoint)
                        .build();
            } else {
                cluster = Cluster.builder().addContactPoint(contactPoint)
                        .build();
            }
            Logger.debug("Initialized Cassandra client");
            session = cluster.connect();
        } catch (Exception e) {
            Logger.error("initialize", e);
            // A failed build or connect is only logged: session stays null, so getSession then
            // returns null.
            if (cluster != null) {
                cluster.close();
            }
        }
    }

    public void close() {
        if (session != null) {
            // Closing the cluster also closes the session it opened.
            session.getCluster().close();
        }
    }

    public Session getSession() {
        return session;
    }
}
