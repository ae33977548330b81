package com.solrizo.blz.auth;

import com.google.inject.AbstractModule;
import com.solrizo.blz.data.Mongo;

import javax.inject.Inject;

import org.pac4j.core.config.Config;
import org.pac4j.core.credentials.password.PasswordEncoder;
import org.pac4j.jwt.config.signature.SecretSignatureConfiguration;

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
	 * JVM. It is null until some class assigns it, and it can be reassigned at any time from
	 * anywhere.
	 */
	public static SecretSignatureConfiguration secretSignatureConfiguration;
	
    /**
     * Mutable public static, shared across the JVM and null until assigned. Any reader has to
     * tolerate null and a value that can change between reads.
     */
    public static PasswordEncoder passwordEncoder;
    
    /**
     * Throws java.lang.Error unconditionally. Any Guice injector that installs this module fails
     * while building the module object, before configure is reached, so none of the module's
     * bindings ever take effect.
     */
    public SecurityModule() {
        throw new Error("Unresolved compilation problems: \n"
            + "\tThe import com.nimbusds cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import org.pac4j cannot be resolved\n"
            + "\tThe import play cannot be resolved\n"
            + "\tThe import util cannot be resolved\n"
            + "\tSecretSignatureConfiguration cannot be resolved to a type\n"
            + "\tSecretSignatureConfiguration cannot be resolved to a type\n"
            + "\tJWSAlgorithm cannot be resolved to a variable\n"
            + "\tPasswordEncoder cannot be resolved to a type\n"
            + "\tBasicSaltedSha512PasswordEncoder cannot be resolved to a type\n"
            + "\tLogger cannot be resolved\n"
            + "\tThe method bind(Class<PlaySessionStore>) from the type AbstractModule refers to the missing type PlaySessionStore\n"
            + "\tPlaySessionStore cannot be resolved to a type\n"
            + "\tPlayCacheStore cannot be resolved to a type\n"
            + "\tThe method bind(Class<Config>) from the type AbstractModule refers to the missing type Config\n"
            + "\tConfig cannot be resolved to a type\n"
            + "\tThe method bind(Class<ApplicationLogoutController>) from the type AbstractModule refers to the missing type ApplicationLogoutController\n"
            + "\tApplicationLogoutController cannot be resolved to a type\n"
            + "\tConfig cannot be resolved to a type\n"
            + "\tConfig cannot be resolved to a type\n"
            + "\tLogger cannot be resolved\n"
            + "\tMongoClient cannot be resolved to a type\n"
            + "\tPasswordEncoder cannot be resolved to a type\n"
            + "\tConfigurations cannot be resolved\n"
            + "\tConfigurations cannot be resolved\n"
            + "\tConfigurations cannot be resolved\n"
            + "\tDirectFormClient cannot be resolved to a type\n"
            + "\tDirectFormClient cannot be resolved to a type\n"
            + "\tJwtAuthenticator cannot be resolved to a type\n"
            + "\tJwtAuthenticator cannot be resolved to a type\n"
            + "\tSecretSignatureConfiguration cannot be resolved to a type\n"
            + "\tHeaderClient cannot be resolved to a type\n"
            + "\tHeaderClient cannot be resolved to a type\n"
            + "\tClients cannot be resolved to a type\n"
            + "\tClients cannot be resolved to a type\n"
            + "\tConfig cannot be resolved to a type\n"
            + "\tConfig cannot be resolved to a type\n"
            + "\tRequireAnyRoleAuthorizer cannot be resolved to a type\n"
            + "\tDefaultHttpActionAdapter cannot be resolved to a type\n"
        );
    }

    /**
     * Establish security config.
     */
    public static class ConfigProvider {
        
        /**
         * Field injection runs only after construction succeeds. Because the constructor below
         * always throws, this field is never populated.
         */
        @Inject
        private Mongo mongo;
        
        /**
         * Always throws, so Guice can never create a ConfigProvider. Any binding that routes
         * Config through this class fails at injection time.
         */
        public ConfigProvider() {
            throw new Error("Unresolved compilation problems: \n"
                + "\tThe import com.nimbusds cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import org.pac4j cannot be resolved\n"
                + "\tThe import play cannot be resolved\n"
                + "\tThe import util cannot be resolved\n"
                + "\tSecretSignatureConfiguration cannot be resolved to a type\n"
                + "\tSecretSignatureConfiguration cannot be resolved to a type\n"
                + "\tJWSAlgorithm cannot be resolved to a variable\n"
                + "\tPasswordEncoder cannot be resolved to a type\n"
                + "\tBasicSaltedSha512PasswordEncoder cannot be resolved to a type\n"
                + "\tLogger cannot be resolved\n"
                + "\tThe method bind(Class<PlaySessionStore>) from the type AbstractModule refers to the missing type PlaySessionStore\n"
                + "\tPlaySessionStore cannot be resolved to a type\n"
                + "\tPlayCacheStore cannot be resolved to a type\n"
                + "\tThe method bind(Class<Config>) from the type AbstractModule refers to the missing type Config\n"
                + "\tConfig cannot be resolved to a type\n"
                + "\tThe method bind(Class<ApplicationLogoutController>) from the type AbstractModule refers to the missing type ApplicationLogoutController\n"
                + "\tApplicationLogoutController cannot be resolved to a type\n"
                + "\tConfig cannot be resolved to a type\n"
                + "\tConfig cannot be resolved to a type\n"
                + "\tLogger cannot be resolved\n"
                + "\tMongoClient cannot be resolved to a type\n"
                + "\tPasswordEncoder cannot be resolved to a type\n"
                + "\tConfigurations cannot be resolved\n"
                + "\tConfigurations cannot be resolved\n"
                + "\tConfigurations cannot be resolved\n"
                + "\tDirectFormClient cannot be resolved to a type\n"
                + "\tDirectFormClient cannot be resolved to a type\n"
                + "\tJwtAuthenticator cannot be resolved to a type\n"
                + "\tJwtAuthenticator cannot be resolved to a type\n"
                + "\tSecretSignatureConfiguration cannot be resolved to a type\n"
                + "\tHeaderClient cannot be resolved to a type\n"
                + "\tHeaderClient cannot be resolved to a type\n"
                + "\tClients cannot be resolved to a type\n"
                + "\tClients cannot be resolved to a type\n"
                + "\tConfig cannot be resolved to a type\n"
                + "\tConfig cannot be resolved to a type\n"
                + "\tRequireAnyRoleAuthorizer cannot be resolved to a type\n"
                + "\tDefaultHttpActionAdapter cannot be resolved to a type\n"
            );
        }

        /**
         * Declared to produce the security Config but always throws, so it never returns a Config
         * and never returns null. Callers receive an Error, not a checked exception.
         */
        public Config get() {
            throw new Error("Unresolved compilation problems: \n"
                + "\tConfig cannot be resolved to a type\n"
                + "\tLogger cannot be resolved\n"
                + "\tMongoClient cannot be resolved to a type\n"
                + "\tPasswordEncoder cannot be resolved to a type\n"
                + "\tConfigurations cannot be resolved\n"
                + "\tConfigurations cannot be resolved\n"
                + "\tConfigurations cannot be resolved\n"
                + "\tDirectFormClient cannot be resolved to a type\n"
                + "\tDirectFormClient cannot be resolved to a type\n"
                + "\tJwtAuthenticator cannot be resolved to a type\n"
                + "\tJwtAuthenticator cannot be resolved to a type\n"
                + "\tSecretSignatureConfiguration cannot be resolved to a type\n"
                + "\tHeaderClient cannot be resolved to a type\n"
                + "\tHeaderClient cannot be resolved to a type\n"
                + "\tClients cannot be resolved to a type\n"
                + "\tClients cannot be resolved to a type\n"
                + "\tConfig cannot be resolved to a type\n"
                + "\tConfig cannot be resolved to a type\n"
                + "\tRequireAnyRoleAuthorizer cannot be resolved to a type\n"
                + "\tDefaultHttpActionAdapter cannot be resolved to a type\n"
            );
        }

    }

    /**
     * Guice calls configure once, when the module is installed. It throws unconditionally, so no
     * bindings are registered, and the injector creation that installs this module fails with the
     * Error.
     */
    protected void configure() {
        throw new Error("Unresolved compilation problems: \n"
            + "\tLogger cannot be resolved\n"
            + "\tThe method bind(Class<PlaySessionStore>) from the type AbstractModule refers to the missing type PlaySessionStore\n"
            + "\tPlaySessionStore cannot be resolved to a type\n"
            + "\tPlayCacheStore cannot be resolved to a type\n"
            + "\tThe method bind(Class<Config>) from the type AbstractModule refers to the missing type Config\n"
            + "\tConfig cannot be resolved to a type\n"
            + "\tThe method bind(Class<ApplicationLogoutController>) from the type AbstractModule refers to the missing type ApplicationLogoutController\n"
            + "\tApplicationLogoutController cannot be resolved to a type\n"
        );
    }

}
