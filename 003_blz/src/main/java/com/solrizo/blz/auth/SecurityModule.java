package com.solrizo.blz.auth;

import com.google.inject.AbstractModule;
import com.mongodb.MongoClient;
import com.nimbusds.jose.JWSAlgorithm;
import com.solrizo.blz.data.AppConstants;
import com.solrizo.blz.data.Mongo;

import javax.inject.Inject;
import javax.inject.Provider;

import org.pac4j.core.authorization.authorizer.RequireAnyRoleAuthorizer;
import org.pac4j.core.client.Clients;
import org.pac4j.core.config.Config;
import org.pac4j.core.credentials.password.BasicSaltedSha512PasswordEncoder;
import org.pac4j.core.credentials.password.PasswordEncoder;
import org.pac4j.http.client.direct.DirectFormClient;
import org.pac4j.http.client.direct.HeaderClient;
import org.pac4j.jwt.config.signature.SecretSignatureConfiguration;
import org.pac4j.jwt.credentials.authenticator.JwtAuthenticator;
import org.pac4j.play.ApplicationLogoutController;
import org.pac4j.play.http.DefaultHttpActionAdapter;
import org.pac4j.play.store.PlayCacheSessionStore;
import org.pac4j.play.store.PlaySessionStore;

import play.Logger;
import util.Configurations;

/**
 * Guice module for the PAC4J security bindings.
 *
 */
public class SecurityModule extends AbstractModule {
	
	/**
	 * Public and static, so any class on the classpath can read this value. Renaming it or
	 * changing its value affects every reader at once.
	 */
	public static final String JWS_SALT = "<JWS_SALT>";
	/**
	 * Public and static like JWS_SALT. It is kept separate from that field, so the two values can
	 * differ.
	 */
	public static final String JWE_SALT = "<JWE_SALT>";
	/**
	 * Private, unlike the two salts above, so only this class can read the password salt.
	 */
	private static final String PWD_SALT = "<PWD_SALT>";
	
	/**
	 * Mutable public static, so it is shared by every SecurityModule and ConfigProvider in the
	 * JVM, and it can be reassigned at any time from anywhere. It signs the JWTs that
	 * AuthController hands out and checks those that the HeaderClient receives. Its secret is the
	 * setting auth.jws-secret: HS256 wants a secret of 32 bytes at least, which JWS_SALT is not.
	 */
	public static SecretSignatureConfiguration secretSignatureConfiguration =
			new SecretSignatureConfiguration(Configurations.getJwsSecret(), JWSAlgorithm.HS256);
	
    /**
     * Mutable public static, shared across the JVM: the salted SHA-512 encoder of the users'
     * passwords. A reader has to tolerate a value that can change between reads.
     */
    public static PasswordEncoder passwordEncoder = new BasicSaltedSha512PasswordEncoder(PWD_SALT);
    
    public SecurityModule() {
    }

    /**
     * Guice calls configure once, when the module is installed.
     */
    protected void configure() {
        Logger.info("Binding the pac4j security configuration");
        bind(PlaySessionStore.class).to(PlayCacheSessionStore.class);
        bind(Config.class).toProvider(ConfigProvider.class).asEagerSingleton();
        bind(ApplicationLogoutController.class);
    }

    /**
     * Establish security config.
     */
    public static class ConfigProvider implements Provider<Config> {
        
        @Inject
        private Mongo mongo;

        @Inject
        private PlaySessionStore playSessionStore;

        /**
         * A form (username, password) checked against the users in Mongo, and a JWT in the
         * Authorization header ("Bearer <token>").
         */
        public Config get() {
            Logger.info("Building the pac4j clients");
            MongoClient mongoClient = mongo.mongoClient;
            MongoPAC4JAuthenticator authenticator = new MongoPAC4JAuthenticator(mongoClient, Configurations.getDatabaseName(), passwordEncoder);
            authenticator.setUsersCollection(AppConstants.USER_COLLECTION_RESOURCE_DATABASE);
            authenticator.setUsernameAttribute("emailId");
            authenticator.profileCollection = Configurations.getProfileCollection();
            authenticator.setSessionTimeout(Configurations.getSessionTimeout());
            DirectFormClient formClient = new DirectFormClient(authenticator);

            JwtAuthenticator jwtAuthenticator = new JwtAuthenticator();
            jwtAuthenticator.addSignatureConfiguration(secretSignatureConfiguration);
            HeaderClient headerClient = new HeaderClient("Authorization", "Bearer ", jwtAuthenticator);

            Clients clients = new Clients(formClient, headerClient);
            Config config = new Config(clients);
            config.addAuthorizer("admin", new RequireAnyRoleAuthorizer<>("ROLE_ADMIN"));
            config.setHttpActionAdapter(new DefaultHttpActionAdapter());
            config.setSessionStore(playSessionStore);
            return config;
        }

    }

}
