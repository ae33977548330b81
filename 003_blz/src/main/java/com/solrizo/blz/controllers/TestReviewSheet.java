/*
 * Play controller with one action, run, which replies 200 with the fixed text "Update done"
 * without reading the request; its upload service comes by constructor injection.
 */
package com.solrizo.blz.controllers;

import com.google.inject.Inject;
import com.solrizo.blz.services.nirmaana.FileUploadService;

import java.io.IOException;
import java.text.ParseException;

import play.mvc.Controller;
import play.mvc.Result;

public class TestReviewSheet extends Controller {

	private FileUploadService fileUploadService;

	@Inject
	public TestReviewSheet(FileUploadService fileUploadService) {
		this.fileUploadService = fileUploadService;
	}

	public Result run() throws IOException, ParseException {

		return ok("Update done");

	}

}
