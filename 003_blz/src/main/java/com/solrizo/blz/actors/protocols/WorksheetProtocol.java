/*
 * Message types of the worksheet actors and their clients, with the JSON field names of a client
 * event. Each subclass of WorksheetMessage carries the docId by which WorksheetMediator hands it
 * to the document's WorksheetActor, which the mediator creates for a document's first message.
 * Each subclass constructor fixes the type string, and username, factory and tenant are set only
 * by the subclasses here. The classes that do not extend WorksheetMessage match no branch of the
 * mediator's onReceive, so sending one to the mediator has no effect.
 */
package com.solrizo.blz.actors.protocols;

import akka.actor.ActorRef;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A holder only: its static fields and nested classes are used, never an instance of it.
 */
public class WorksheetProtocol {

    /**
     * These match the keys the mediator reads from a client's JSON event: the event name that
     * picks its handler, and the doc and user objects it passes on.
     */
    public static String FIELD_EVENT = "event";
    public  static String FIELD_DOCUMENT = "doc";
    public  static String FIELD_USER = "user";

    /**
     * Base of the routed messages: source stays "WORKSHEET" unless a caller changes the public
     * field, and type is null until a subclass constructor sets it.
     */
    public static class WorksheetMessage{
        public String source = "WORKSHEET";
        public String type;
        public String docId;

        /**
         * Package-private, so only the subclasses in this class set them; getUserName, getFactory
         * and getTenant return null for a message whose constructor left them unset.
         */
        String username;
        String factory;
        String tenant;


        /**
         * docId may be null, as it is for CursorPoint(row, col) and for the week-based AddToPlan.
         */
        public WorksheetMessage(String docId) {
            this.docId = docId;
        }

        public String getUserName() {
            return username;
        }

        public String getFactory() {
            return factory;
        }

        public String getTenant() {
            return tenant;
        }

        public String getDocId() {
            return docId;
        }

        public String getType() {
            return type;
        }

    }

    /**
     * One cell of a bulk update: value is held as an Object though the constructor takes a String,
     * and userId and columnName are public and filled after construction, since the constructor
     * does not take them.
     */
    public static class WorkSheetCell{
        int row;
        int col;
        Object value;
        public String userId;
        public String columnName;

        public WorkSheetCell(int row, int col, String value) {
            this.row = row;
            this.col = col;
            this.value = value;
        }

        public int getCol() {
            return col;
        }

        public int getRow() {
            return row;
        }

        public Object getValue() {
            return value;
        }

        public String getUserId() {
            return userId;
        }

        public String getColumnName() {
            return columnName;
        }
    }

    /**
     * The cells one user edits together; its type matches the BULK_CELL_UPDATE client event, which
     * the mediator hands once to each actor of the document.
     */
    public static class MultipleUpdate extends WorksheetMessage{
        public String user;
        public List<WorkSheetCell> cells;

        public MultipleUpdate(String docId, String user, List<WorkSheetCell> cells) {
            super(docId);
            this.type = "BULK_CELL_UPDATE";
            this.user = user;
            this.cells = cells;
        }
    }

    /**
     * data holds the document's rows as a raw List, so its element type is left to the sender and
     * receiver.
     */
    public static final class OpenDocument extends WorksheetMessage {
        public List data;

        public OpenDocument(String docId, List rows) {
            super(docId);
            data = rows;
            this.type = "OPEN_DOCUMENT";
        }
    }

    /**
     * The only subclass whose constructor sets no type, so type stays null; it carries the user's
     * name and the user's actor reference together.
     */
    public static final class UserLeft extends WorksheetMessage {
        public ActorRef user;

        public UserLeft(String docId, String username, ActorRef user) {
            super(docId);
            this.username = username;
            this.user = user;
        }

        public String getUsername() {
            return username;
        }

        public ActorRef getUser() {
            return user;
        }
    }

    /**
     * The disconnecting user goes in its own user field, so the inherited username stays null.
     */
    public static final class ChannelDisconnect extends WorksheetMessage {
        public String user;

        public ChannelDisconnect(String docId, String user) {
            super(docId);
            this.type = "USER_DISCONNECT";
            this.user = user;
        }
    }

    /**
     * UserJoined and UserConnected share the USER_CONNECT type, so the type alone does not tell
     * them apart; only UserJoined carries userCode.
     */
    public static final class UserJoined extends WorksheetMessage {
        public String userCode;

        public UserJoined(String docid, String username, String ucode) {
            super(docid);
            this.type = "USER_CONNECT";
            this.username = username;
            this.userCode = ucode;
        }
    }

    /**
     * The constructor's source argument fills userId, not the inherited source field, which stays
     * "WORKSHEET"; setUser, getUser and getUserId all read or write that one userId.
     */
    public static final class CellUpdate extends WorksheetMessage {
        public int row;
        public int col;
        public String value;
        public String userId;

        public CellUpdate(String docid, int row, int col, String value, String source) {
            super(docid);
            this.type = "CELL_UPDATE";
            this.row = row;
            this.col = col;
            this.value = value;
            this.userId = source;
        }

        public int getCol() {
            return col;
        }

        public int getRow() {
            return row;
        }

        public String getValue() {
            return value;
        }

        public void setUser(String user) {
            this.userId = user;
        }

        public String getUser() {
            return userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    public static final class UserConnected extends WorksheetMessage {
        public Map<String, String> users;

        public UserConnected(String docid, String username, Map<String, String> users) {
            super(docid);
            this.type = "USER_CONNECT";
            this.users = users;
            this.username = username;
        }
    }

    /**
     * Each CursorPoint in cursors is itself a WorksheetMessage, so every entry carries its own
     * docId and type as well as the map's key.
     */
    public static final class CursorUpdate extends WorksheetMessage {
        public Map<String, CursorPoint> cursors;

        public CursorUpdate(String docid, Map<String, CursorPoint> cursors) {
            super(docid);
            this.type = "CURSOR_UPDATE";
            this.cursors = cursors;
        }
    }

    /**
     * row, col and user are private with getters only, so a point cannot change once it is built.
     */
    public static final class CursorPoint extends WorksheetMessage {
        private int row;
        private int col;
        private String user;

        public CursorPoint(String docid, int row, int col, String user) {
            super(docid);
            this.col = col;
            this.row = row;
            this.user = user;
            this.type = "CURSOR_POINT";
        }

        /**
         * A bare position: docId and user are null, while type is still CURSOR_POINT.
         */
        public CursorPoint(int row, int col) {
            this(null, row, col, null);
        }

        public int getCol() {
            return col;
        }

        public int getRow() {
            return row;
        }

        public String getUser() {
            return user;
        }
    }

    /**
     * Carries only the user whose cursor leaves, in the inherited username.
     */
    public static final class CursorOut extends WorksheetMessage {
        public CursorOut(String docid, String username) {
            super(docid);
            this.type = "CURSOR_OUT";
            this.username = username;
        }

        public String getUsername(){
            return this.username;
        }
    }

    /**
     * values holds the row by column name; getRow returns that same map, and getUsername and
     * getUserId both return username.
     */
    public static final class InsertRow extends WorksheetMessage {
        public Map<String, String> values;
        public int rowNo;
        /** true when the row comes from the replan sheet, where PRODUCT alone keys a row */
        public boolean replan;

        /**
         * replan is not a constructor argument, so it is false until a caller sets the public
         * field.
         */
        public InsertRow(String docid, String username, Map<String, String> values, int row) {
            super(docid);
            this.type = "INSERT_ROW";
            this.values = values;
            this. username = username;
            rowNo = row;
        }

        public String getUsername(){
            return this.username;
        }

        /**
         * rowNo can be changed after construction, so a receiver can renumber the row before
         * passing it on.
         */
        public void setRowNo(int no){
            this.rowNo = no;
        }

        public Map<String, String> getRow() {
            return values;
        }

        public String getUserId() {
            return username;
        }

        public boolean fromReplanSheet() {
            return replan;
        }
    }

    /**
     * Same shape as InsertRow plus a status text, without the replan flag.
     */
    public static final class UpdateRow extends WorksheetMessage {
        public Map<String, String> values;
        public int rowNo;
        public String status;

        public UpdateRow(String docid, String username, Map<String, String> values, int row, String status) {
            super(docid);
            this.type = "UPDATE_ROW";
            this.values = values;
            this. username = username;
            rowNo = row;
            this.status = status;
        }

        public String getUsername(){
            return this.username;
        }

        public void setRowNo(int no){
            this.rowNo = no;
        }

        public Map<String, String> getRow() {
            return values;
        }

        public String getUserId() {
            return username;
        }
    }

    /**
     * data is set only through the five-argument constructor and ref only through its public
     * field, so both stay null for a message built by week and day.
     */
    public static final class AddToPlan extends WorksheetMessage {
        Map<String, Object> data;
        /** the sheet actor under /user/ that takes the rows into its plan */
        public ActorRef ref;
        public int weekIndex;
        public List<Integer> rowsIds;
        public boolean added;
        public String day;

        public AddToPlan(String docid, String user, String factory, String tenant, Map<String, Object> data) {
            super(docid);
            this.type = "ADD_TO_PLAN";
            this.username = user;
            this.factory = factory;
            this.tenant = tenant;
            this.data = data;
        }

        /** The rows of a week and day, added to (or taken off) the plan by a user. */
        public AddToPlan(int weekIndex, List<Integer> rowsIds, boolean added, String userId, String day) {
            // Delegates with docId, factory, tenant and data all null, so from the first
            // constructor only username (the userId) and the ADD_TO_PLAN type take effect.
            this(null, userId, null, null, null);
            this.weekIndex = weekIndex;
            this.rowsIds = rowsIds;
            this.added = added;
            this.day = day;
        }

        public Map<String, Object> getData(){
            return this.data;
        }

        public ActorRef getRef() {
            return ref;
        }

        public int getWeekIndex() {
            return weekIndex;
        }

        public List<Integer> getRowsIds() {
            return rowsIds;
        }

        public boolean isAdded() {
            return added;
        }

        public String getUserId() {
            return username;
        }

        public String getDay() {
            return day;
        }
    }

    /**
     * getData and getRowIndexes return the same data list; colWithValuOfBoolean is not set by the
     * constructor and stays null until assigned.
     */
    public static final class DownloadRecords extends WorksheetMessage {
        List<Integer> data;
        /** per column index, whether the rows are marked as downloaded */
        public Map<Integer, Boolean> colWithValuOfBoolean;

        public DownloadRecords(String docid, String user, String factory, String tenant, List<Integer> data) {
            super(docid);
            this.type = "DOWNLOAD_RECORDS";
            this.username = user;
            this.factory = factory;
            this.tenant = tenant;
            this.data = data;
        }

        public List<Integer> getData(){
            return this.data;
        }

        public List<Integer> getRowIndexes() {
            return this.data;
        }

        public Map<Integer, Boolean> getColWithValuOfBoolean() {
            return colWithValuOfBoolean;
        }

        public String getUsername(){
            return this.username;
        }

        @Override
        public String getTenant(){
            return this.tenant;
        }

        @Override
        public String getFactory(){
            return this.factory;
        }
    }

    /** Also read from a client's INSERT_ROWS event (WorksheetMediator), its other fields ignored. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class InsertRows extends WorksheetMessage{
        /**
         * Starts as an empty list so addRow works after the no-argument constructor; the
         * three-argument constructor replaces it with the caller's list, which addRow then grows
         * in place.
         */
        List<Map<String, String>> data = new ArrayList<>();

        /**
         * The no-argument constructor through which Jackson builds the message when the mediator
         * reads an INSERT_ROWS event; docId starts null and type is set to INSERT_ROWS here.
         */
        InsertRows() {
            super(null);
            this.type = "INSERT_ROWS";
        }

        public InsertRows(String docId, List<Map<String, String>> rows, String username) {
            super(docId);
            this.type = "INSERT_ROWS";
            this.data = rows;
            this.username = username;
        }

        public void addRow(Map<String, String> row){
            this.data.add(row);
        }

        public List<Map<String, String>> getData(){
            return this.data;
        }
    }

    /**
     * Has no fields and does not extend WorksheetMessage, so it carries no docId and the
     * mediator's onReceive does nothing with it.
     */
    public static final class KillMessage{
    }

    public static final class DeleteRow extends WorksheetMessage{
        /**
         * userRow starts as an empty map rather than null, so a receiver can add to it at once.
         */
        public List<Integer> rowIndexs;
        /** the users who hold a lock on the rows, by row */
        public Map<String, Object> userRow = new HashMap<>();

        public DeleteRow(String docId, String username, List<Integer> rows) {
            super(docId);
            this.rowIndexs = rows;
            this.type = "DELETE_ROWS";
            this.username = username;
        }

        /**
         * Replaces the list of indexes that getDeleteIds reads.
         */
        public void setRows(List<Integer> rows){
            this.rowIndexs = rows;
        }

        public String getUserId() {
            return username;
        }

        /**
         * Turns each row index into its decimal text, e.g. [3, 12] gives ["3", "12"]; rowIndexs
         * must not be null here, or the stream call throws a NullPointerException.
         */
        public List<String> getDeleteIds() {
            return rowIndexs.stream().map(String::valueOf).collect(Collectors.toList());
        }

        public Map<String, Object> getUserRow() {
            return userRow;
        }
    }

    /**
     * status stays null until fail() or success() sets it to FAILED or SUCCESS; message is
     * optional detail that setMessage adds.
     */
    public static final class Status extends WorksheetMessage{
        public String status;
        public String operation;
        public Object data;
        public String message;

        public Status(String docId, String operation, Object data, String username) {
            super(docId);
            this.operation = operation;
            this.type = "WS_ACK";
            this.data = data;
            this.username = username;
        }

        public void fail(){
            this.status = "FAILED";
        }

        public void success(){
            this.status = "SUCCESS";
        }

        public void setMessage(String message){
            this.message = message;
        }
    }

    /**
     * A replan row with the fields of InsertRow except the replan flag, typed REPLAN_ROW.
     */
    public static final class InsertReplanRow extends WorksheetMessage{
        public Map<String, String> values;
        public int rowNo;

        public InsertReplanRow(String docid, String username, Map<String, String> values, int row) {
            super(docid);
            this.type = "REPLAN_ROW";
            this.values = values;
            this. username = username;
            rowNo = row;
        }

        public String getUsername(){
            return this.username;
        }

        public void setRowNo(int no){
            this.rowNo = no;
        }
    }

    /**
     * Same fields as InsertReplanRow; its type is INVALID_ROW.
     */
    public static final class DeleteReplanRow extends WorksheetMessage{
        public Map<String, String> values;
        public int rowNo;

        public DeleteReplanRow(String docid, String username, Map<String, String> values, int row) {
            super(docid);
            this.type = "INVALID_ROW";
            this.values = values;
            this. username = username;
            rowNo = row;
        }

        public String getUsername(){
            return this.username;
        }

        public void setRowNo(int no){
            this.rowNo = no;
        }
    }


    /**
     * The docKey is kept both as docId, by which the mediator routes the message, and in key.
     */
    public static final class InsertRowsFromExcel extends WorksheetMessage{
        List<Map<String, String>> data = new ArrayList<>();
        String key;

        public InsertRowsFromExcel(String docKey, List<Map<String, String>> rows, String username) {
            super(docKey);
            this.type = "INSERT_ROWS_FROM_EXCEL";
            this.data = rows;
            this.username = username;
            this.key = docKey;
        }

        /**
         * Appends to the list the constructor was given, so the caller's own list grows too.
         */
        public void addRow(Map<String, String> row){
            this.data.add(row);
        }

        public List<Map<String, String>> getData(){
            return this.data;
        }
    }

    /*
     * The messages of the live editing of one document: a user's requests, which the mediator hands
     * to the document's WorksheetActor by docId, and what that actor tells the users.
     */

    /** A user joins the document; userRef receives what the document tells its users. */
    public static final class Join extends WorksheetMessage {
        String userId;
        ActorRef userRef;

        public Join(String docId, String userId, ActorRef userRef) {
            super(docId);
            this.type = "JOIN";
            this.userId = userId;
            this.userRef = userRef;
        }

        public String getUserId() {
            return userId;
        }

        public ActorRef getUserRef() {
            return userRef;
        }
    }

    /** The users' codes (userId to the key text) that their cell values are encrypted with. */
    public static final class AESKey extends WorksheetMessage {
        /**
         * Held as an Object, so the receiver casts it to whatever form it expects.
         */
        Object aesKey;

        public AESKey(String docId, Object aesKey) {
            super(docId);
            this.type = "AES_KEY";
            this.aesKey = aesKey;
        }

        public Object getAesKey() {
            return aesKey;
        }
    }

    /** A user takes the document. */
    public static final class Lock extends WorksheetMessage {
        String userId;

        public Lock(String docId, String userId) {
            super(docId);
            this.type = "LOCK";
            this.userId = userId;
        }

        /**
         * Returns the same docId as the inherited getDocId.
         */
        public String getDocumentId() {
            return docId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /** A user asks whether the document is taken by another session than sessionId. */
    public static final class TakenUser extends WorksheetMessage {
        String userId;
        String sessionId;

        public TakenUser(String docId, String userId, String sessionId) {
            super(docId);
            this.type = "TAKEN_USER";
            this.userId = userId;
            this.sessionId = sessionId;
        }

        /**
         * Returns the same docId as getDocId, like Lock's accessor.
         */
        public String getDocumentId() {
            return docId;
        }

        public String getUserId() {
            return userId;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    /** Tells whether the document is locked for the user, and by which session. */
    public static final class Locked {
        /**
         * Not a WorksheetMessage, so the mediator cannot route it by document; its ids are plain
         * Objects passed as given.
         */
        public Object documentId;
        public Object sessionId;
        public boolean locked;
        public Object userId;

        public Locked(Object documentId, Object sessionId, boolean locked, Object userId) {
            this.documentId = documentId;
            this.sessionId = sessionId;
            this.locked = locked;
            this.userId = userId;
        }
    }

    /** A user lets the document go. */
    public static final class Unlocked extends WorksheetMessage {
        String userId;

        public Unlocked(String docId, String userId) {
            super(docId);
            this.type = "UNLOCKED";
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /** A user's cursor moved to cell x (row), y (column). */
    public static final class SlowlyCursor extends WorksheetMessage {
        /**
         * x and y keep the cell's row and column as the constructor received them, with no range
         * check.
         */
        String userId;
        int x;
        int y;

        public SlowlyCursor(String docId, String userId, int x, int y) {
            super(docId);
            this.type = "SLOWLY_CURSOR";
            this.userId = userId;
            this.x = x;
            this.y = y;
        }

        public String getUserId() {
            return userId;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /** Rows, by column name, that a user creates at once. */
    public static final class CreateMultipleRows extends WorksheetMessage {
        String userId;
        List<Map<String, String>> rows;

        public CreateMultipleRows(String docId, String userId, List<Map<String, String>> rows) {
            super(docId);
            this.type = "CREATE_MULTIPLE_ROWS";
            this.userId = userId;
            this.rows = rows;
        }

        public String getUserId() {
            return userId;
        }

        public List<Map<String, String>> getRows() {
            return rows;
        }
    }

    /** The operation (its String flag) that the document's edits belong to from now on. */
    public static final class SaveEventFlag extends WorksheetMessage {
        /**
         * Held as an Object, so its exact type is up to the sender and receiver.
         */
        Object flag;

        public SaveEventFlag(String docId, Object flag) {
            super(docId);
            this.type = "SAVE_EVENT_FLAG";
            this.flag = flag;
        }

        public Object getFlag() {
            return flag;
        }
    }

    /** Asks the users of the document to mount it again. */
    public static final class Reset extends WorksheetMessage {
        public Reset(String docId) {
            super(docId);
            // Only the document id and the RESET type; it carries no rows.
            this.type = "RESET";
        }
    }

    /**
     * Both maps are kept as given and keyed by String: users holds actor references and usersCodes
     * holds text codes.
     */
    public static final class CurrentUsers {
        public Map<String, ActorRef> users;
        public Map<String, String> usersCodes;

        public CurrentUsers(Map<String, ActorRef> users, Map<String, String> usersCodes) {
            this.users = users;
            this.usersCodes = usersCodes;
        }
    }

    /**
     * The same cursor map as CursorUpdate, but without a docId or type, so the mediator cannot
     * route it.
     */
    public static final class Allcursor {
        public Map<String, CursorPoint> cursors;

        public Allcursor(Map<String, CursorPoint> cursors) {
            this.cursors = cursors;
        }
    }

    public static final class BackToApp {
        public boolean back;

        public BackToApp(boolean back) {
            this.back = back;
        }
    }

    /**
     * watchers is a HashSet, so an actor reference appears in it at most once; watcher is a single
     * reference kept beside it.
     */
    public static final class Remove {
        public HashSet<ActorRef> watchers;
        public ActorRef watcher;

        public Remove(HashSet<ActorRef> watchers, ActorRef watcher) {
            this.watchers = watchers;
            this.watcher = watcher;
        }
    }

    /**
     * ok tells whether the operation succeeded; data, user and idx are kept as given, idx as text.
     */
    public static final class Ack {
        public Object data;
        public boolean ok;
        public String user;
        public String idx;

        public Ack(Object data, boolean ok, String user, String idx) {
            this.data = data;
            this.ok = ok;
            this.user = user;
            this.idx = idx;
        }
    }

    /** The document's first data row, as an index into its values. */
    public static final class SetRowIndex {
        int rowIndex;

        public SetRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        public int getRowIndex() {
            return rowIndex;
        }
    }

    /**
     * size is fixed at construction, with no setter.
     */
    public static final class UpdateRowCount {
        int size;

        public UpdateRowCount(int size) {
            this.size = size;
        }

        public int getSize() {
            return size;
        }
    }

    /** The document tells its users who is there and where their cursors are. */
    public static final class Lookat {
    }

    /**
     * Like Lookat, ReattachWatchers, RefreshWatchers and Remount, it has no fields: the class
     * alone is the message, matched by its type.
     */
    public static final class Lookfinish {
    }

    public static final class ReattachWatchers {
    }

    public static final class RefreshWatchers {
    }

    public static final class Remount {
    }

}
