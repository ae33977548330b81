/*
 * Defines the messages that dashboard actors pass around. Nearly every nested class extends
 * DashboardMessage, which carries a type label plus the tenant and factory the message belongs to.
 * Each subclass hands its label up to the base constructor, either as a string literal or as its
 * own private static type field, and adds a topic and a payload: plain strings, BSON Documents,
 * Jackson JsonNode trees, TaskProfile objects or lists of these. Some messages are filled in after
 * construction through setters (setDbId, setData, setEventName, setJob_id). Notification wraps a
 * row in UpdateRowDoc, which turns a BSON Document into a JsonNode.
 */
package com.solrizo.blz.actors.protocols;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.data.dashboard.models.TaskProfile;
import org.bson.Document;
import org.bson.types.ObjectId;
import play.libs.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no state of its own and only groups the nested message classes, so they share one
 * namespace and can reach each other's private members.
 */
public class DashboardProtocol {

    /**
     * Root of the message hierarchy. Its constructor is private, so only classes nested in
     * DashboardProtocol can extend it. Java lets nested classes of one top-level class use each
     * other's private members, so every subclass here can call super.
     */
    public static class DashboardMessage {
        /**
         * Label telling message kinds apart, set once by the subclass constructor, e.g.
         * JOB_ACTIVITY_UPDATE for JobEvent.
         */
        public String type;
        public String tenant;
        public String factory;
        private DashboardMessage(String _type, String _tenant, String _factory) {
            this.type = _type;
            this.tenant = _tenant;
            this.factory = _factory;
        }
    }

    public static class JobEvent extends DashboardMessage {
        /**
         * Static label passed to super. Inside this class body the name type refers to this static
         * field, not to the inherited instance field.
         */
        private static String type = "JOB_ACTIVITY_UPDATE";
        public String topic;
        public String jobFunction;
        public String action;
        public String event_id;
        /**
         * Parameter order differs from field order: _event_id comes fourth, before _jobFunction,
         * so callers must match this order.
         */
        public JobEvent(String _tenant, String _factory, String _topic, String _event_id,  String _jobFunction, String _action) {
            super(type, _tenant, _factory);
            this.event_id = _event_id;
            this. topic = _topic;
            this.jobFunction = _jobFunction;
            this.action =  _action;
        }

    }

    public static class PlanUploadEvent extends DashboardMessage {
        private static String type = "PLAN_UPLOAD_EVENT";
        public String topic;
        public String jobFunction;
        public String activityId;
        public Long uploadTime;
        /**
         * Arguments go topic, activity id, job function, then upload time. The time is a boxed
         * Long, so it may be null.
         */
        public PlanUploadEvent(String _tenant, String _factory, String _topic, String _activityId, String _jobFunction,  Long _uploadTime) {
            super(type, _tenant, _factory);
            this.activityId = _activityId;
            this. topic = _topic;
            this.jobFunction = _jobFunction;
            this.uploadTime =  _uploadTime;
        }
    }

    public static class JobUpdateEvent extends DashboardMessage {
        public String topic;
        public String jobUpdateId;
        private static String type = "JOB_UPDATE_EVENT";
        /**
         * Carries only the id of a job update under a topic, not the update's content.
         */
        public JobUpdateEvent(String _tenant, String _factory, String _topic, String _jobUpdateId) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.jobUpdateId = _jobUpdateId;
        }
    }

    public static class SewingRowToUpdate extends DashboardMessage {
        public String topic;
        public String _id;
        public String station_name;
        private static String type = "ROW_UPDATE";
        /**
         * The job id argument is stored in the field named _id, next to the station name it
         * belongs to.
         */
        public SewingRowToUpdate(String _tenant, String _factory, String _topic, String _job_id, String _station_name) {
            super(type, _tenant, _factory);
            this._id = _job_id;
            this.topic = _topic;
            this.station_name = _station_name;
        }
    }

    public static class JobUpdateFinish extends DashboardMessage {
        public FlowEvent event;
        /**
         * Wraps a FlowEvent under the label PROCESS_MSG and copies its tenant and factory. A null
         * argument throws NullPointerException when its tenant is read, before any field is set.
         */
        public JobUpdateFinish(FlowEvent _evntActivity) {
            super("PROCESS_MSG", _evntActivity.tenant, _evntActivity.factory);
            event = _evntActivity;
        }

    }

    public static final class UnSubscribe extends DashboardMessage {
        private static String type = "UNSUBSCRIBE";
        /**
         * The caller chooses the label through _type. The class is final, so it cannot be extended
         * further.
         */
        public UnSubscribe(String _type, String _tenant, String _factory) {
            super(_type, _tenant, _factory);
        }
    }

    public static class GlobalEvent extends DashboardMessage {
        private static String type = "GLOBAL_EVENT";
        /**
         * Every instance starts with data_type "bus-data". The field is public, so a holder can
         * still change it.
         */
        public String data_type = "bus-data";
        public String topic;
        /**
         * Typed as Object, so any payload fits and the receiver must cast it.
         */
        public Object data;
        /**
         * The payload comes before the topic here, unlike most constructors in this file.
         */
        public GlobalEvent(String _tenant, String _factory, Object _data, String _topic) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.data = _data;
        }

    }

    public static class FactoryDashboardUpdate extends DashboardMessage {
        private static String type = "DB_UPDATE";
        /**
         * Same default "bus-data" as GlobalEvent, set per instance.
         */
        public String data_type = "bus-data";
        public String topic;
        public String jobFunction;
        public String action;
        public FactoryDashboardUpdate(String _tenant, String _factory, String _topic, String _jobFunction, String _action) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.jobFunction = _jobFunction;
            this.action = _action;
        }

    }
    public static class FlowEvent extends DashboardMessage {
        /**
         * FlowEvent, JobEvent and FlowUpdate all use JOB_ACTIVITY_UPDATE, so the label alone does
         * not tell them apart.
         */
        private static String type = "JOB_ACTIVITY_UPDATE";
        public String topic;
        public String jobFunction;
        public String action;
        public Long datetime;
        public TaskProfile taskProfile;
        /**
         * A primitive boolean, so it is always true or false, never null.
         */
        public boolean delay;
        /**
         * A boxed Double, so it may be null.
         */
        public Double wfp_id;
        /**
         * The TaskProfile comes before the job function in the arguments, while the time comes
         * after the action.
         */
        public FlowEvent(String _tenant, String _factory, String _topic, TaskProfile _task_profile, String _jobFunction, String _action, Long _datetime, boolean _delay, Double _wfp_id) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.jobFunction = _jobFunction;
            this.action = _action;
            this.datetime = _datetime;
            this.taskProfile = _task_profile;
            this.delay = _delay;
            this.wfp_id = _wfp_id;
        }

    }
    /**
     * Same label and most fields as FlowEvent, but it carries a job id in place of the time and
     * delay flag.
     */
    public static class FlowUpdate extends DashboardMessage {
        private static String type = "JOB_ACTIVITY_UPDATE";
        public String topic;
        public String jobFunction;
        public String action;
        public TaskProfile taskProfile;
        public String jobId;
        public Double wfp_id;
        public FlowUpdate(String _tenant, String _factory, String _topic, TaskProfile _task_profile, String _jobFunction, String _action, String _jobId, Double _wfp_id) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.jobFunction = _jobFunction;
            this.action = _action;
            this.taskProfile = _task_profile;
            this.jobId = _jobId;
            this.wfp_id = _wfp_id;
        }

    }

    public static class PlanItemUpdate extends DashboardMessage {
        /**
         * Uses the JOB_PROPERTY_UPDATE label.
         */
        private static String type = "JOB_PROPERTY_UPDATE";
        public String topic;
        public String jobFunction;
        public String action;
        public TaskProfile taskProfile;
        /**
         * Not set by the constructor. It stays null until setDbId is called.
         */
        public String dbId;
        public String jobId;
        public PlanItemUpdate(String _tenant, String _factory, String _topic, TaskProfile _task_profile, String _jobFunction, String _action, String _jobId) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.jobFunction = _jobFunction;
            this.action = _action;
            this.taskProfile = _task_profile;
            this.jobId = _jobId;
        }

        /**
         * Sets dbId after construction, so the message can be built before the database id is
         * known.
         */
        public void setDbId(String _db_id) {
            this.dbId = _db_id;
        }
    }

    public static class AddMember extends DashboardMessage {
        private static String type;
        public String topic;
        public TaskProfile taskProfile;
        public String jobFunction;
        public String action;
        public String jobId;
        /**
         * Holds the caller's own list, not a copy, so later changes to that list show through.
         */
        public ArrayList<Document> members;
        public AddMember(String _tenant, String _factory, TaskProfile _task_profile, String _jobFunction, String _action, String _jobId, ArrayList<Document> _members) {
            super(type, _tenant, _factory);
            this.taskProfile = _task_profile;
            this.jobFunction = _jobFunction;
            this.action = _action;
            this.jobId = _jobId;
            this.members = _members;
        }
    }

    public static class CommentAdded extends DashboardMessage {
        private static String type;
        public String topic;
        /**
         * Keeps the caller's list by reference.
         */
        public List<Document> comments;
        public TaskProfile taskProfile;
        public Double wfpId;
        public CommentAdded(String _tenant, String _factory, String _topic, TaskProfile _task_profile, Double _wfpId, List<Document> _comments) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.taskProfile = _task_profile;
            this.wfpId = _wfpId;
            this.comments = _comments;
        }
    }

    public static class PlanItemsAdded  extends DashboardMessage {
        private static String type;
        public String topic;
        public List<Document> data;
        /**
         * Only the topic is given here. The rows arrive later through setData.
         */
        public PlanItemsAdded(String _tenant, String _factory, String _topic) {
            super(type, _tenant, _factory);
            this.topic = _topic;
        }
        /**
         * Replaces data with the given list reference. Calling it again overwrites the earlier
         * list.
         */
        public void setData(List<Document> _data) {
            data = _data;
        }
    }

    public static class PlanItemAdded  extends DashboardMessage {
        private static String type;
        public String topic;
        public Document data;
        public TaskProfile task_profile;
        public String job_function;
        public String action;
        /**
         * Boxed Double taken from the _wpf_id argument. It may be null.
         */
        public Double wpf_id;
        public String event_name;

        /**
         * Builds the message without its Document. setData and setEventName fill in data and
         * event_name afterwards, and both stay null until then.
         */
        public PlanItemAdded(String _tenant, String _factory, String _topic, TaskProfile _task_profile, String _job_function, String _action, Double _wpf_id) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.task_profile = _task_profile;
            this.job_function = _job_function;
            this.action = _action;
            this.wpf_id = _wpf_id;
        }
        /**
         * Sets the added item's Document.
         */
        public void setData(Document _data) {
            data = _data;
        }
        /**
         * Sets the event name, which the constructor leaves null.
         */
        public void setEventName(String _event_name) {
            event_name = _event_name;
        }
    }

    public static class PlanItemsUpdate extends DashboardMessage {
        private static String type;
        public String topic;
        /**
         * The list is kept by reference, as passed.
         */
        public List<Document> output;
        public PlanItemsUpdate(String _tenant, String _factory, String _topic, List<Document> _output) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.output = _output;
        }
    }

    public static class PlanPropertyChange extends DashboardMessage {
        private static String type;
        public String topic;
        public Document data;
        /**
         * Carries one Document under a topic.
         */
        public PlanPropertyChange(String _tenant, String _factory, String _topic, Document _data) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.data = _data;
        }
    }

    public static class PropertyChange extends DashboardMessage {
        private static String type;
        public String topic;
        public String jobId;
        public String jobFunction;
        public Document data;
        /**
         * The Document comes before the job id and job function in the arguments.
         */
        public PropertyChange(String _tenant, String _factory, String _topic, Document _data, String _jobId, String _jobFunction) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.data = _data;
            this.jobId = _jobId;
            this.jobFunction = _jobFunction;
        }
    }

    public static class PlanToJobUpdate extends DashboardMessage {
        private static String type;
        public String topic;
        /**
         * Job update ids kept as BSON ObjectIds, not strings.
         */
        public List<ObjectId> jobUpdateIds;
        public PlanToJobUpdate(String _tenant, String _factory, String _topic, List<ObjectId> _jobUpdateIds) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.jobUpdateIds = _jobUpdateIds;
        }
    }

    public static class TopicUpdate extends DashboardMessage {
        private static String type;
        public String topic;
        /**
         * Not set by the constructor. The field is public, so the sender sets it directly when
         * needed.
         */
        public String data_type;
        public Document data;
        public TopicUpdate(String _tenant, String _factory, String _topic, Document _data) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.data = _data;
        }
    }

    public static class TopicCurrentStatus extends DashboardMessage {
        private static String type;
        public String topic;
        public String data_type;
        public Document data;
        public TopicCurrentStatus(String _tenant, String _factory, String _topic, Document _data) {
            super(type, _tenant, _factory);
        }
    }

    public static class PropertyUpdate extends DashboardMessage {
        private static String type;
        public String topic;
        public String data_type;
        public Document data;
        /**
         * source and job_id are not set by the constructor and stay null unless a holder assigns
         * them.
         */
        public String source;
        public String job_id;
        /**
         * Unlike TopicUpdate, the data type is passed in here together with the Document.
         */
        public PropertyUpdate(String _tenant, String _factory, String _topic, String _data_type, Document _data) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.data_type = _data_type;
            this.data = _data;
        }
    }

    public static class SewingRowUpdate extends DashboardMessage {
        private static String type;
        public String topic;
        public String data_type;
        public Document data;
        public String job_id;
        public SewingRowUpdate(String _tenant, String _factory, String _topic, String _job_id, Document _data) {
            super(type, _tenant, _factory);
        }
    }

    public static class StationUpdate extends DashboardMessage {
        private static String type;
        public String topic;
        public String data_type;
        public Document data;
        /**
         * Not set by the constructor. Only topic, job_id and data are filled in.
         */
        public String source;
        public String job_id;
        /**
         * The job id argument comes before the Document.
         */
        public StationUpdate(String _tenant, String _factory, String _topic, String _job_id, Document _data) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.job_id = _job_id;
            this.data = _data;
        }
    }

    public static class StationToUpdate extends DashboardMessage {
        private static String type;
        public String topic;
        public List<Document> stations;
        public StationToUpdate(String _tenant, String _factory, String _topic, List<Document> _stations) {
            super(type, _tenant, _factory);
        }
    }

    public static class RowsUpdate extends DashboardMessage {
        private static String type;
        public String topic;
        public String data_type;
        public Document data;
        public RowsUpdate(String _tenant, String _factory, String _topic, Document _data) {
            super(type, _tenant, _factory);
        }
    }

    public static class RowsInitObj extends DashboardMessage {
        /**
         * This public instance field hides the base type field. Code holding a RowsInitObj
         * reference reads this field, while code holding a DashboardMessage reference reads the
         * base field. The two are separate values.
         */
        public String type;
        public String topic;
        public String data_type;
        public Document data;
        public Long datetime;
        /**
         * Passes null as the base label and stores the topic, data type, Document and time.
         */
        public RowsInitObj(String _tenant, String _factory, String _topic, String _data_type, Document _data, Long _date_time) {
            super(null, _tenant, _factory);
            this.topic = _topic;
            this.data_type = _data_type;
            this.data = _data;
            this.datetime = _date_time;
        }
    }

    public static class RowsInit extends DashboardMessage {
        private static String type;
        public String topic;
        public String data_type;
        public List<Document> data;
        /**
         * Boxed Long, so it may be null.
         */
        public Long datetime;
        /** the sections of a whole dashboard, each a RowsInit of its own */
        public List<RowsInit> sections;
        /**
         * Full form for one topic, with tenant, factory, rows and time. data_type and sections
         * stay null.
         */
        public RowsInit(String _tenant, String _factory, String _topic, List<Document> _data, Long _date_time) {
            super("ROWS_INIT", _tenant, _factory);
            this.topic = _topic;
            this.data = _data;
            this.datetime = _date_time;
        }

        /** the rows of one section of a dashboard */
        public RowsInit(List<Document> _data, String _data_type) {
            // Leaves tenant, factory, topic and time null. Only the rows and their data type are
            // set.
            super("ROWS_INIT", null, null);
            this.data = _data;
            this.data_type = _data_type;
        }

        /**
         * Wraps the sections in Arrays.asList, a fixed-size view over the varargs array, so add
         * and remove throw UnsupportedOperationException. For example, new RowsInit(a, b) gives
         * sections [a, b] of size 2, and new RowsInit() gives an empty list. Tenant and factory
         * are null.
         */
        public RowsInit(RowsInit... _sections) {
            super("ROWS_INIT", null, null);
            this.sections = Arrays.asList(_sections);
        }
    }

    /** a watcher's subscription to a dashboard */
    public static class Subscribe extends DashboardMessage {
        public Subscribe(String _tenant, String _factory) {
            // Label is SUBSCRIBE. Only tenant and factory identify the dashboard.
            super("SUBSCRIBE", _tenant, _factory);
        }
    }

    /** a row of a dashboard that changed, by its "type" (the section) and the section's keys */
    public static class UpdateRow extends DashboardMessage {
        /**
         * The changed row as a JSON tree.
         */
        public JsonNode row;
        public UpdateRow(String _tenant, String _factory, JsonNode _row) {
            super("UPDATE_ROW", _tenant, _factory);
            this.row = _row;
        }
    }

    /** a row as the watchers get it */
    public static class UpdateRowDoc {
        public JsonNode row;
        public UpdateRowDoc(Document _row) {
            // Serializes the Document with toJson and parses that text with Play's Json into a
            // JsonNode. BSON-only values, such as an ObjectId, come out in MongoDB extended JSON,
            // as objects like {"$oid": ...}. A null Document throws NullPointerException.
            this.row = Json.parse(_row.toJson());
        }
        /**
         * Stores the given node as it is, with no parsing and no copy.
         */
        public UpdateRowDoc(JsonNode _row) {
            this.row = _row;
        }
    }

    /** what happened to a dashboard's row (e.g. row_updated), for its watchers */
    public static class Notification extends DashboardMessage {
        public String event;
        public UpdateRowDoc data;
        public Notification(String _event, UpdateRowDoc _data) {
            // Label NOTIFICATION, with tenant and factory left null, so the message itself does
            // not say which dashboard it concerns.
            super("NOTIFICATION", null, null);
            this.event = _event;
            this.data = _data;
        }
    }

    public static class NodeUpdate extends DashboardMessage {
        private static String type;
        public String topic;
        public String job_id;
        public Document node;
        /**
         * The Document is stored as node. job_id is left null until setJob_id is called.
         */
        public NodeUpdate(String _tenant, String _factory, String _topic, Document _data) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.node = _data;
        }

        /**
         * Sets the job the node belongs to, after construction.
         */
        public void setJob_id(String _job_id) {
            job_id = _job_id;
        }
    }

    public static class DashboardControlEvent extends DashboardMessage {
        /**
         * This type field is public and static, so one value is shared by every instance and is
         * readable from outside the class.
         */
        public static String type;
        public String topic;
        public String target;
        public String dataType;
        public JsonNode data;
        /**
         * Stores topic, target, data type and JSON payload. The _data_type argument becomes the
         * camel-case field dataType.
         */
        public DashboardControlEvent(String _tenant, String _factory, String _topic, String _target, String _data_type, String _action, JsonNode _data) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.target = _target;
            this.dataType = _data_type;
            this.data = _data;
        }

        @Override
        public String toString() {
            // DashboardMessage does not override toString, so this yields Object's form: the class
            // name, "@" and the hex hash code.
            return super.toString();
        }
    }

    public static class ForwardMsg extends DashboardMessage {
        public String topic;
        public Document data;
        /**
         * A second type string carried alongside the base label, set from the _message_type
         * argument.
         */
        public String message_type;
        private static String type;
        /**
         * Carries a topic, a Document and that message type.
         */
        public ForwardMsg(String _tenant, String _factory, String _topic, Document _data, String _message_type) {
            super(type, _tenant, _factory);
            this.topic = _topic;
            this.data = _data;
            this.message_type = _message_type;
        }
    }

    public static class NodesStructure extends DashboardMessage {
        private static String type;
        public String topic;
        public List<Document> data;
        public NodesStructure(String _tenant, String _factory, String _topic, List<Document> _data) {
            super(type, _tenant, _factory);
        }
    }

    public static class PlannedNodeUpdate extends DashboardMessage {
        private static String type;
        public String topic;
        public List<Document> nodes;
        public PlannedNodeUpdate(String _tenant, String _factory, String _topic, List<Document> _data) {
            super(type, _tenant, _factory);
        }
    }

    public static class Init extends DashboardMessage {
        private static String type;
        public String topic;
        public String data_type;
        public List<Document> data;
        public Long datetime;
        public Init(String _tenant, String _factory, String _topic, List<Document> _data, Long _date_time) {
            super(type, _tenant, _factory);
        }
    }

    public static class FileUploadEvent extends DashboardMessage {
        private static String type;
        public String topic;
        public String file_type;
        public JsonNode data;
        public FileUploadEvent(String _tenant, String _factory, String _topic, String _file_type, JsonNode _data) {
            super(type, _tenant, _factory);
        }
    }
}
