package com.solrizo.blz.services.nirmaana;

/**
 * Field names and formats of the plan merge: the rows of an uploaded plan (upper-case keys), the
 * stored plan rows and their job cards.
 */
public final class BLZConstants {

    private BLZConstants() {
    }

    public static final String ID = "id";
    public static final String APP_ID = "appId";
    public static final String ORG_ID = "orgId";

    /** the job card and the sequence of an uploaded row, matched with a plan row's jobCardId and sequenceId */
    public static final String JOB_CARD_ID = "JOB_CARD_ID";
    public static final String SEQUENCE_ID = "SEQUENCE_ID";
    public static final String PLANNED_START = "PLANNED_START";
    public static final String PLANNED_COMPLETION_DATE = "PLANNED_COMPLETION_DATE";
    public static final String ROUTINGSTATUS = "ROUTING_STATUS";
    /** the system's remark on a row: Active, or Inactive with the time it went */
    public static final String ATTR_SYSTEM_REMARKS_TAG = "SYSTEM_REMARKS";
    /** the fields a merge never overwrites: those that identify the row */
    public static final String[] DELETE_ONLY_PROPERTIES = {ID, APP_ID, ORG_ID, "jobCardId", "sequenceId"};

    /** a job card's state (DELETED for one that is gone) and its plan tags */
    public static final String JOB_CARD_STATE = "state";
    public static final String JOB_CARD_TAGS = "planTags";
    /** the planTagName of the start, end and remarks tags, and the tag fields that hold their values */
    public static final String JOB_CARD_START_TAG = "START";
    public static final String JOB_CARD_END_TAG = "END";
    public static final String JOB_CARD_REMARKS_TAG = "REMARKS";
    public static final String JOB_CARD_PLAN_START = "planStart";
    public static final String JOB_CARD_PLAN_END = "planEnd";
    /** the job card's own fields that take the start and end tags' values */
    public static final String JOB_CARD_START = "jobCardStart";
    public static final String JOB_CARD_END = "jobCardEnd";

    /** the dates of the rows, e.g. 2024-01-05T08:30:00.000Z */
    public static final String BLZ_UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
}
