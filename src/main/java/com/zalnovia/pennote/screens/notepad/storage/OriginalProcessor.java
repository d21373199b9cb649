/*
 * Full-size page rendering without a background layer, stored in files prefixed "orig_".
 */
package com.zalnovia.pennote.screens.notepad.storage;

public class OriginalProcessor extends AbstractPageProcessor {
    private static final String FILE_PREFIX = "orig_";

    public OriginalProcessor() {
        super(1f);
    }

    @Override
    protected String getFilePrefix() {
        return FILE_PREFIX;
    }
}
