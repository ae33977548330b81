package com.solrizo.blz.actors;

import static com.solrizo.blz.actors.ActorEventMessages.ACTOR_TYPE_FACTORY_MANAGER_ACTOR;

public class ActorSupport {

    /**
     * Every path is under the user guardian of a system named application.
     */
    public static String baseUrl = "akka://application/user/";

    public static String getActorUrlForFactoryTenant(String actorName, String tenant, String factory) {
        // Children of the factory manager are named name-tenant-factory, for example
        // jobActor-t1-f2; a null tenant or factory throws.
        return baseUrl+ACTOR_TYPE_FACTORY_MANAGER_ACTOR+"/"+actorName+"-"+tenant.toString()+"-"+factory.toString();
    }

    public static String getActorAbsolutePath(String actorName) {
        return baseUrl+actorName;
    }


}
