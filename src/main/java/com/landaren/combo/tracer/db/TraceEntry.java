/*
 * Names the SQLite table and text event column for trace records; the row id column comes from
 * BaseColumns.
 */
package com.landaren.combo.tracer.db;

import android.provider.BaseColumns;

public class TraceEntry implements BaseColumns {

    public static final String TABLE_NAME = "report_module_record";
    public static final String COLUMN_NAME_EVENT = "event";
}
