/*
 * Helpers that turn values into formats other code expects; convertToSystemFormat makes a name
 * usable as a filename.
 */
package com.solrizo.blz.util;

import java.util.ArrayList;

import org.bson.Document;
import org.json.simple.JSONArray;

public class Converter {

    @SuppressWarnings("unchecked")
    public static JSONArray convertDocArrayToJsonArray(ArrayList<Document> docArray){
       return null;
    }

	/**
	 * Convert filename to system acceptable format
	 */
	public static String convertToSystemFormat(Object name) {
		String inputStr = "";
		
		if (name != null) 
			inputStr= name.toString();		
    	
		// Each colon, slash or backslash becomes a hyphen, so "a:b/c" gives "a-b-c"; a null name
		// gives "".
		inputStr = inputStr.replaceAll("[:/\\\\]", "-");
		
		return inputStr;
    	
    }

}
