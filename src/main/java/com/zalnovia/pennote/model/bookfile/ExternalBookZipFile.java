/*
 * Book zip read from a file path, opened as a new file stream on every read.
 */
package com.zalnovia.pennote.model.bookfile;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExternalBookZipFile extends AbstractBookFile {

	public ExternalBookZipFile(String fileUri) {
		super(fileUri);
		initialize();
	}

	@Override
	protected InputStream openZipInputStream() throws IOException {
		return new FileInputStream(getBookFileUri());
	}

}
