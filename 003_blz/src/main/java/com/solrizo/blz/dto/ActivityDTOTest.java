/*
 * Exercises ActivityDTO's JSON mapping by printing results instead of asserting on them. One test
 * builds a DTO with only an ET duration set and serializes it. The other reads a fixed snake_case
 * document into the DTO and writes it back out.
 */
package com.solrizo.blz.dto;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.time.Duration;
import org.junit.Test;
import play.libs.Json;

public class ActivityDTOTest {

    /**
     * This plain mapper only parses the test string into a tree. Binding to the DTO goes through
     * Play's mapper, so that mapper's configuration applies.
     */
    ObjectMapper om= new ObjectMapper();

    @Test
    public void testActivitySerialization() {
        ActivityDTO activityDTO = new ActivityDTO();
        activityDTO.currentActivity = new ActivityDTO.CurrentActivity();
        activityDTO.currentActivity.activity = new ActivityDTO.Activity();
        // Only this field is set, so the printed JSON shows the duration encoder's output while
        // every other field stays null.
        activityDTO.currentActivity.activity.etDuration = Duration.ofSeconds(3017091);
        JsonNode joined = Json.toJson(activityDTO);
        System.out.println(joined);
    }

    @Test
    public void testActivityDeserialization() throws Exception {
        String json = "{\"current_activity\":{\"activity\":{\"button_type\":\"ET\",\"team\":null,\"shift\":null,\"start_time\":[\"2019-09-15\",\"09:46:19\",\"167000001\"],\"complete_time\":null,\"create_time\":\"2019-09-15T09:46:19.167999899Z\",\"status\":\"Completed\",\"epfno\":\"EMP001\",\"epf_key\":\"EMP001:58540\",\"authorizedByEpfno\":\"EMP002\",\"et_duration\":3017091,\"reason_list\":[\"Test\",\"Test1\"],\"planed_ot\":true,\"unPlaned_ot\":false,\"group\":\"All\",\"name\":\"Sample Employee\",\"role\":\"Supervisor\"},\"tenant_id\":\"00000000-0000-0000-0000-000000000001\",\"factory_id\":\"00000000-0000-0000-0000-000000000002\",\"department\":\"00000000-0000-0000-0000-000000000003\",\"module_id\":[\"00000000-0000-0000-0000-000000000004\"],\"jobID\":\"00000000-0000-0000-0000-000000000005\",\"job_function\":\"Save\"}}";
        JsonNode jsonNode = om.readTree(json);
        ObjectMapper mapper = Json.mapper();
        // Parsing and binding are done as separate steps. A value that cannot be bound to its
        // field throws here and fails the test.
        ActivityDTO readValue = mapper.treeToValue(jsonNode, ActivityDTO.class);
        System.out.println(jsonNode);
        System.out.println(mapper.writeValueAsString(readValue));
    }
}
