package com.solrizo.blz.data;

/**
 * Field names of the stored job-card files (jobcard_files).
 */
public final class JobCard {

    private JobCard() {
    }

    /** the file's bytes */
    public static final String FILE = "file";
    /** the version, "v" and the upload time in milliseconds */
    public static final String URL_VERSION = "url_version";
}
