package com.solrizo.blz.services.nirmaana;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.inject.Singleton;

import play.libs.Json;

/**
 * Keeps the job card files uploaded on the upload page in files/upload/templates (relative to the
 * working directory), where downloadJobCard serves them from.
 */
@Singleton
public class JobCardUploadService {

    static final String UPLOAD_FOLDER = "files/upload/templates/";

    /**
     * Stores the file under the bare name it was uploaded with, replacing a file of that name, and
     * answers the name and size kept.
     */
    public JsonNode saveFile(File file, String fileName) {
        File saved = new File(UPLOAD_FOLDER + new File(fileName).getName());
        try {
            saved.getParentFile().mkdirs();
            Files.copy(file.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Json.newObject().put("fileName", saved.getName()).put("size", saved.length());
    }
}
