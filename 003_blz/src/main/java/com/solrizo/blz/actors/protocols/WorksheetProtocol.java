package com.solrizo.blz.actors.protocols;

import akka.actor.ActorRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorksheetProtocol {

    /**
     * Field names of incoming client JSON. The mediator reads "event" by literal, not through
     * these constants.
     */
    public static String FIELD_EVENT = "event";
    public  static String FIELD_DOCUMENT = "doc";
    public  static String FIELD_USER = "user";

    /**
     * Base of worksheet messages. source is always "WORKSHEET", and type is set by each subclass.
     * username, factory and tenant are package-private, so only classes in this package set them;
     * their getters return null where a subclass leaves them unset.
     */
    public static class WorksheetMessage{
        public String source = "WORKSHEET";
        public String type;
        public String docId;

        String username;
        String factory;
        String tenant;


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

    public static class WorkSheetCell{
        int row;
        int col;
        String value;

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

        public String getValue() {
            return value;
        }
    }

    public static class MultipleUpdate extends WorksheetMessage{
        /**
         * The user is kept in its own public field and the inherited username stays null, so
         * getUserName returns null.
         */
        public String user;
        public List<WorkSheetCell> cells;

        public MultipleUpdate(String docId, String user, List<WorkSheetCell> cells) {
            super(docId);
            this.type = "BULK_CELL_UPDATE";
            this.user = user;
            this.cells = cells;
        }
    }

    public static final class OpenDocument extends WorksheetMessage {
        public List data;

        public OpenDocument(String docId, List rows) {
            super(docId);
            data = rows;
            this.type = "OPEN_DOCUMENT";
        }
    }

    public static final class UserLeft extends WorksheetMessage {
        public ActorRef user;

        /**
         * type is never set, so getType returns null for this message.
         */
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

    public static final class ChannelDisconnect extends WorksheetMessage {
        public String user;

        public ChannelDisconnect(String docId, String user) {
            super(docId);
            this.type = "USER_DISCONNECT";
            // Like MultipleUpdate, the user goes in its own field and getUserName returns null.
            this.user = user;
        }
    }

    /**
     * Shares type "USER_CONNECT" with UserConnected, so type alone does not tell the two apart.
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

    public static final class CellUpdate extends WorksheetMessage {
        private int row;
        private int col;
        private String value;
        private String user;

        /**
         * The last argument is stored as user; the inherited source field stays "WORKSHEET".
         */
        public CellUpdate(String docid, int row, int col, String value, String source) {
            super(docid);
            this.type = "CELL_UPDATE";
            this.row = row;
            this.col = col;
            this.value = value;
            this.user = source;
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
            this.user = user;
        }

        public String getUser() {
            return user;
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

    public static final class CursorUpdate extends WorksheetMessage {
        public Map<String, CursorPoint> cursors;

        public CursorUpdate(String docid, Map<String, CursorPoint> cursors) {
            super(docid);
            this.type = "CURSOR_UPDATE";
            this.cursors = cursors;
        }
    }

    /**
     * Extends WorksheetMessage, so each cursor inside a CursorUpdate carries its own docId and
     * type "CURSOR_POINT".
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

    public static final class InsertRow extends WorksheetMessage {
        public Map<String, String> values;
        public int rowNo;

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

        public void setRowNo(int no){
            this.rowNo = no;
        }
    }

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
    }

    public static final class AddToPlan extends WorksheetMessage {
        /**
         * Package-private and exposed through getData, which returns the live map rather than a
         * copy.
         */
        Map<String, Object> data;

        public AddToPlan(String docid, String user, String factory, String tenant, Map<String, Object> data) {
            super(docid);
            this.type = "ADD_TO_PLAN";
            this.username = user;
            this.factory = factory;
            this.tenant = tenant;
            this.data = data;
        }

        public Map<String, Object> getData(){
            return this.data;
        }
    }

    public static final class DownloadRecords extends WorksheetMessage {
        List<Integer> data;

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

        public String getUsername(){
            return this.username;
        }

        /**
         * Returns the same field as the inherited getter.
         */
        @Override
        public String getTenant(){
            return this.tenant;
        }

        @Override
        public String getFactory(){
            return this.factory;
        }
    }

    public static final class InsertRows extends WorksheetMessage{
        /**
         * The initial empty list is replaced by the constructor argument. With null rows, addRow
         * throws.
         */
        List<Map<String, String>> data = new ArrayList<>();

        public InsertRows(String docId, List<Map<String, String>> rows, String username) {
            super(docId);
            this.type = "INSERT_ROWS";
            this.data = rows;
            this.username = username;
        }

        public void addRow(Map<String, String> row){
            this.data.add(row);
        }

        /**
         * Returns the live list. WorksheetMediator.insertRowsHandler writes uniqueId into its
         * first map before forwarding this message.
         */
        public List<Map<String, String>> getData(){
            return this.data;
        }
    }

    /**
     * Carries no data; its class alone is the signal.
     */
    public static final class KillMessage{
    }

    public static final class DeleteRow extends WorksheetMessage{
        public List<Integer> rowIndexs;

        public DeleteRow(String docId, String username, List<Integer> rows) {
            super(docId);
            this.rowIndexs = rows;
            this.type = "DELETE_ROWS";
            this.username = username;
        }

        public void setRows(List<Integer> rows){
            this.rowIndexs = rows;
        }
    }

    public static final class Status extends WorksheetMessage{
        public String status;
        public String operation;
        public Object data;
        public String message;

        /**
         * status and message stay null until fail(), success() or setMessage() is called. type is
         * always "WS_ACK".
         */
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

    public static final class DeleteReplanRow extends WorksheetMessage{
        public Map<String, String> values;
        public int rowNo;

        public DeleteReplanRow(String docid, String username, Map<String, String> values, int row) {
            super(docid);
            // The type is "INVALID_ROW", and receivers matching on type must use this value.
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


    public static final class InsertRowsFromExcel extends WorksheetMessage{
        List<Map<String, String>> data = new ArrayList<>();
        String key;

        /**
         * docKey fills both the inherited docId and key.
         */
        public InsertRowsFromExcel(String docKey, List<Map<String, String>> rows, String username) {
            super(docKey);
            this.type = "INSERT_ROWS_FROM_EXCEL";
            this.data = rows;
            this.username = username;
            this.key = docKey;
        }

        public void addRow(Map<String, String> row){
            this.data.add(row);
        }

        public List<Map<String, String>> getData(){
            return this.data;
        }
    }

}
