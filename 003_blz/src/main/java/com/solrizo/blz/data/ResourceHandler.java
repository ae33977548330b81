/*
 * Declares operations to save a PDF file under a filename and to look one up by bomID, returning a
 * String.
 */
package com.solrizo.blz.data;

import java.io.File;

public interface ResourceHandler {
    void savePDF(File file, String filename);
    String getPDFByBomID(String bomID);
}
