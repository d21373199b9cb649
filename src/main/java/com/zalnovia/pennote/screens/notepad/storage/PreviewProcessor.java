/*
 * Renders the page at 0.33 scale with the container's initial background included, stored in files
 * prefixed "preview_".
 */
package com.zalnovia.pennote.screens.notepad.storage;

import com.zalnovia.pennote.model.NotepadInitialBackground;

public class PreviewProcessor extends AbstractPageProcessor {
    private static final String FILE_PREFIX = "preview_";
    public static final float PREVIEW_SCALE = 0.33f;

    /**
     * Protected, so only subclasses or code in this package can build one.
     */
    protected PreviewProcessor(){
        super(PREVIEW_SCALE);
    }

    @Override
    protected String getFilePrefix() {
        return FILE_PREFIX;
    }

    @Override
    public NotepadInitialBackground getInitialBackground(StorageContainer container){
        return container.getInitialBackground();
    }
}
