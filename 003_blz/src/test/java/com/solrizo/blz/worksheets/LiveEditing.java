package com.solrizo.blz.worksheets;

import static com.solrizo.blz.TestApp.json;
import static com.solrizo.blz.worksheets.Worksheets.get;
import static com.solrizo.blz.worksheets.Worksheets.next;

import com.fasterxml.jackson.databind.JsonNode;
import com.solrizo.blz.TestApp;
import com.solrizo.blz.actors.EncryptionUtil;
import com.solrizo.blz.actors.protocols.WorksheetProtocol;
import com.solrizo.blz.admin.Probes;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;

import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


/**
 * Two users, 7 (ana, who owns the rows) and 8 (ben), editing one worksheet through the application's
 * worksheetMediator.
 */
class LiveEditing {

    final String key;
    final String doc;
    final BlockingQueue<Object> ana = new LinkedBlockingQueue<>();
    final BlockingQueue<Object> ben = new LinkedBlockingQueue<>();
    final ActorRef anaRef;
    final ActorRef benRef;

    /** joins both users to the worksheet, once its actor has loaded it */
    LiveEditing(String key) throws InterruptedException {
        this.key = key;
        this.doc = Worksheets.service().getDocIdByKey(key);
        ActorSystem system = TestApp.app().injector().instanceOf(ActorSystem.class);
        anaRef = system.actorOf(Props.create(Probes.Receiver.class, ana));
        benRef = system.actorOf(Props.create(Probes.Receiver.class, ben));
        tell(new WorksheetProtocol.Join(doc, "7", anaRef), anaRef);
        next(ana, WorksheetProtocol.Lookfinish.class);
        tell(new WorksheetProtocol.AESKey(doc, Map.of("7", "code-7", "8", "code-8")), anaRef);
        tell(new WorksheetProtocol.Join(doc, "8", benRef), benRef);
    }

    static void tell(Object message, ActorRef sender) {
        TestApp.app().injector().instanceOf(Injector.class).getInstance(Key.get(ActorRef.class, Names.named("worksheetMediator")))
                .tell(message, sender);
    }

    /** the user's cell update, its value encrypted with the user's code */
    void update(String user, ActorRef sender, int row, String column, String value) throws Exception {
        int col = 0;
        for (JsonNode c : json(get("openWorksheet?key=" + key)).get("cols")) {
            if (c.asText().equals(column)) {
                break;
            }
            col++;
        }
        tell(new WorksheetProtocol.CellUpdate(doc, row, col, crypt().encrypt(value, crypt().generateSecretKeyFromString("code-" + user)), user), sender);
    }

    /**
     * Waits until the document has handled what was sent before (it then tells ana to remount);
     * gives what ana received until then.
     */
    List<Object> settle() throws InterruptedException {
        tell(new WorksheetProtocol.Reset(doc), anaRef);
        List<Object> received = new ArrayList<>();
        for (Object m = ana.poll(5, TimeUnit.SECONDS); m != null && !(m instanceof WorksheetProtocol.Remount); m = ana.poll(5, TimeUnit.SECONDS)) {
            received.add(m);
        }
        return received;
    }

    /** the stored rows of the worksheet */
    JsonNode rows() {
        return json(get("openWorksheet?key=" + key)).get("rows");
    }

    static EncryptionUtil crypt() {
        return EncryptionUtil.getInstance();
    }
}
