package com.zalnovia.pdf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PDF generation util
 */
public class PdfCreateUtil {

    private static final String TAG = PdfCreateUtil.class.getName();

    /**
     * Creates pdf from bitmaps, one page - one bitmap.
     *
     * @param bitmaps     bitmaps that will be placed in pdf document
     * @param packageName name of folder where temporary files will be created
     * @return path to pdf document
     * @throws PdfException if error (e.g. in IO) will occur
     */
    public static String createFromBitmaps(PDFBitmapIterator bitmaps, String packageName) throws PdfException {
        if (bitmaps == null) {
            throw new PdfException("List of bitmap can not be null");
        }
        //init PDF document
        Document d = new Document();
        d.setMargins(0, 0, 0, 0);
        //the document is written to a temporary file on external storage
        File outputDir = new File(Environment.getExternalStorageDirectory(), packageName);
        // The result is not checked. If the folder is missing, createNewFile throws and that
        // becomes a PdfException.
        outputDir.mkdirs();
        // The file name is fixed, so every call overwrites the previous result in the same folder.
        File out = new File(outputDir, "temp.pdf");
        FileOutputStream stream;
        try {
            out.createNewFile();
            // The writer must be bound before d.open() so that pages go to the file.
            stream = new FileOutputStream(out);
            PdfWriter.getInstance(d, stream);
        } catch (IOException e) {
            throw new PdfException("Failed to create pdf document", e);
        } catch (DocumentException e) {
            throw new PdfException("Failed to create pdf document", e);
        }
        d.open();
        addMetaData(d);
        try {
            //save bitmaps as pdf
            while (bitmaps.hasNext()) {
                // Null bitmaps are skipped and add no page. The iterator recycles each written
                // bitmap at once, so it must not be used afterwards.
                Bitmap bitmap = bitmaps.next();
                if (bitmap != null) {
                    addBitmapOnNewPage(d, bitmap);
                    bitmaps.recycle(bitmap);
                }
            }
            d.close();
        } finally {
            // A failed page leaves the document open, so its file is closed here. After d.close()
            // this does nothing.
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return out.getPath();
    }

    /**
     * Adds bitmap as the last page of Pdf Document
     *
     * @param d      document the page is added to
     * @param bitmap that will be placed in pdf document
     * @throws PdfException if error (e.g. in IO) will occur
     */
    private static void addBitmapOnNewPage(Document d, Bitmap bitmap) throws PdfException {
        // A recycled bitmap cannot be compressed, so it is rejected before any page is started.
        if (bitmap.isRecycled()) {
            throw new PdfException("One of the bitmaps was recycled");
        }
        //image is passed to the pdf as PNG-encoded bytes
        ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngBytes);
        d.newPage();
        Image image;
        try {
            image = Image.getInstance(pngBytes.toByteArray());
            //centering image on page
            Rectangle pageSize = d.getPageSize();
            float pageRight = pageSize.getRight();
            float pageLeft = pageSize.getLeft();
            float pageBottom = pageSize.getBottom();
            float pageTop = pageSize.getTop();

            Log.d(TAG, "Page size, right = " + pageRight + " bottom = " +
                    pageBottom + " left = " +
                    pageLeft + "top = " + pageTop);

            // The absolute value keeps the size positive even if the corners are swapped.
            float pageWidth = Math.abs(pageRight - pageLeft);
            float pageHeight = Math.abs(pageBottom - pageTop);
            Log.d(TAG, "P.width = " + pageWidth + ", P.height = " + pageHeight);

            Log.d(TAG, "I.width = " + image.getWidth() + ", I.height = " + image.getHeight());

            //scale image if it won't fit on page, otherwise center it
            if (image.getWidth() > pageWidth || image.getHeight() > pageHeight) {
                // Keeps the aspect ratio but sets no absolute position, so a scaled image is not
                // centered.
                image.scaleToFit(pageWidth, pageHeight);
            } else {
                // Assumes the page's left and bottom are 0, as with the default A4 page. Example:
                // a 595×842 page and a 200×100 image give absX = (595 - 200) / 2 = 197 and absY =
                // (842 - 100) / 2 = 371.
                int absX = (int) ((pageRight - image.getWidth()) / 2);
                //inverted Y coordinate
                int absY = (int) ((pageTop - image.getHeight()) / 2);
                image.setAbsolutePosition(absX, absY);
            }
            d.add(image);
        } catch (DocumentException e) {
            throw new PdfException("Failed to add bitmap", e);
        } catch (IOException e) {
            throw new PdfException("Failed to read stream from bitmap", e);
        }
    }


    /**
     * Sets pdf document metadata such as Title, Author etc.
     *
     * @param document document
     */
    private static void addMetaData(Document document) {
        document.addTitle("My first PDF");
        document.addSubject("Using iText");
        document.addKeywords("Java, PDF, iText");
        document.addAuthor("Tomas Reiner");
        document.addCreator("Tomas Reiner");
    }
}
