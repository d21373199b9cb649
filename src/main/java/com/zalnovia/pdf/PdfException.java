/*
 * Checked exception for PDF creation failures, carrying a message and optionally the underlying
 * cause.
 */
package com.zalnovia.pdf;

public class PdfException extends Exception {

    public PdfException(String detailMessage) {
        super(detailMessage);
    }

    public PdfException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
