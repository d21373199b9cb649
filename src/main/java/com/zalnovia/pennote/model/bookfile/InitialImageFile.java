/*
 * One image entry of a book zip, opened on demand through its book file, which reopens the zip
 * each time.
 */
package com.zalnovia.pennote.model.bookfile;

import java.io.InputStream;
import java.util.Comparator;

public class InitialImageFile {

	private AbstractBookFile bookFile;
	private String fileName;
	
	public InitialImageFile(AbstractBookFile bookFile, String fileName) {
		super();
		this.bookFile = bookFile;
		this.fileName = fileName;
	}

	public InputStream getInputStream() {
		return bookFile.openFileInputStream(fileName);
	}

	public static class FileComparator implements Comparator<InitialImageFile> {

		@Override
		public int compare(InitialImageFile lhs, InitialImageFile rhs) {
			// Plain string order, so 10.png sorts before 2.png.
			return lhs.fileName.compareTo(rhs.fileName);
		}
		
	}
}
