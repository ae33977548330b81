/*
 * Tests live editing in two ways. The first goes directly through the worksheetMediator actor,
 * using LiveEditing to join users 7 and 8 and reading what their probe queues receive. The second
 * goes through the started server's WebSocket, with LiveClientJobsTest.Socket clients sending
 * single-quoted JSON events. Most actor tests start from sheetWithOneOrder. They then either wait
 * for one message with next(), which gives null after five seconds, or call settle() so that
 * earlier messages are handled before rows() reads the stored rows. Rows inserted over the actor
 * reach ana encrypted with the inserting user's code, so the tests decrypt them with "code-8".
 */
package com.solrizo.blz.worksheets;

import static com.solrizo.blz.worksheets.Worksheets.next;
import static com.solrizo.blz.worksheets.Worksheets.row;
import static com.solrizo.blz.worksheets.Worksheets.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.actors.protocols.WorksheetProtocol;
import com.solrizo.blz.admin.Probes;
import com.solrizo.blz.livedashboards.LiveClientJobsTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.junit.BeforeClass;
import org.junit.Test;

import akka.stream.javadsl.FileIO;
import play.mvc.Http.MultipartFormData.DataPart;
import play.mvc.Http.MultipartFormData.FilePart;
import play.test.Helpers;

/**
 * Live editing through the application's worksheetMediator: users join a document, its WorksheetActor loads
 * the rows from Cassandra, relays their edits and stores a cell update; then the rules of the
 * editing: the owner lock of a row, the document lock, and a row that exists is not inserted again;
 * and the events of clients on the started server's WebSocket.
 */
public class WorksheetLiveEditingTest {

    @BeforeClass
    public static void serve() throws Exception {
        // Starts the server that the WebSocket tests connect to.
        LiveClientJobsTest.serve();
    }

    private static LiveEditing sheetWithOneOrder() throws InterruptedException {
        String key = sheet("orderSheet");
        // Row 0 is owned by user 7 (ana), so whether an update is stored depends on who sends it.
        row(key, 7, "COL_1", "ORD1¥1", "COL_2", "ORD1", "COL_3", "1", "COL_4", "P-1");
        return new LiveEditing(key);
    }

    private static Map<String, String> order(String number, String product) {
        // Rows for InsertRow and CreateMultipleRows are keyed by heading names, not COL_n. The
        // tests expect two rows with the same order number to count as the same existing row.
        return Map.of("PRODUCT", product, "ORDER NUMBER", number, "ORDER LINE ID", "1", "ARRIVAL", "2024-06-01", "LOCATION", "L1");
    }

    @Test
    public void joinedUsersSeeEachOtherAndACellUpdateIsRelayedAndStoredAndAnInsertedRowReachesThem() throws Exception {
        LiveEditing s = sheetWithOneOrder();
        // Ben joins right after ana in the LiveEditing constructor, so ana's next CurrentUsers is
        // expected to list both.
        assertEquals(Set.of("7", "8"), next(s.ana, WorksheetProtocol.CurrentUsers.class).users.keySet());

        s.update("7", s.anaRef, 0, "COL_6", "2024-05-01");
        // Ben is expected to receive the value in plain text, although update() sent it encrypted.
        assertEquals("2024-05-01", next(s.ben, WorksheetProtocol.CellUpdate.class).getValue());
        // settle() makes sure the update was handled before rows() reads COL_6.
        s.settle();
        assertEquals("2024-05-01", s.rows().get(0).get("COL_6").asText());

        LiveEditing.tell(new WorksheetProtocol.InsertRow(s.doc, "8", order("ORD2", "P-2"), 0), s.benRef);
        Map<String, String> inserted = (Map<String, String>) next(s.ana, List.class).get(0);
        // The first row of the list ana receives still carries PRODUCT encrypted, and only ben's
        // code reads it.
        assertEquals("P-2", LiveEditing.crypt().decrypt(inserted.get("PRODUCT"), LiveEditing.crypt().generateSecretKeyFromString("code-8")));
    }

    @Test
    public void clientsOnTheWebSocketGetEachOthersCellUpdateAndInsertedRowsWhichAreStored() throws Exception {
        // Fresh ObjectIds give each test its own place and channel, so its sockets get no other
        // test's events. doc is a format template for the event name and the sheet key.
        String key = sheet("orderSheet"), doc = "'event':'%s','doc':{'id':'" + key + "'},", place = "T-" + new ObjectId(), benChannel = "ws_" + new ObjectId();
        LiveClientJobsTest.Socket ana = new LiveClientJobsTest.Socket(place, place), ben = new LiveClientJobsTest.Socket(place, place);
        ana.send("{" + String.format(doc, "CLIENT_EVENT") + "'auth':'7','user':'7','channelRef':'ws_" + new ObjectId() + "'}");
        // The sleep puts ana's join ahead of ben's, so ana is already present when ben's event
        // with auth 8 arrives.
        Thread.sleep(300);
        ben.send("{" + String.format(doc, "CLIENT_EVENT") + "'auth':'8','user':'8','channelRef':'" + benChannel + "'}");
        ana.next(m -> "8".equals(m.path("auth").asText()));
        // Here col 5 is a plain index and is not looked up from the column names.
        ana.send("{" + String.format(doc, "CELL_UPDATE") + "'row':0,'col':5,'value':'2024-05-01','userId':'7'}");
        assertEquals("2024-05-01", ben.next(m -> "CELL_UPDATE".equals(m.path("event").asText())).get("value").asText());
        String uniqueIds = "";
        for (String order : new String[]{"ORD5", "ORD6"}) {
            ana.send("{" + String.format(doc, "INSERT_ROWS") + "'auth':'7','data':[{'COL_1':'" + order + "-1','COL_2':'" + order + "'}]}");
            JsonNode inserted = ben.next(m -> "INSERT_ROWS".equals(m.path("type").asText())).get("data").get(0);
            assertEquals(order, inserted.get("COL_2").asText());
            uniqueIds += inserted.get("uniqueId").asText();
        }
        // Ben is expected to see uniqueId 1 and then 2, which concatenate to "12".
        assertEquals("12", uniqueIds);
        JsonNode rows = TestApp.json(Worksheets.get("openWorksheet?key=" + key)).get("rows");
        // Both rows are stored with owner 7 in COL_22. ORD5-1 sorts before ORD6-1, so key order
        // matches the order of insertion.
        assertEquals("ORD5 7 ORD6 7", rows.get(0).get("COL_2").asText() + " " + rows.get(0).get("COL_22").asText() + " "
                + rows.get(1).get("COL_2").asText() + " " + rows.get(1).get("COL_22").asText());
        // a bulk update of two rows reaches each user once; an event without auth, the user of its channel
        ana.send("{" + String.format(doc, "BULK_CELL_UPDATE") + "'rows':[{'row':0},{'row':1}]}");
        ana.send("{" + String.format(doc, "CLIENT_EVENT") + "'channelRef':'" + benChannel + "','note':'to ben'}");
        List<String> events = new ArrayList<>();
        // add() always returns true, so the predicate records every event name and stops only at
        // the message carrying the note.
        ben.next(m -> events.add(m.path("event").asText()) && m.has("note"));
        // The two-row bulk update must appear exactly once among the events ben received before
        // the note.
        assertEquals(1, Collections.frequency(events, "BULK_CELL_UPDATE"));
    }

    @Test
    public void aUserConnectOfAnIdThatNamesNoWorksheetFailsItsActorOnceAndTheClientsEditsGoOn() throws Exception {
        String key = sheet("orderSheet"), doc = "'event':'%s','doc':{'id':'" + key + "'},", place = "T-" + new ObjectId();
        // Probes.capture collects the WorksheetActor's log lines, so the test can count "<key>
        // started".
        List<String> logged = Probes.capture("com.solrizo.blz.actors.WorksheetActor");
        LiveClientJobsTest.Socket ana = new LiveClientJobsTest.Socket(place, place), ben = new LiveClientJobsTest.Socket(place, place);
        ben.send("{" + String.format(doc, "CLIENT_EVENT") + "'auth':'8','user':'8','channelRef':'ws_" + new ObjectId() + "'}");
        ana.send("{" + String.format(doc, "USER_CONNECT") + "'user':{'name':'7'}}");
        // The wait gives the actor time to start and log before the count.
        Thread.sleep(2000);
        // Exactly one started line is expected for the key. Ana's later edit must still reach ben.
        assertEquals(1, logged.stream().filter(line -> line.equals(key + " started")).count());
        ana.send("{" + String.format(doc, "CELL_UPDATE") + "'row':0,'col':5,'value':'2024-05-02','userId':'7'}");
        assertEquals("2024-05-02", ben.next(m -> "CELL_UPDATE".equals(m.path("event").asText())).get("value").asText());
    }

    @Test
    public void usersJoiningTogetherEachGetTheirWorksheetActor() throws Exception {
        String key = sheet("orderSheet"), join = "{'event':'USER_CONNECT','doc':{'id':'" + key + "'},'user':{'name':'%s'}}", place = "T-" + new ObjectId();
        List<String> logged = Probes.capture("com.solrizo.blz.actors.WorksheetActor");
        LiveClientJobsTest.Socket ana = new LiveClientJobsTest.Socket(place, place);
        for (String user : new String[]{"7", "8", "9", "10"}) {
            ana.send(String.format(join, user));
        }
        Thread.sleep(2000);
        // Four USER_CONNECT events for one key from one socket are expected to produce four
        // started lines.
        assertEquals(4, logged.stream().filter(line -> line.equals(key + " started")).count());
    }

    @Test
    public void aCellUpdateOfAnotherUsersRowIsRelayedButNotStored() throws Exception {
        LiveEditing s = sheetWithOneOrder();
        // Ben edits ana's row: ana still receives the CellUpdate, but after settle() COL_7 is
        // absent from the stored row.
        s.update("8", s.benRef, 0, "COL_7", "L9");
        assertEquals("L9", next(s.ana, WorksheetProtocol.CellUpdate.class).getValue());
        s.settle();
        assertFalse(s.rows().get(0).has("COL_7"));
    }

    @Test
    public void aTakenDocumentIsLockedForAnotherSessionAndALockReachesEveryUser() throws Exception {
        LiveEditing s = sheetWithOneOrder();
        // TakenUser carries an actor path. With ana's path, ben receives Locked true for user 8;
        // with ben's own path, he receives Locked false.
        LiveEditing.tell(new WorksheetProtocol.TakenUser(s.doc, "8", s.anaRef.path().toString()), s.benRef);
        WorksheetProtocol.Locked taken = next(s.ben, WorksheetProtocol.Locked.class);
        assertTrue(taken.locked);
        assertEquals("8", taken.userId);
        LiveEditing.tell(new WorksheetProtocol.TakenUser(s.doc, "8", s.benRef.path().toString()), s.benRef);
        assertFalse(next(s.ben, WorksheetProtocol.Locked.class).locked);

        LiveEditing.tell(new WorksheetProtocol.Lock(s.doc, "7"), s.anaRef);
        // A Lock by user 7 is expected to reach ben with 7 as its sessionId.
        assertEquals("7", next(s.ben, WorksheetProtocol.Locked.class).sessionId);
    }

    @Test
    public void aRowWhoseOrderExistsIsNotInsertedAgainAloneOrAmongOthers() throws Exception {
        LiveEditing s = sheetWithOneOrder();
        LiveEditing.tell(new WorksheetProtocol.InsertRow(s.doc, "8", order("ORD1", "P-9"), 0), s.benRef);
        // settle() returns everything ana received, so no List among it means the repeated ORD1
        // produced no inserted-rows message.
        assertFalse(s.settle().stream().anyMatch(m -> m instanceof List));

        LiveEditing.tell(new WorksheetProtocol.CreateMultipleRows(s.doc, "8", List.of(order("ORD1", "P-9"), order("ORD3", "P-3"))), s.benRef);
        List<Map<String, String>> created = next(s.ana, List.class);
        // Of the batch, only ORD3 is new, so a one-element list is expected.
        assertEquals(1, created.size());
        assertEquals("ORD3", LiveEditing.crypt().decrypt(created.get(0).get("ORDER NUMBER"), LiveEditing.crypt().generateSecretKeyFromString("code-8")));

        // an inserted row is one that exists
        LiveEditing.tell(new WorksheetProtocol.InsertRow(s.doc, "8", order("ORD4", "P-4"), 0), s.benRef);
        // Waiting for ORD4's list makes sure it is stored before it is sent again.
        next(s.ana, List.class);
        LiveEditing.tell(new WorksheetProtocol.InsertRow(s.doc, "8", order("ORD4", "P-4"), 0), s.benRef);
        LiveEditing.tell(new WorksheetProtocol.CreateMultipleRows(s.doc, "8", List.of(order("ORD3", "P-3"), order("ORD5", "P-5"), order("ORD5", "P-5"))), s.benRef);
        // A repeat of ORD4, then ORD3 (which exists) with ORD5 twice, are expected to yield
        // exactly one List, of size 1. So an order repeated within one batch is added only once.
        assertEquals(List.of(1), s.settle().stream().filter(m -> m instanceof List).map(m -> ((List) m).size()).collect(Collectors.toList()));
    }

    @Test
    public void theUploaderOfAPlanRequestOwnsItsRowsAndTheirCellUpdatesAreStored() throws Exception {
        File book = WorksheetJobsTest.workbook(new String[]{"ID", "Season"}, new String[]{"PR-" + new ObjectId(), "SS25"});
        // The createdById part makes user 7 the uploader. The PR id built from an ObjectId keeps
        // this row apart from other uploads.
        String key = TestApp.json(Helpers.route(TestApp.app(), Helpers.fakeRequest("POST", "/blz/flow_services/api/v1/workSheet/uploadPlanRequest")
                .bodyMultipart(List.of(new FilePart<>("planRequest", "pr.xls", "application/vnd.ms-excel", FileIO.fromFile(book)),
                        new DataPart("orsName", "ors-" + book.getName()), new DataPart("planRequestsName", "planRequest"), new DataPart("createdById", "7")),
                        WorksheetJobsTest.materializer()))).get("sheetKey").asText();
        LiveEditing s = new LiveEditing(key);
        s.update("7", s.anaRef, 0, "COL_3", "AW25");
        s.settle();
        // Ana, the uploader, updates COL_3 of row 0, and after settle() the value is stored.
        assertEquals("AW25", s.rows().get(0).get("COL_3").asText());
    }

    @Test
    public void aCellUpdateThatDoesNotDecryptWithItsUsersCodeIsNeitherRelayedNorStored() throws Exception {
        LiveEditing s = sheetWithOneOrder();
        int col = 0;
        // Finds the index of COL_6 the same way LiveEditing.update does.
        for (JsonNode c : TestApp.json(Worksheets.get("openWorksheet?key=" + s.key)).get("cols")) {
            if (c.asText().equals("COL_6")) {
                break;
            }
            col++;
        }
        // ana's value, encrypted with ben's code
        LiveEditing.tell(new WorksheetProtocol.CellUpdate(s.doc, 0, col,
                LiveEditing.crypt().encrypt("2024-05-01", LiveEditing.crypt().generateSecretKeyFromString("code-8")), "7"), s.anaRef);
        s.settle();
        // The update claims user 7, whose code does not decrypt it, so nothing is stored.
        assertFalse(s.rows().get(0).has("COL_6"));
        // No CellUpdate reaches ben, so next waits its full five seconds and gives null.
        assertNull(next(s.ben, WorksheetProtocol.CellUpdate.class));
    }
}
