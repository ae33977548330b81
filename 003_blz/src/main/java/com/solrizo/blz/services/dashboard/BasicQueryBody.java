/*
 * Wraps a BSON query document parsed from a JSON string, or an empty document when the string is
 * null.
 */
package com.solrizo.blz.services.dashboard;

import org.bson.Document;
import org.bson.types.ObjectId;

public class BasicQueryBody {
    private String type;
    private String stringBody;
    public Document queryDoc;

    public BasicQueryBody(String type, String stringBody){
        this.type = type;
        this.stringBody = stringBody;
        if(this.stringBody != null){
            this.queryDoc = Document.parse(this.stringBody);
        } else {
            this.queryDoc = new Document();
        }
    }

    /**
     * Only the "_id" key is appended, with the value cast to String and turned into an ObjectId;
     * other keys are ignored.
     */
    public void addIdParam(String param, Object value){
        if(param.equals(BasicQueryParam.BASIC_ID)){
            this.queryDoc.append(param, new ObjectId((String)value));
        }

    }
}
