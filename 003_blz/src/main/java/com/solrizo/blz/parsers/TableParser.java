package com.solrizo.blz.parsers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;

import technology.tabula.ObjectExtractor;
import technology.tabula.Page;
import technology.tabula.RectangularTextContainer;
import technology.tabula.Table;
import technology.tabula.extractors.BasicExtractionAlgorithm;

/**
 * Reads one page of a PDF and returns the text rows of any detected table that look like item
 * lines with a quantity heading or value.
 */
public class TableParser {
    public List<List<String>> ParseTable(File file, int pageNumber)  {
        List<List<String>> result = new ArrayList<>();

        // Any failure, from loading to extraction, is passed to the caller as an unchecked
        // exception, so an empty list always means no matching rows were found.
        try (PDDocument document = PDDocument.load(file)) {
            ObjectExtractor oe = new ObjectExtractor(document);

            // extract the requested page of the pdf
            Page page = oe.extract(pageNumber);

            // detect the tables from the page
            BasicExtractionAlgorithm detector = new BasicExtractionAlgorithm();
            List<? extends Table> tables = detector.extract(page);
            for (Table subTable : tables) {
                List<List<RectangularTextContainer>> rows = subTable.getRows();
                for (List<RectangularTextContainer> cellsInATable : rows) {
                    List<String> lineData = new ArrayList<>();

                    for (RectangularTextContainer cellInATable : cellsInATable) {
                        // Cells are trimmed so whitespace-only cells become empty and are skipped
                        // by the marker check.
                        lineData.add(cellInATable.getText().trim());
                    }
                    // keep only item rows that carry a quantity column
                    if (lineData.size() >= 5 && (isContainsMarkers("quant", lineData) || isContainsMarkers("qty", lineData))) {
                        result.add(lineData);
                    }
                }
            }

        } catch (Exception ex) {
            throw new IllegalStateException("Failed to read tables from page " + pageNumber + " of " + file, ex);
        }

        return result;
    }


    /**
     * Returns true when any non-blank cell, lowercased with whitespace runs turned into
     * underscores, contains the marker; an empty row gives false.
     */
    private Boolean isContainsMarkers(String marker, List<String> row) {
        // One-element array so the lambda can set the result; the return inside the lambda only
        // skips to the next cell, it does not stop the loop.
        boolean[] flag = {false};

        row.forEach((cell) -> {
            if ("".equals(cell.trim())) {
                return;
            }

            String cellForMarkerMatching = cell.trim().replaceAll("\\s+", "_").trim().toLowerCase();

            if (cellForMarkerMatching.contains(marker)) {
                flag[0] = true;
                return;
            }
        });

        return flag[0];
    }
}
