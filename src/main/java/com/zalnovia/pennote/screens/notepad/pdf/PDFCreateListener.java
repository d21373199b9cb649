/*
 * Produces a PDF of all pages or of the current page only, and returns its path.
 * SendToEmailAsyncTask treats null as a failure.
 */
package com.zalnovia.pennote.screens.notepad.pdf;

public interface PDFCreateListener {

    public String generatePDFFile(boolean sendAllPages);
}
