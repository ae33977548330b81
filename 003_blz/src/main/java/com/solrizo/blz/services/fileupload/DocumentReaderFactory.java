package com.solrizo.blz.services.fileupload;

import com.solrizo.blz.services.fileupload.batchCard.BatchCardReader;

import java.io.File;

/**
 * Makes the reader of an uploaded document by its type.
 */
public final class DocumentReaderFactory {

    private DocumentReaderFactory() {
    }

    /** the batch card workbook (.xls); also the file type stored with a read batch card */
    public static final String EX_BATCHCARD = "batchCard";
    /** the design spec workbook (.xlsx), the file type of a design spec kept */
    public static final String EX_DESIGN_SPEC = "designSpec";
    /** the FTD workbook (.xlsx) */
    public static final String EX_FTD = "ftd";

    /**
     * The reader of the file for its type; an unknown type is refused.
     */
    public static ExcelDocumentReader createReader(String type, File file, String fileName, String user, String tenant, String factory) {
        if (EX_BATCHCARD.equals(type)) {
            return new BatchCardReader(file, fileName, user, tenant, factory);
        }
        throw new IllegalArgumentException("No reader for documents of type " + type);
    }
}
