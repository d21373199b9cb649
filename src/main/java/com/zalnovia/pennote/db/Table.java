package com.zalnovia.pennote.db;

/**
 * Enum for all tables available in DB
 */
public enum Table {
    /**
     * Each constant's name() is used as the SQL table name.
     */
    NOTEBOOKS, PAGES, IMAGES, BACKGROUNDS, USER_ACCOUNTS, BOOK_FILES, TEXT_PAGES
}
