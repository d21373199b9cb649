/*
 * Reads zip archives from a stream: one method lists entry names, optionally only those containing
 * a substring, and the other positions a ZipInputStream at a named entry and hands it back.
 */
package com.zalnovia.pennote.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static List<String> getZipEntriesNamesList(InputStream inputStream, String containedIntoName) throws IOException {
        ZipInputStream zis = new ZipInputStream(inputStream);
        try {
            ArrayList<String> resultList = new ArrayList<String>();
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                // A null or empty filter lists every entry; otherwise the match is a substring
                // test anywhere in the full entry path.
                if (TextUtils.isEmpty(containedIntoName) || ze.getName().contains(containedIntoName)) {
                    resultList.add(ze.getName());
                }
            }
            return resultList;
        } finally {
            // Closing the ZipInputStream also closes the stream that was passed in.
            zis.close();
        }
    }

    public static InputStream openZipEntryInputStream(InputStream inputStream, String fileName) throws IOException {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        ZipInputStream zis = new ZipInputStream(inputStream);
        boolean needCloseZis = true;
        try {
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                if (fileName.equals(ze.getName())) {
                    // The stream is returned open and positioned at the entry's data, so the
                    // caller must close it; when no entry matches or reading fails, it is closed
                    // here.
                    needCloseZis = false;
                    return zis;
                }
            }
            return null;
        } finally {
            if (needCloseZis) {
                zis.close();
            }
        }
    }

}
