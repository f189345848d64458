/*
 * Table and column names for the retry-count table, one row per patch version with its count.
 */
package com.landaren.hotfix.runtime.patch.retry.db;

import android.provider.BaseColumns;

public class RetryEntry implements BaseColumns {
    public static final String TABLE_NAME = "elekto_retry_record";
    public static final String COLUMN_NAME_PATCH_VERSION = "version";
    public static final String COLUMN_NAME_RETRY_TIMES = "times";
}
