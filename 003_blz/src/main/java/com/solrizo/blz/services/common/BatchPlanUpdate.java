package com.solrizo.blz.services.common;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

/**
 * A batch of plan updates for the planning actor: the header (its schema name) and the plans, each
 * with its plan items.
 */
public final class BatchPlanUpdate {
    public final Document header;
    public final List<Document> plans;

    private BatchPlanUpdate(Document header, List<Document> plans) {
        this.header = header;
        this.plans = plans;
    }

    public static BatchPlanUpdate buildBatchUpdates(Document header, ArrayList<Document> plans) {
        return new BatchPlanUpdate(header, new ArrayList<>(plans));
    }
}
