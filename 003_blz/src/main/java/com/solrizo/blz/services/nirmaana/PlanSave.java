/*
 * Copies the given file's bytes into the file at path, creating or replacing it; both streams
 * close when the copy finishes or fails.
 */
package com.solrizo.blz.services.nirmaana;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class PlanSave {
    public void doSave(String path, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(path);
             InputStream in = new FileInputStream(file)) {
            IOUtils.copy(in, out);
            out.flush();
        }
    }
}
