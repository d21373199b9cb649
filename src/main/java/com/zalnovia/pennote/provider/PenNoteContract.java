package com.zalnovia.pennote.provider;

/**
 * The public interface of the PenNote Provider.
 */
public interface PenNoteContract {

    /**
     * An authority of this provider.
     */
    String AUTHORITY = "com.zalnovia.pennote";

    /**
     * The content:// style URL to get notebooks.
     */
    String URI_NOTEBOOK = "content://" + AUTHORITY + "/" + "NOTEBOOKS";

    /**
     * The content:// style URL to get text pages.
     */
    String URI_TEXT_PAGE = "content://" + AUTHORITY + "/" + "TEXT_PAGES";

    /**
     * The NotebookId parameter.
     */
    String NOTEBOOK_ID = "NOTEBOOK_ID";

    /**
     * The PageNumber parameter.
     */
    String PAGE_NUMBER = "PAGE_NUMBER";

    /**
     * The PageContent parameter.
     */
    String PAGE_CONTENT = "PAGE_CONTENT";

    /**
     * The NotebookTitle parameter.
     */
    String NOTEBOOK_TITLE = "NOTEBOOK_TITLE";
}
