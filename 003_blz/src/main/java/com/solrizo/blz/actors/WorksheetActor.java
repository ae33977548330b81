/*
 * Holds one worksheet document in memory and relays edits, cursors, locks and row changes among
 * the users who joined it. On start it asks the caching actor for saved state and asks the watcher
 * actor, waiting up to 5 seconds, whether to reattach watchers. The cache reply, or a cache
 * timeout, leads to loadWorksheet, which reads columns, key column indexes and rows from
 * WorksheetService and then queues SetRowIndex, UpdateRowCount and Lookat to itself. onReceive
 * dispatches on message type and changes the users, cursors, rows and key maps, fanning results
 * out with tellAll or tellExceptSender. On stop it writes the header and row data back to the
 * caching actor.
 */
package com.solrizo.blz.actors;

import akka.actor.ActorRef;
import akka.actor.ActorSelection;
import akka.actor.Terminated;
import akka.actor.UntypedActor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrizo.blz.actors.protocols.WorksheetProtocol;
import com.solrizo.blz.services.worksheet.WorksheetService;

import org.apache.commons.lang3.StringUtils;

import play.Logger;
import play.Logger.ALogger;
import play.libs.Json;

import scala.compat.java8.FutureConverters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

public class WorksheetActor extends UntypedActor {

    ALogger logger = Logger.of(WorksheetActor.class);
    private ActorRef watcherActor;
    /**
     * documentid is set once by the constructor and keys every cache request; sheetId is only
     * filled in by a successful loadWorksheet.
     */
    private String documentid, sheetId;
    private WorksheetService worksheetService;
    private ActorRef cacher;
    private JsonNode worksheet;
    /**
     * Header names taken from entry 1 of the loaded "values", or restored from the cached header;
     * prepareRow uses their order to place each cell.
     */
    private List<String> columns;
    /**
     * Maps fixed names to header positions; indexOf stores -1 for any header the sheet lacks.
     */
    private Map<String, Integer> keyCols;
    /**
     * Data rows after the service's offset; a row found at index i here is reported by getRowId as
     * i + 1.
     */
    List<List<Object>> rows;
    /**
     * userId to the ActorRef given in Join; every broadcast goes only to these refs.
     */
    private Map<String, ActorRef> users;
    /**
     * userId to the key string used to encrypt and decrypt that user's cells; replaced whole by
     * AESKey and emptied by ReattachWatchers.
     */
    private Map<String, String> usersCodes;
    /**
     * Latest cursor point per userId; a new SlowlyCursor overwrites the old one.
     */
    private Map<String, WorksheetProtocol.CursorPoint> cursors;
    /**
     * Senders of Join messages; Terminated removes an entry, ReattachWatchers leaves the set as it
     * is.
     */
    private HashSet<ActorRef> watchers;
    private int currentRow;
    /**
     * Row count kept apart from rows.size(): it is set by UpdateRowCount and restored from the
     * cached "rowNo".
     */
    private AtomicInteger rowNumber;
    /**
     * Operation mode, "UPDATE" until a SaveEventFlag replaces it; multipleUpdate and doUpdateRow
     * test it.
     */
    private String CURRENT_OP;
    /**
     * Sets only the fields that don't depend on data; columns, keyCols, usersCodes and worksheet
     * stay null until the cache reply, a load or an AESKey message fills them.
     */
    @Inject
    public WorksheetActor(String documentId, WorksheetService worksheetService, @Named("watcherActor") final ActorRef watcherActor, @Named("stateCachingActor") final ActorRef cacher) {
        this.documentid = documentId;
        this.worksheetService = worksheetService;
        this.watcherActor = watcherActor;
        this.cacher = cacher;
        this.rowNumber = new AtomicInteger(0);
        this.rows = new ArrayList<>();
        this.users = new HashMap<>();
        this.cursors = new HashMap<>();
        this.watchers = new HashSet<>();
        this.CURRENT_OP = "UPDATE";
    }

    /**
     * The state request goes out first, so its reply or timeout starts the load. The watcher
     * answer comes back on a future thread; the callback only sends ReattachWatchers to self, so
     * actor state is still changed only inside onReceive.
     */
    @Override
    public void preStart() throws Exception {
        logger.info(documentid + " started");
        cacher.tell(new CacheProtocol.RequestState(documentid), self());
        FutureConverters.toJava(akka.pattern.Patterns.ask(watcherActor, new CountInFor(documentid), 5000)).thenAccept(res -> {
            if ((Integer) res == 1) {
                logger.info("Reattach to watchers os documentid : " + documentid);
                self().tell(new WorksheetProtocol.ReattachWatchers(), self());
            }
        });
    }

    /**
     * Sends an empty State to the cacher first, then the header and the rows as separate
     * CacheState entries. The header holds the rowIndex, rowNo and columns that restoreFromCache
     * reads back, plus rowCount.
     */
    @Override
    public void postStop() {
        logger.debug("Stopping worksheet : " + documentid);
        cacher.tell(new CacheProtocol.State(documentid, Json.mapper().createObjectNode()), self());
        ObjectNode header = Json.mapper().createObjectNode();
        header.put("rowIndex", currentRow);
        header.put("rowNo", rowNumber.get());
        header.put("rowCount", rows.size());
        header.set("columns", Json.mapper().convertValue(columns, JsonNode.class));
        cacher.tell(new CacheProtocol.CacheState(documentid, "WORK HEADER", header), self());
        cacher.tell(new CacheProtocol.CacheState(documentid, "DATA", Json.mapper().valueToTree(rows)), self());
    }

    /**
     * Expects an object with "WORK HEADER" and "DATA" entries shaped as postStop writes them;
     * onReceive always calls loadWorksheet right after this.
     */
    public void restoreFromCache(Object cachedState) {

        JsonNode h = (JsonNode) cachedState;
        this.currentRow = h.get("WORK HEADER").get("rowIndex").asInt();
        this.rowNumber = new AtomicInteger(h.get("WORK HEADER").get("rowNo").asInt());
        this.columns = Json.mapper().convertValue(h.get("WORK HEADER").get("columns"), List.class);
        this.rows = Json.mapper().convertValue(h.get("DATA"), List.class);
        this.keyCols = Json.mapper().convertValue(h.get("ROWS_KEY"), Map.class);

    }

    /**
     * Makes a blocking service call. A usable reply has response_code 200 and data.values whose
     * entry 1 is the header row, plus data.metadata.id and a top-level offset. Example: offset 2
     * with 10 value entries keeps entries 2 to 9 as 8 rows, then queues SetRowIndex(1) and
     * UpdateRowCount(8). The queued messages run only after the current message is done.
     */
    private void loadWorksheet() {
        JsonNode res = worksheetService.openWorksheetById(documentid);
        if (res != null) {
            if (res.get("response_code").asInt() == 200) {
                worksheet = res.get("data");
                JsonNode worksheetHeaders;
                // get(1) returns null when values has fewer than two entries, which sends the else
                // branch below.
                worksheetHeaders = worksheet.get("values").get(1);
                if (worksheetHeaders != null) {
                    ArrayNode columnArray = (ArrayNode) worksheetHeaders;
                    this.columns = Json.mapper().convertValue(columnArray, List.class);
                    this.sheetId = worksheet.get("metadata").get("id").asText();
                    this.keyCols = new HashMap<String, Integer>();
                    this.keyCols.put("productCols", this.columns.indexOf("PRODUCT"));
                    this.keyCols.put("ssorderNumber", this.columns.indexOf("SSORDER NUMBER"));
                    this.keyCols.put("orderLineId", this.columns.indexOf("ORDER LINE ID"));
                    this.keyCols.put("updatedDeliveryStatus", this.columns.indexOf("DELIVERY STATUS"));
                    List<List<Object>> rowsData = Json.mapper().convertValue(worksheet.get("values"), List.class);
                    int offset = res.get("offset").asInt();
                    // The skip drops the first offset entries of values, header included, so rows
                    // starts with the first data row.
                    rows = rowsData.stream().skip(offset).collect(Collectors.toList());
                    logger.debug("offset : " + offset);
                    self().tell(new WorksheetProtocol.SetRowIndex(offset - 1), self());
                    self().tell(new WorksheetProtocol.UpdateRowCount(rows.size()), self());
                    self().tell(new WorksheetProtocol.Lookat(), self());

                } else {
                    logger.error("Empty response when opening worksheet wait 3 seconds and retry");
                    // Clears the users, codes and cursors and tells clients to refresh instead of
                    // keeping a sheet that has no header.
                    self().tell(new WorksheetProtocol.ReattachWatchers(), self());
                }
            } else {
                logger.error("Empty response when opening worksheet");
            }
        } else {
            logger.error("invalid response when opening worksheet");
        }
    }

    /**
     * Accepts only an IntNode; any other argument leaves currentRow unchanged.
     */
    public void setRowIndex(Object rowIndex) {
        if (rowIndex instanceof IntNode) {
            this.currentRow = ((IntNode) rowIndex).asInt();
        }
    }

    /**
     * Scans linearly and compares the first cell of each row without regard to case. It returns a
     * 1-based position, for example 1 for a match at index 0, or -1 when nothing matches. Callers
     * pass keys such as order number + "¥" + line id.
     */
    public int getRowId(String rowKey) {

        for (int i = 0; i < rows.size(); i++) {
            logger.debug(rows.get(i).toString());
            List<Object> row = rows.get(i);
            if (row.get(0) != null && StringUtils.isNotBlank(row.get(0).toString()) && row.get(0).toString().equalsIgnoreCase(rowKey)) {
                return (i + 1);
            }
        }
        return -1;
    }

    /**
     * The first matching type wins; a message of any other type is logged and then ignored.
     */
    @Override
    public void onReceive(Object message) throws Exception {

        if (message instanceof JsonNode) {
            JsonNode msg = (JsonNode) message;
            logger.debug("On Receive JsonNode " + msg.toString());
        } else {
            logger.debug("On Receive " + message.getClass().getName() + "  " + message.toString());
        }

        if (message instanceof CacheProtocol.State) {
            CacheProtocol.State state = (CacheProtocol.State) message;
            // Only an ObjectNode state is restored; any other state skips the restore and goes
            // straight to a full load.
            if (state.getState() instanceof ObjectNode) {
                JsonNode stateNode = (JsonNode) state.getState();
                restoreFromCache(stateNode);
                loadWorksheet();
            } else {
                loadWorksheet();
            }

        } else if (message instanceof CacheProtocol.CacheTimeout) {
            loadWorksheet();

        } else if (message instanceof WorksheetProtocol.AESKey) {
            WorksheetProtocol.AESKey aesKey = (WorksheetProtocol.AESKey) message;
            this.usersCodes = worksheetService.prepareUserCodes(aesKey.getAesKey());
        } else if (message instanceof WorksheetProtocol.SetRowIndex) {

            WorksheetProtocol.SetRowIndex response = (WorksheetProtocol.SetRowIndex) message;
            this.currentRow = response.getRowIndex();
        } else if (message instanceof WorksheetProtocol.Lookat) {

            tellAll(new WorksheetProtocol.CurrentUsers(users, usersCodes));
            tellAll(new WorksheetProtocol.Allcursor(cursors));
            tellAll(new WorksheetProtocol.Lookfinish());

        } else if (message instanceof WorksheetProtocol.ReattachWatchers) {
            tellAll(new WorksheetProtocol.Allcursor(null));
            tellAll(new WorksheetProtocol.BackToApp(false));
            tellAll(new WorksheetProtocol.RefreshWatchers());
            usersCodes = new HashMap<>();
            users = new HashMap<>();
            cursors = new HashMap<>();

        } else if (message instanceof WorksheetProtocol.Join) {

            // A userId already present keeps its first ActorRef, and no CurrentUsers broadcast
            // goes out in that case.
            this.watchers.add(sender());
            getContext().watch(sender());
            WorksheetProtocol.Join response = (WorksheetProtocol.Join) message;
            if (!users.containsKey(response.getUserId())) {
                users.put(response.getUserId(), response.getUserRef());
                tellAll(new WorksheetProtocol.CurrentUsers(users, usersCodes));
            }

        } else if (message instanceof Terminated) {

            // Removes every userId mapped to the terminated ref, since one ref can sit under
            // several ids.
            final ActorRef left = ((Terminated) message).actor();
            watchers.remove(left);
            users.values().removeIf(left::equals);
            tellAll(new WorksheetProtocol.CurrentUsers(users, usersCodes));

        } else if (message instanceof WorksheetProtocol.BackToApp) {

            tellAll(message);

        } else if (message instanceof WorksheetProtocol.TakenUser) {

            // The reply goes to the ActorRef registered for the userId, not to the sender. locked
            // is false only when the session id equals the path of the sender's ref.
            ActorRef us = users.get(((WorksheetProtocol.TakenUser) message).getUserId());
            WorksheetProtocol.TakenUser user = (WorksheetProtocol.TakenUser) message;

            WorksheetProtocol.Locked components;
            if (user.getSessionId().equals(sender().path().toString())) {
                components = new WorksheetProtocol.Locked(user.getDocumentId(), user.getSessionId(), false, user.getUserId());
            } else {
                components = new WorksheetProtocol.Locked(user.getDocumentId(), user.getSessionId(), true, user.getUserId());
            }

            if (us != null) {
                us.tell(components, self());
            } else {
                logger.error(String.format("User %s Not Found To Send Back 'TakenUser' Msg.", ((WorksheetProtocol.TakenUser) message).getUserId()));
            }

        } else if (message instanceof WorksheetProtocol.Lock) {

            // The Lock's userId fills both the session and the user slot of Locked.
            tellAll(new WorksheetProtocol.Locked(((WorksheetProtocol.Lock) message).getDocumentId(), ((WorksheetProtocol.Lock) message).getUserId(), true, ((WorksheetProtocol.Lock) message).getUserId()));

        } else if (message instanceof WorksheetProtocol.Unlocked) {

            WorksheetProtocol.Unlocked response = (WorksheetProtocol.Unlocked) message;
            tellExceptSender(message, response.getUserId());

        } else if (message instanceof WorksheetProtocol.CellUpdate) {
            WorksheetProtocol.CellUpdate msg = (WorksheetProtocol.CellUpdate) message;
            // A user without a code has the update dropped, with only a log line.
            if (usersCodes.containsKey(msg.getUserId())) {
                try {
                    // Decrypts the message's values in place. If this throws, the error is logged
                    // and the message is dropped.
                    EncryptionUtil.getInstance().decryptStringCellValues(msg, EncryptionUtil.getInstance().generateSecretKeyFromString(usersCodes.get(msg.getUserId())));
                } catch (Exception e) {
                    logger.error("Something went wrong decrypting user message data for user ::" + msg.getUserId());
                    return;
                }
                tellExceptSender(message, msg.getUserId());
                updateCell((WorksheetProtocol.CellUpdate) message);
            } else {
                logger.error(msg.getUserId() + " User encryption key not found! EncryptedMap length :: " + usersCodes.size());
            }

        } else if (message instanceof WorksheetProtocol.SlowlyCursor) {

            WorksheetProtocol.SlowlyCursor response = (WorksheetProtocol.SlowlyCursor) message;
            // Stores the cursor before relaying, so a later Lookat includes it.
            cursors.put(response.getUserId(), new WorksheetProtocol.CursorPoint(response.getX(), response.getY()));
            tellExceptSender(message, response.getUserId());

        } else if (message instanceof WorksheetProtocol.AddToPlan) {

            addToPlanHandler((WorksheetProtocol.AddToPlan) message);

        } else if (message instanceof WorksheetProtocol.DownloadRecords) {

            markAsDownloaded((WorksheetProtocol.DownloadRecords) message);

        } else if (message instanceof WorksheetProtocol.InsertRow) {

            WorksheetProtocol.InsertRow row = (WorksheetProtocol.InsertRow) message;

            // The boolean results of the insert methods are not used here.
            if (row.fromReplanSheet()) {
                doInsertReplanRow(row.getRow(), row.getUserId());

            } else {
                doInsertRow(row.getRow(), row.getUserId());

            }

        } else if (message instanceof WorksheetProtocol.CreateMultipleRows) {
            WorksheetProtocol.CreateMultipleRows multipleRows = (WorksheetProtocol.CreateMultipleRows) message;
            insertMultipleRows(multipleRows.getRows(), multipleRows.getUserId());

        } else if (message instanceof WorksheetProtocol.UpdateRow) {

            WorksheetProtocol.UpdateRow update = (WorksheetProtocol.UpdateRow) message;
            doUpdateRow(update.getRow(), update.getUserId());

        } else if (message instanceof WorksheetProtocol.UpdateRowCount) {
            WorksheetProtocol.UpdateRowCount count = (WorksheetProtocol.UpdateRowCount) message;
            rowNumber.set(count.getSize());

        } else if (message instanceof WorksheetProtocol.DeleteRow) {
            WorksheetProtocol.DeleteRow row = (WorksheetProtocol.DeleteRow) message;
            deleteRows(row, row.getUserId());

        } else if (message instanceof WorksheetProtocol.SaveEventFlag) {
            WorksheetProtocol.SaveEventFlag flag = (WorksheetProtocol.SaveEventFlag) message;
            // saveEventLog casts the flag to String, so a flag of any other type throws
            // ClassCastException.
            saveEventLog(flag.getFlag());
        } else if (message instanceof WorksheetProtocol.Reset) {
            tellAll(new WorksheetProtocol.Remount());
        }
    }

    /**
     * Every user gets the whole watcher set together with the watcher being removed.
     */
    void removeWatcher(ActorRef watcher) {
        tellAll(new WorksheetProtocol.Remove(watchers, watcher));
    }

    /**
     * Each cell is written into rows before anything is relayed. A user other than "System" gets
     * the change relayed as a one-entry map of column name to value, unless the value map has
     * carriedOver true, the column is DELIVERY STATUS, SHIP DATE or APPOINTMENT DOW, and
     * CURRENT_OP is "UPDATE".
     */
    private void multipleUpdate(List<WorksheetProtocol.WorkSheetCell> updates) {
        updates.forEach(r -> {

            logger.debug("Update row: " + r.getRow() + " | col:" + r.getCol() + "| val : " + r.getValue());
            updateDataSource(r.getRow(), r.getCol(), r.getValue());
            Map<String, Object> rowValues = (Map<String, Object>) r.getValue();
            boolean carriedOverSelected = false;
            if (!r.getUserId().equals("System")) {
                if (rowValues != null &&
                        rowValues.containsKey("carriedOver") && rowValues.get("carriedOver") != null &&
                        Boolean.valueOf(rowValues.get("carriedOver").toString()) &&
                        (
                                r.getColumnName().equalsIgnoreCase("DELIVERY STATUS") ||
                                        r.getColumnName().equalsIgnoreCase("SHIP DATE") ||
                                        r.getColumnName().equalsIgnoreCase("APPOINTMENT DOW")
                        ) && CURRENT_OP.equals("UPDATE")) {
                    //Dont update front end
                    carriedOverSelected = true;
                }

                if (carriedOverSelected) {
                    logger.debug("Not sending carried over row back to front end");
                } else {
                    tellExceptSender(Map.of(r.getColumnName(), r.getValue()), r.getUserId());
                }
            }
        });

    }

    private void sendCurrentUsersAndCursors(String userId) {
    }

    /**
     * Writes the value into rows and into the store, where the row's owner (COL_22) must be the
     * updating user.
     */
    private void updateCell(WorksheetProtocol.CellUpdate message) {
        Object value = message.value;
        updateDataSource(message.row, message.col, value);
        if (message.row > -1 && message.row < rows.size()) {
            worksheetService.updateCell(sheetId, String.valueOf(rows.get(message.row).get(0)),
                    worksheet.get("values").get(0).get(message.col).asText(), value, Integer.parseInt(message.userId));
        }
    }

    /**
     * Resolves the target by the ref's name under /user/ of the system "application" and sends it
     * a new AddToPlan with the same fields, so this actor becomes the sender. A selection that
     * matches no actor sends the message to dead letters.
     */
    private void addToPlanHandler(WorksheetProtocol.AddToPlan a) {
        ActorSelection masterSheetActor1 = context().actorSelection(
                "akka://application/user/" + a.getRef().path().name()
        );
        masterSheetActor1.tell(new WorksheetProtocol.AddToPlan(a.getWeekIndex(), a.getRowsIds(), a.isAdded(), a.getUserId(), a.getDay()), self());

    }

    /**
     * Each true entry in the map calls updateColumn with every row index as a string, so n true
     * entries give the same call n times. The keys of the map are not read.
     */
    private void markAsDownloaded(WorksheetProtocol.DownloadRecords a) {
        Long start = System.currentTimeMillis();
        Map<Integer, Boolean> myMap = a.getColWithValuOfBoolean();
        List<Integer> rowIndexes = a.getRowIndexes();
        logger.debug("TimeSpan for update check status " + (System.currentTimeMillis() - start) + " ms");
        myMap.forEach((rowIndex, value) -> {
            if (value) {
                List<String> predicateValues = rowIndexes.stream().map(r -> r.toString()).collect(Collectors.toList());
                updateColumn("Clippard Update", "1", predicateValues);
            }
        });

    }

    /**
     * Builds one "" per column and then writes each value at the index of its key. Example:
     * columns [PRODUCT, ARRIVAL, LOCATION] and {ARRIVAL: x} give ["", "x", ""]. A key that isn't a
     * column makes indexOf return -1, and set then throws. The list is encrypted with the user's
     * code and turned into a map by the service; the result is null when the user has no code.
     */
    private Map<String, String> prepareRow(Map<String, Object> row, String userId) {

        List<String> emptyRow = columns.stream().map(t -> "").collect(Collectors.toList());
        row.forEach((k, v) -> {
            emptyRow.set(columns.indexOf(k), v.toString());
        });


        if (usersCodes.containsKey(userId)) {
            logger.debug(emptyRow.toString());
            String encrypted = EncryptionUtil.getInstance().encryptStringList(emptyRow, Json.toJson(columns), usersCodes.get(userId));
            return Json.mapper().convertValue(worksheetService.prepareRowToCreate(encrypted), Map.class);
        } else {
            logger.error("User encryption key not found!");
            return null;
        }

    }

    /**
     * Returns false when a row was prepared and broadcast, and true when the key already exists or
     * preparation failed. Map.of throws NullPointerException if any of the copied fields is
     * missing from row. The broadcast is a one-element list, and the row is then kept in rows.
     */
    public boolean doInsertRow(Map<String, String> row, String userId) {
        if (!isExisting(row)) {
            Map<String, String> insertedRow = prepareRow(Map.of("PRODUCT", row.get("PRODUCT"),"EDIT STATUS","1", "ORDER NUMBER", row.get("ORDER NUMBER"),
                    "ORDER LINE ID", row.get("ORDER LINE ID"), "ARRIVAL",
                    row.get("ARRIVAL"), "LOCATION", row.get("LOCATION")), userId);
            List<Map<String, String>> to_return = new ArrayList<>();
            to_return.add(insertedRow);
            if (insertedRow != null) {
                tellAll(to_return);
                cacheInsertedRow(row);
                return false;
            } else {
                logger.error("There is a problem to add the row to the worksheet ");
            }

        } else {
            logger.error("Row the same exists on the worksheet");
        }
        return true;
    }

    /**
     * Existence is judged by PRODUCT against the first cell of each row, not by the order key.
     */
    public boolean doInsertReplanRow(Map<String, String> row, String userId) {
        if (isReplanWithNoExisting(row)) {
            Map<String, String> irow = prepareRow(
                    Map.of("PRODUCT",
                            row.get("PRODUCT"),
                            "EDIT STATUS",
                            row.get("EDIT STATUS")
                    ), userId);
            List<Map<String, String>> to_return = new ArrayList<>();
            to_return.add(irow);
            if (irow != null) {
                tellAll(to_return);
                return false;
            } else {
                logger.error("There is a problem to add the row to the worksheet ");
            }

        } else {
            logger.error("Row the same exists on the worksheet");
        }
        return true;
    }

    public void doUpdateRow(Map<String, String> row, String userId) {
        // Looks the row up by SSORDER NUMBER + "¥" + ORDER LINE ID; getRowId's -1 fails the test
        // below, so an unknown row is ignored without a log line.
        int newRowIndex = getRowId(row.get("SSORDER NUMBER") + "¥" + row.get("ORDER LINE ID"));
        if (newRowIndex > 0) {
            Map<String, String> updatedRow = prepareRow(Map.of("PRODUCT", row.get("PRODUCT"), "ORDER NUMBER", row.get("ORDER NUMBER"), "ORDER LINE ID",
                    row.get("ORDER LINE ID"), "ARRIVAL", row.get("ARRIVAL"), "LOCATION", row.get("LOCATION")), userId);
            if (updatedRow != null) {
                // updated row keyed by its row index
                if (CURRENT_OP.equalsIgnoreCase("CREATE")) {
                    tellAll(Map.of(newRowIndex, updatedRow));
                } else {
                    tellAll(Map.of(newRowIndex, updatedRow));

                    // Changes only the incoming map, after the broadcast has gone out.
                    if (row.get("isDowngraded") != null && row.get("isDowngraded").equals("1")) {
                        row.put("isDowngraded", "0");
                        row.put("isCarriedOver", "1");
                    }

                }

            } else {
                logger.error("There is a problem to update the row  ");
            }

        }
    }

    /**
     * Walks every entry of the loaded worksheet values and counts the given ids that equal the
     * EDIT STATUS of that entry's first element. Every entry without a match logs an error. The
     * service update is fire-and-forget; its completion or failure is only logged.
     */
    public void updateColumn(String col, String value, List<String> rowIds) {

        worksheet.get("values").forEach(row -> {
            long delegate = rowIds.stream().filter(rowId -> row.get(0) != null && StringUtils.isNotBlank(row.get(0).toString())
                    && row.get(0).get("EDIT STATUS") != null
                    && rowId.equals(row.get(0).get("EDIT STATUS").asText())).count();

            if (delegate > 0) {
                JsonNode dbRow = row.get(0);
                ObjectNode obj = (ObjectNode) dbRow;
                if (col.equalsIgnoreCase("Clippard Update")) {
                    Map<String, String> updatedRowDb = Json.mapper().convertValue(obj, Map.class);
                    updatedRowDb.put("Clippard Update", value);
                    CompletableFuture.runAsync(() -> worksheetService.updateRow(sheetId, 0, "COL_A", updatedRowDb)).thenAcceptAsync(response -> {
                        logger.debug("Row has been updated ");
                    }).exceptionally(e -> {
                        logger.error("Row update failed", e);
                        return null;
                    });
                }

            } else {
                logger.error("This product is not existing :: " + value);
            }
        });

    }

    /**
     * A row outside 0 to size - 1 is ignored with no log line. A col equal to the row length
     * appends, so a 5-cell row takes col 5 but rejects col 6 with a log line.
     */
    private void updateDataSource(int row, int col, Object value) {
        if (row > -1 && row < rows.size()) {
            List<Object> rowList = rows.get(row);
            if (col < 0 || col > rowList.size()) {
                logger.error("Cell index out of range row: " + row + " | col: " + col);
                return;
            }
            if (col < rowList.size()) {
                rowList.set(col, value);
            } else {
                rowList.add(col, value);
            }
        }
    }

    /**
     * Copies users so removing the sender id leaves the shared map unchanged; a ref also
     * registered under another id still receives the message.
     */
    private void tellExceptSender(Object notification, String sender) {
        Map<String, ActorRef> usersMap = new HashMap<>();
        users.forEach(usersMap::put);
        usersMap.remove(sender);

        usersMap.forEach((k, v) -> {
            v.tell(notification, self());
        });
    }

    /**
     * Includes the user who caused the change.
     */
    private void tellAll(Object notification) {
        users.forEach((userId, userRef) -> {
            userRef.tell(notification, self());
        });
    }

    public void saveEventLog(Object id) {
        this.CURRENT_OP = (String) id;
    }

    /**
     * Skips rows whose order key exists, also from earlier in the list, or whose preparation
     * failed; each kept row is cached under its order key. It broadcasts the collected list once,
     * even when the list is empty, and only then passes each row to addToRows.
     */
    private void insertMultipleRows(List<Map<String, String>> rowsToInsert, String userId) {
        List<Map<String, String>> to_return = new ArrayList<>();
        rowsToInsert.forEach(r -> {
            if (!isExisting(r)) {
                Map<String, String> insertedRow = prepareRow(Map.of("ORDER NUMBER", r.get("ORDER NUMBER"),
                        "ORDER LINE ID", r.get("ORDER LINE ID"),
                        "EDIT STATUS", "1",
                        "PRODUCT", r.get("PRODUCT"), "ARRIVAL",
                        r.get("ARRIVAL"), "LOCATION", r.get("LOCATION")), userId);
                if (insertedRow != null) {
                    to_return.add(insertedRow);
                    cacheInsertedRow(r);
                } else {
                    logger.error("There is a problem to add the row to the worksheet ");
                }

            } else {
                logger.error("Row the same exists on the worksheet");
            }
        });
        tellAll(to_return);
        to_return.forEach(this::addToRows);
    }

    /**
     * Keeps an inserted row in rows, in column order under its order key in the first cell, where
     * isExisting looks for it.
     */
    private void cacheInsertedRow(Map<String, String> row) {
        List<Object> cells = columns.stream().map(column -> (Object) row.getOrDefault(column, "")).collect(Collectors.toList());
        cells.set(0, row.get("ORDER NUMBER") + "¥" + row.get("ORDER LINE ID"));
        rows.add(cells);
    }

    /**
     * A non-empty EDIT STATUS sends the row to updateCurrentRow. Otherwise the row is appended in
     * column order, with "" for every column it lacks.
     */
    private void addToRows(Map<String, String> row) {
        String key = row.get("ORDER NUMBER") + "¥" + row.get("ORDER LINE ID");
        Integer index = row.get("EDIT STATUS") == null ? rows.size() : getRowId(key);
        if (row.get("EDIT STATUS") != null && !row.get("EDIT STATUS").isEmpty()) {
            updateCurrentRow(index);
        } else {
            rows.add(columns.stream().map(column -> (Object) row.getOrDefault(column, "")).collect(Collectors.toList()));
        }

    }

    /**
     * Rebuilds the row in column order, "" for missing columns; a -1 index with non-empty EDIT
     * STATUS is first resolved through getRowId. A missing EDIT STATUS throws
     * NullPointerException.
     */
    private void updateToRows(Map<String, String> row, int newRowIndex) {
        String key = row.get("ORDER NUMBER") + "¥" + row.get("ORDER LINE ID");
        if (!row.get("EDIT STATUS").isEmpty() && newRowIndex == -1) {
            newRowIndex = getRowId(key);
        }
        rows.set(newRowIndex, columns.stream().map(column -> (Object) row.getOrDefault(column, "")).collect(Collectors.toList()));
    }

    /**
     * Works on the worksheet entry at currentRow, cast to ObjectNode. Each cached row is mapped by
     * convertToMap, and the first key that map's iteration yields, with its value, is written into
     * that node. Every "values" field found under the node is then gathered into one array, whose
     * text goes to updateRow as "values". The entry at currentRow of the values that
     * openWorksheetById gives is their header, which is no object, so nothing is written.
     */
    private void updateCurrentRow(int row) {
        JsonNode dbRow = worksheet.get("values").get(currentRow);
        if (!(dbRow instanceof ObjectNode)) {
            return;
        }
        ObjectNode obj = (ObjectNode) dbRow;
        List<Map<String, Object>> newRow = rows.stream().map(r -> convertToMap(new ArrayList<>(r))).collect(Collectors.toList());
        newRow.forEach(n -> {
            String key = (String) n.keySet().toArray()[0];
            obj.put(key, n.get(key).toString());
        });
        ArrayNode updatedRow = Json.newArray();
        Collection<JsonNode> finalRows = obj.findValues("values");
        finalRows.forEach(vals -> {
            updatedRow.add(Json.mapper().convertValue(vals, ArrayNode.class));
        });
        Map<String, String> toSend = Map.of("values", updatedRow.toString());
        worksheetService.updateRow(sheetId, currentRow, "COL_A", toSend);
    }

    /**
     * Works on a copy of users taken at the start. For each id it finds worksheet entries whose
     * first object has a matching EDIT STATUS, case-insensitive. It then removes the first cached
     * row whose first cell equals the id exactly and sends that object to every locked user who is
     * still registered.
     */
    private void deleteRows(WorksheetProtocol.DeleteRow destroy, String user) {
        List<String> ids = destroy.getDeleteIds();
        HashMap<String, ActorRef> userRef = new HashMap<>();
        users.forEach((u, ref) -> {
            userRef.put(u, ref);
        });

        ids.forEach(key -> {
            Iterator<JsonNode> values = worksheet.get("values").elements();
            values.forEachRemaining(r -> {
                ArrayNode node = (ArrayNode) r;
                JsonNode rs = node.get(0);
                if (rs != null && StringUtils.isNotBlank(rs.toString()) && rs.get("EDIT STATUS") != null
                        && rs.get("EDIT STATUS").asText().equalsIgnoreCase(key)) {
                    logger.info("found item to delete from worksheet ");

                    rows.stream().filter(row -> row.get(0) != null && StringUtils.isNotBlank(row.get(0).toString())
                            && row.get(0).toString().equals(key)
                    ).findFirst().ifPresent(rm -> {
                        rows.remove(rm);

                        Collection<Object> lockedUsers = destroy.getUserRow().values();
                        lockedUsers.forEach(u -> {
                            if (userRef.get(u) != null) {
                                logger.debug(String.format("lockedUser %s to send msg convert to object.", u));
                                JsonNode r_data = Json.mapper().convertValue(rs, JsonNode.class);
                                userRef.get(u).tell(r_data, self());
                            } else {
                                logger.debug(String.format("lockedUser %s not found on the currentUsers.", u));
                            }
                        });
                    });
                }
            });
        });

    }

    /**
     * Pairs this worksheet's column names with the values by position. Fewer values than names
     * throws IndexOutOfBoundsException, and extra values are ignored.
     */
    private Map<String, Object> convertToMap(ArrayList<Object> values) {
        List<String> columns_keys = columns;
        Map<String, Object> report = new HashMap<>();
        for (int i = 0; i < columns_keys.size(); i++) {
            report.put(columns_keys.get(i), values.get(i));
        }

        return report;
    }

    private boolean isExisting(Map<String, String> row) {
        String row_id = row.get("ORDER NUMBER") + "¥" + row.get("ORDER LINE ID");
        // getRowId returns -1 or a value of at least 1, so this is true exactly when the order key
        // was found.
        return getRowId(row_id) > -1;
    }

    private boolean isReplanWithNoExisting(Map<String, String> row) {
        return (getRowId(row.get("PRODUCT")) == -1)  ;
    }

    private List changeTheStatus(Map<String, String> row) {
        return worksheetService.changeStatus(row.get("DELIVERY STATUS"), row);
    }

    public Map<String, String> setUpdateRow(Map<String, String> row, int status, int id) {
        List<String> emptyRow = columns.stream().map(t -> "").collect(Collectors.toList());
        emptyRow.set(id, String.valueOf(status));
        return worksheetService.insertNewRow(sheetId, status, row) ? row : null;
    }

    /**
     * Replies to the sender of the message being handled.
     */
    private void sendAck(boolean ok, Object obj, String user, String idx) {
        sender().tell(new WorksheetProtocol.Ack(obj, ok, user, idx), self());
    }

    private void checkAndDie() {
        int random = new Random().nextInt(2);
        if (random == 3) {
            throw new IllegalStateException("error");
        }
    }


}
