/*
 * Lazily creates and caches the one SexBook that all callers share.
 */
package com.dordator.android.spsp.app.utils;

/**
 * 本地字典
 */
public class WordBookFactory {

    private static SexBook sexBook;

    /**
     * 性别字典（单例）
     */
    public static synchronized SexBook SexBookInstanse() {
        // The check runs inside the synchronized method, so concurrent first calls create only one
        // SexBook.
        if (sexBook == null) {
            sexBook = new SexBook();
        }
        return sexBook;
    }
}
